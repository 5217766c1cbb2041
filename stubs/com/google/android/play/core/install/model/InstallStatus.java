// Stand-in for Play Core's InstallStatus, not the real one: the documented constant values.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int PENDING = 1;
    public static final int INSTALLED = 4;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
