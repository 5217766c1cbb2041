// Stand-in for Play Core's AppUpdateInfo, not the real one: what AppUpdateManager found.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;
    private final int updatePriority;
    private final Integer clientVersionStalenessDays;

    AppUpdateInfo(int updateAvailability, int updatePriority, Integer clientVersionStalenessDays) {
        this.updateAvailability = updateAvailability;
        this.updatePriority = updatePriority;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int updatePriority() {
        return updatePriority;
    }

    // Null when Play does not know how long the update has been out.
    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }
}
