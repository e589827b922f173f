/*
 * Empty Play Games achievement-update callback: it receives the result of an achievement update
 * and discards it without any handling.
 */
package jp.co.quavonex.util;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;

public class AchievementsUnlockCallback implements ResultCallback<Achievements.UpdateAchievementResult> {

    @Override
    public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
    }
}
