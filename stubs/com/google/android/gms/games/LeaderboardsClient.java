package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games leaderboards client (play-services-games is not served, and no Play
 * Games app is here). It keeps the last score submitted to each leaderboard, and its leaderboard
 * intent names the leaderboard and carries that score.
 */
public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String EXTRA_SCORE = "score";
    private static final Map<String, Long> scores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        synchronized (scores) {
            // Keeps the last score, not the best one as Play Games does.
            scores.put(leaderboardId, score);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        synchronized (scores) {
            if (scores.containsKey(leaderboardId)) {
                intent.putExtra(EXTRA_SCORE, (long) scores.get(leaderboardId));
            }
        }
        return Tasks.forResult(intent);
    }
}
