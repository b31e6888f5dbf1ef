package com.torvoto.handcricket2015;

/**
 * Platform-side services for the shared code. submitScore takes a score and a leaderboard name.
 */
public interface PlatformServices {
    String getUserName();
    String getUserId();
    void signIn();
    void signOut();
    boolean isSignedIn();
    void submitScore(long score,String leaderboard);
    void connect();
    String getDocId();
    void showMessage(String message);
    void shareApp();
    void showToast(String message);
    void showLeaderboard();
    void showTrophies();
}
