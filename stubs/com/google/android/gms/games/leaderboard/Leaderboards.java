// Stand-in for Play Games' Leaderboards, not the real one: keeps the signed-in player's best score
// per leaderboard id (one player per client), and gives an Intent for a leaderboard screen that
// carries the id and the kept score.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Leaderboards {
    public static final String ACTION_SHOW_LEADERBOARD =
            "com.google.android.gms.games.standin.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    // Present only when the player has a score on that leaderboard.
    public static final String EXTRA_SCORE = "score";

    private final Map<GoogleApiClient, Map<String, Long>> scores = new WeakHashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Map<String, Long> best = scores.computeIfAbsent(client, k -> new HashMap<>());
        Long kept = best.get(leaderboardId);
        if (kept == null || score > kept) {
            best.put(leaderboardId, score);
        }
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        Map<String, Long> best = scores.get(client);
        if (best != null && best.containsKey(leaderboardId)) {
            intent.putExtra(EXTRA_SCORE, (long) best.get(leaderboardId));
        }
        return intent;
    }
}
