package com.evdero.baseutils;

import android.view.View;

/**
 * The browser that shows the game page.
 */
public abstract class BaseBrowser {
    public abstract void loadUrl(String url);

    public abstract void executeJavascript(String javascript);

    public abstract View getView();

    public abstract void onPause();

    public abstract void onResume();
}
