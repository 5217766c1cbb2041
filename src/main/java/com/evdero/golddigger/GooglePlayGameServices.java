/*
 * Forwards leaderboard requests to Play Games: submitScore posts an integer score and
 * showLeaderboard opens the leaderboard screen. Neither one replies, and both do nothing unless
 * GooglePlay reports a connected client.
 */
package com.evdero.golddigger;

import com.evdero.shared.JSCall;

import android.app.Activity;

import com.google.android.gms.games.Games;

public class GooglePlayGameServices {

    public static void submitScore( JSCall jsCall ) {

        if(GooglePlay.avaliable() ) {

            String id = jsCall.getString( "leaderboardid", "" );
            int score = jsCall.getInt("score", 0);

            Games.Leaderboards.submitScore( GooglePlay.getClient(), id, score);

        }

    }

    private static int requestCtr = 0;
    public static void showLeaderboard( JSCall jsCall, Activity activity ) {

        if(GooglePlay.avaliable() ) {

            String id = jsCall.getString( "leaderboardid", "" );

            // Each call uses a fresh request code that counts up from zero, so none of them
            // matches the GooglePlay sign-in code until the counter gets that far.
            activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(GooglePlay.getClient(), id), requestCtr++);

        }

    }

}
