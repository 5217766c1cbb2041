// Stand-in for Play Games' Games entry point, not the real one: the games scope and the
// leaderboards API.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }
}
