/*
 * Connects a script-side JSCall to Google Play Games sign-in. initialize checks that Play services
 * is usable, builds one shared GoogleClient and starts connecting. It replies "connecting" at once
 * and "connected" later through the same JSCall when onConnected fires. On a failed connection the
 * nested client either opens the sign-in resolution screen or shows an error dialog. The host
 * activity must forward its results to onActivityResult so that a successful sign-in retries
 * connect. avaliable and getClient let other classes reach the GoogleApiClient, giving false or
 * null until it is connected.
 */
package com.evdero.golddigger;

import com.evdero.shared.JSCall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

public class GooglePlay {

    /**
     * Request code used by both the resolution screen and the error dialogs; onActivityResult
     * drops any other code, so a result only reaches the client when it carries this value.
     */
    private static int requestCodeSignIn = 2124;

    /**
     * The single client for the process; null until initialize succeeds once, and never set back
     * to null in this class.
     */
    private static GoogleClient client;

    /**
     * Keeps the JSCall for replies and the activity for dialogs, and receives both connection
     * callbacks of the GoogleApiClient it builds.
     */
    private static class GoogleClient implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        private JSCall call;
        private Activity activity;
        private GoogleApiClient client;
        /**
         * Blocks a second resolution while one is pending; cleared when the resolution intent
         * fails to launch, after an error dialog is shown, or when onActivityResult gets the
         * sign-in code.
         */
        private boolean resolvingConnectionFailure = false;

        public GoogleClient(final JSCall call, Activity activity) {
            this.call = call;
            this.activity = activity;
            // Only the games scope is requested; the constructor does not connect, initialize
            // calls connect right after it.
            client = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }

        @Override
        public void onConnected(Bundle bundle) {
            Log.i("Wrapper", "GPS onConnected");
            // Replies through the JSCall kept from the first initialize, so that caller hears
            // again after its "connecting" answer.
            call.done("result", "connected");
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.i("Wrapper", "GPS onConnectionSuspended");
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

            Log.i("Wrapper", "GPS Failed: Result: " + connectionResult.hasResolution() + " - " + "...");
            // A failure reported while a resolution is still pending is ignored.
            if (!resolvingConnectionFailure) {
                resolvingConnectionFailure = true;
                if (connectionResult.hasResolution()) {
                    try {
                        // Opens the sign-in or repair screen; its outcome comes back with
                        // requestCodeSignIn through onActivityResult.
                        connectionResult.startResolutionForResult(activity, requestCodeSignIn);
                    } catch (IntentSender.SendIntentException e) {
                        // There was an error with the resolution intent. Try again.
                        client.connect();
                        // Cleared so that a failure from the retried connect can be handled again.
                        resolvingConnectionFailure = false;
                    }
                } else {
                    int errorCode = connectionResult.getErrorCode();
                    Dialog dlg = GoogleApiAvailability.getInstance()
                            .getErrorDialog(activity, errorCode, requestCodeSignIn);
                    // getErrorDialog may return null when it has no dialog for the code, hence the
                    // plain fallback.
                    if( dlg != null ) {
                        dlg.show();
                    } else {
                        makeSimpleDialog(activity, "Could not initialize google play game services").show();
                    }
                    // No activity result is awaited on this path, so the guard is released at
                    // once.
                    resolvingConnectionFailure = false;
                }
            }
        }
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            Log.i("Wrapper", "GPS onActivityResult(" + requestCode + ", " + resultCode + ")");

            if( requestCode == requestCodeSignIn ) {

                Dialog dialog;

                // Any result for the sign-in code ends the pending resolution, whether or not it
                // succeeded.
                resolvingConnectionFailure = false;

                if (resultCode == Activity.RESULT_OK) {
                    // A successful resolution retries the connection, which ends in onConnected or
                    // in onConnectionFailed again.
                    client.connect();
                } else {
                    switch (resultCode) {
                        case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                            dialog = makeSimpleDialog(activity, activity.getString(R.string.sign_in_failed));
                            break;
                        case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                            dialog = makeSimpleDialog(activity, activity.getString(R.string.license_failed));
                            break;
                        case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                            dialog = makeSimpleDialog(activity, activity.getString(R.string.app_misconfigured));
                            break;
                        default:
                            // Other result codes fall back to the current Play services status and
                            // its standard dialog, with a plain message when there is none.
                            int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
                            dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode, null);
                            if( dialog == null ) {
                                Log.e("Wrapper", "No standard error dialog available. Making fallback dialog.");
                                dialog = makeSimpleDialog(activity, activity.getString(R.string.sign_in_failed));
                            }
                    }

                    dialog.show();
                }

            }
        }

        /**
         * Builds but does not show an alert whose single OK button only dismisses it.
         */
        public static Dialog makeSimpleDialog(Activity activity, String text) {
            return (new AlertDialog.Builder(activity)).setMessage(text)
                    .setNeutralButton(android.R.string.ok, null).create();
        }

    }


    /**
     * Creates the client once. Later calls answer "alreadyinitialized", keep the first JSCall and
     * point the client at the calling Activity. "notavaliable" is sent, spelled as shown, when Play
     * services is not usable.
     */
    public static void initialize( JSCall jsCall, Activity activity ) {

        // Availability is checked on every call, so an unusable Play services answers
        // "notavaliable" even after a client exists.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if( result == ConnectionResult.SUCCESS ) {
            if (client == null) {
                client = new GoogleClient(jsCall, activity);
                // The "connecting" reply below goes out before the connection finishes; the
                // outcome arrives later through the client callbacks.
                client.client.connect();
                jsCall.done( "result", "connecting" );
            } else {
                // The GoogleApiClient still holds the activity it was built with; only the
                // resolution screen and the dialogs use the new one, and no new connect is
                // started.
                client.activity = activity;
                jsCall.done( "result", "alreadyinitialized" );
            }
        } else {
            jsCall.done( "result", "notavaliable" );
        }

    }

    /**
     * Also logs an error when initialize was never called; a client that exists but is not
     * connected just gives false.
     */
    public static boolean avaliable() {

        if( client == null ) {
            Log.e("Wrapper", "Please ensure you call Host.GooglePlay.Initialize() before you call any Google Play related methods.");
            return false;
        }

        if( client.client != null && client.client.isConnected() ) {
            return true;
        }

        return false;

    }

    /**
     * Returns null both before initialize and while disconnected, so callers must test avaliable
     * first or handle null.
     */
    public static GoogleApiClient getClient() {
        if( client != null && client.client != null && client.client.isConnected() ) {
            return client.client;
        }
        return null;
    }

    /**
     * Left empty, so the connection is neither paused nor resumed with the activity lifecycle.
     */
    public static void onStart() {

    }
    public static void onStop() {
    }
    /**
     * Must be called from the host activity's onActivityResult; results with other codes, or
     * arriving before initialize, are dropped.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if( requestCode == requestCodeSignIn && client != null ) {
            client.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
