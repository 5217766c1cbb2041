// Stand-in for Play Core's AppUpdateManager, not the real one. Play offers no update until a
// test's own call to setAvailableUpdate. An IMMEDIATE flow starts the update screen activity for
// result (ACTION_UPDATE, package in EXTRA_PACKAGE_NAME); a FLEXIBLE flow downloads in the
// background: listeners get PENDING, then DOWNLOADED, posted on the main looper. completeUpdate
// installs the download: listeners get INSTALLED and no update is offered afterwards.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    public static final String ACTION_UPDATE = "com.google.android.play.core.appupdate.standin.UPDATE";
    public static final String EXTRA_PACKAGE_NAME = "packageName";

    // The update Play offers, the same for every manager in the process.
    private static boolean updateAvailable;
    private static int updatePriority;
    private static Integer stalenessDays;

    /** Test-only: makes Play offer an update; the app never calls this. */
    public static void setAvailableUpdate(int priority, Integer clientVersionStalenessDays) {
        updateAvailable = true;
        updatePriority = priority;
        stalenessDays = clientVersionStalenessDays;
    }

    private final Context context;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int installStatus;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        if (updateAvailable) {
            return Tasks.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE,
                    updatePriority, stalenessDays));
        }
        return Tasks.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0, null));
    }

    // Returns false when the info offers no update, as no flow is started then.
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, Activity activity,
            AppUpdateOptions options, int requestCode) {
        if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
            return false;
        }
        if (options.appUpdateType() == AppUpdateType.IMMEDIATE) {
            Intent intent = new Intent(ACTION_UPDATE);
            intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
            activity.startActivityForResult(intent, requestCode);
        } else {
            mainHandler.post(() -> setInstallStatus(InstallStatus.PENDING));
            mainHandler.post(() -> setInstallStatus(InstallStatus.DOWNLOADED));
        }
        return true;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    // Fails unless a flexible update has been downloaded.
    public Task<Void> completeUpdate() {
        if (installStatus != InstallStatus.DOWNLOADED) {
            return Tasks.forException(new IllegalStateException("No downloaded update to install"));
        }
        updateAvailable = false;
        mainHandler.post(() -> setInstallStatus(InstallStatus.INSTALLED));
        return Tasks.forResult(null);
    }

    private void setInstallStatus(int status) {
        installStatus = status;
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }
}
