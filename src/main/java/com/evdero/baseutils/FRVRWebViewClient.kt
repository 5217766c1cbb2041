package com.evdero.baseutils

import android.webkit.WebViewClient

/**
 * The game view's default client: pages load in the view itself.
 */
open class FRVRWebViewClient(protected val activity: BaseActivity) : WebViewClient()
