package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

/**
 * Stand-in for the Play Games API's entry point (not on this machine).
 */
public final class Games {
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}
