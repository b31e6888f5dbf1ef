package com.torvoto.handcricket2015.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.torvoto.handcricket2015.PlatformServices;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the phone's Google Play Games services behind PlatformServices (a sign-in, leaderboard and
 * achievement service, not rebuilt here). It signs in one account from settings, keeps the scores submitted
 * per leaderboard (the best one) and the achievements unlocked or incremented in a
 * preferences file of its own, and shows them as a plain table when asked (logged, and in a small dialog when
 * there is a display).
 * Settings (system properties): playgames.name and playgames.id (default: the OS user name), playgames.email
 * (default: id@localhost), playgames.picture (an http URL of the account's picture, default none).
 */
public class PlayGamesStandIn implements PlatformServices {

    private static final String PREFS_NAME = ".playGamesStandIn";

    private final String name = System.getProperty("playgames.name", System.getProperty("user.name"));
    private final String id = System.getProperty("playgames.id", System.getProperty("user.name"));
    private final String email = System.getProperty("playgames.email", id + "@localhost");
    private final String picture = System.getProperty("playgames.picture", "");

    private boolean signedIn;

    @Override
    public String getEmail() {
        return signedIn ? email : "";
    }

    @Override
    public String getPlayerName() {
        return signedIn ? name : "";
    }

    @Override
    public String getPictureUrl() {
        return signedIn ? picture : "";
    }

    @Override
    public void signIn() {
        signedIn = true;
        System.out.println("Play Games: signed in as " + name + " (" + id + ")");
    }

    @Override
    public void signOut() {
        signedIn = false;
        System.out.println("Play Games: signed out");
    }

    @Override
    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public void connect() {
        signIn();
    }

    @Override
    public void submitScore(long score, String leaderboard) {
        String key = id + ".score." + leaderboard;
        Preferences prefs = prefs();
        if (!prefs.contains(key) || prefs.getLong(key) < score) {
            prefs.putLong(key, score);
            prefs.flush();
        }
    }

    @Override
    public void unlockAchievement(String achievementId) {
        Preferences prefs = prefs();
        prefs.putBoolean(id + ".unlocked." + achievementId, true);
        prefs.flush();
    }

    /** Increments the achievement by one step. */
    @Override
    public void incrementAchievement(String achievementId) {
        String key = id + ".steps." + achievementId;
        Preferences prefs = prefs();
        prefs.putInteger(key, prefs.getInteger(key) + 1);
        prefs.flush();
    }

    @Override
    public void shareApp() {
        show("Share", "Come and play hand cricket with me! (shared by " + name + ")");
    }

    @Override
    public void showLeaderboard() {
        if (!signedIn) {
            signIn();
        }
        show("Leaderboards of " + name, table(".score."));
    }

    @Override
    public void showTrophies() {
        if (!signedIn) {
            signIn();
        }
        show("Achievements of " + name, "Unlocked:\n" + table(".unlocked.") + "\nIncremented (steps):\n" + table(".steps."));
    }

    private Preferences prefs() {
        return Gdx.app.getPreferences(PREFS_NAME);
    }

    /** One line per entry of this account under the given kind: the id and its value, sorted by id. */
    private String table(String kind) {
        String prefix = id + kind;
        Map<String, Object> rows = new TreeMap<String, Object>();
        for (Map.Entry<String, ?> entry : prefs().get().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                rows.put(entry.getKey().substring(prefix.length()), entry.getValue());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> row : rows.entrySet()) {
            text.append(String.format("  %-24s %s%n", row.getKey(), row.getValue()));
        }
        return rows.isEmpty() ? "  (none)\n" : text.toString();
    }

    /** Logs the text, and shows it in a dialog off the render thread when there is a display. */
    private void show(final String title, final String text) {
        System.out.println("Play Games: " + title + "\n" + text);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JTextArea area = new JTextArea(text);
                area.setEditable(false);
                area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
                JOptionPane.showMessageDialog(null, area, title, JOptionPane.PLAIN_MESSAGE);
            }
        });
    }
}
