package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Stand-in for the Play Games achievements API (not on this machine; no games server is rebuilt).
 * It keeps no achievements: an update succeeds while the client is connected and asks for a
 * sign-in otherwise.
 */
public class Achievements {
    public static class UpdateAchievementResult {
        private final String achievementId;
        private final int status;

        public UpdateAchievementResult(String achievementId, int status) {
            this.achievementId = achievementId;
            this.status = status;
        }

        public String getAchievementId() {
            return achievementId;
        }

        public int getStatus() {
            return status;
        }
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return update(client, id);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        return update(client, id);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    private static PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id) {
        boolean connected = client != null && client.isConnected();
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(id,
                connected ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED));
    }
}
