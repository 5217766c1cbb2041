/*
 * Asks Google Play whether a newer version exists and starts an immediate or a flexible update
 * flow, depending on the update's priority and optionally on how stale the installed version is.
 * checkAndShowNativeUpdate fetches the update info asynchronously and decides in its success
 * callback. Both flows report back to the activity under activityResultCode. The flexible path
 * also registers an install-state listener that shows a restart notice while the update is pending
 * and completes the update once it is downloaded.
 */
package com.evdero.golddigger

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class GooglePlayInAppUpdate(private val activity: AppCompatActivity) {

    /**
     * While false, the staleness test is skipped and any low-priority update is offered as
     * flexible.
     */
    private var isStaleUpdateEnabled : Boolean = false;
    private val appUpdateManager : AppUpdateManager = AppUpdateManagerFactory.create(activity)
    /**
     * Staleness threshold in days: a version 12 days stale counts as stale, one 9 days stale does
     * not.
     */
    private val daysForFlexibleUpdate : Int = 10;
    val activityResultCode : Int = 428762312;

    // Updates at or above this priority are requested as immediate updates.
    val immediatePriority: Int = 5;

    fun checkAndShowNativeUpdate() {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask
                .addOnSuccessListener { appUpdateInfo ->
                    val isUpdateAvailable =
                            appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE

                    val priority = appUpdateInfo.updatePriority()

                    // Unknown staleness (null) counts as not stale.
                    val isStaleUpdate =
                            if (appUpdateInfo.clientVersionStalenessDays() != null) appUpdateInfo.clientVersionStalenessDays()!! >= daysForFlexibleUpdate else false

                    if (isUpdateAvailable) {
                        // Example: priority 3 with the flag off gives a flexible update; priority
                        // 5 or more gives an immediate one; priority 3 with the flag on and 4
                        // stale days requests nothing.
                        if (priority < immediatePriority && (!isStaleUpdateEnabled || isStaleUpdate)) {
                            requestFlexibleUpdate(appUpdateInfo)
                        }
                        else if (priority >= immediatePriority) {
                            requestImmediateUpdate(appUpdateInfo)
                        }
                    }
                }
    }

    private fun requestImmediateUpdate(appUpdateInfo: AppUpdateInfo) {
        val options =
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
        appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                activity,
                options,
                activityResultCode
        )
    }

    private fun requestFlexibleUpdate(appUpdateInfo: AppUpdateInfo) {
        val options =
                AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
        appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                activity,
                options,
                activityResultCode
        )
        val toast = Toast.makeText(activity, "The application will restart automatically", Toast.LENGTH_LONG);

        val listener = InstallStateUpdatedListener { state: InstallState ->
            if (state.installStatus() == InstallStatus.PENDING) {
                toast.show();
            }
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                toast.cancel();
                // completeUpdate installs the downloaded version and restarts the app, so the
                // notice is cancelled just before it.
                appUpdateManager.completeUpdate()
            }
        }
        appUpdateManager.registerListener(listener)
    }

}
