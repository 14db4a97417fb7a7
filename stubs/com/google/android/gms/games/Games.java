// Stand-in for Google Play games services (play-services-games is not served): keeps the unlocked
// achievements, their steps and each leaderboard's best score; the intents of its screens carry them.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    /**
     * Only logs here and clears nothing kept, unlike Play games services, which signs the player
     * out of games.
     */
    public static void signOut(GoogleApiClient client) {
        Log.i("Games", "signed out");
    }

    public static class Achievements {
        private final ArrayList<String> mUnlocked = new ArrayList<String>();
        private final Bundle mSteps = new Bundle();

        public synchronized void unlock(GoogleApiClient client, String id) {
            if (!mUnlocked.contains(id)) mUnlocked.add(id);
        }

        /** Steps only grow. */
        public synchronized void setSteps(GoogleApiClient client, String id, int steps) {
            mSteps.putInt(id, Math.max(steps, mSteps.getInt(id)));
        }

        public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putStringArrayListExtra("unlocked", new ArrayList<String>(mUnlocked)).putExtra("steps", new Bundle(mSteps));
        }
    }

    public static class Leaderboards {
        private final Bundle mBest = new Bundle();

        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // Larger always wins here; Play games services follows each leaderboard's configured
            // order, which may rank smaller scores higher.
            if (!mBest.containsKey(leaderboardId) || score > mBest.getLong(leaderboardId)) mBest.putLong(leaderboardId, score);
        }

        public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("leaderboard", leaderboardId).putExtra("best", mBest.getLong(leaderboardId));
        }

        public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("best", new Bundle(mBest));
        }
    }
}
