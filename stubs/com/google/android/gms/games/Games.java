package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for the Play Games services entry point (play-services-games is not served): hands out
 * the leaderboards client of a signed-in account.
 */
public final class Games {
    private Games() {
    }

    /**
     * Ignores both arguments, unlike Play Games.
     */
    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }
}
