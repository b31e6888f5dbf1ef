/*
 * Declares the platform account and game-service calls the game uses: sign-in state, player
 * details, score and achievement reporting, leaderboard and trophy views, and app sharing.
 */
package com.torvoto.handcricket2015;

public interface PlatformServices {
    String getEmail();
    String getPlayerName();
    void signIn();
    void signOut();
    boolean isSignedIn();
    void submitScore(long score,String leaderboard);
    void connect();
    String getPictureUrl();
    void incrementAchievement(String achievementId);
    void shareApp();
    void unlockAchievement(String achievementId);
    void showLeaderboard();
    void showTrophies();
}
