package com.torvoto.handcricket2015.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.torvoto.handcricket2015.HandCricketGame;

/**
 * The desktop start: the game in a 1280x720 window with the desktop counterparts of the phone's handlers.
 * Settings (system properties): prefs.dir, the folder of the game's preferences (default: libGDX's own).
 */
public class DesktopLauncher {

    /** The game with its handlers, as main builds it. No StateListener: nothing calls it. */
    public static HandCricketGame createGame() {
        return new HandCricketGame(null, new RiseAnimationLogger(), new ToastLogger(),
                new ImagePicker(), new PlayGamesStandIn(), new NetworkInterfaceChecker());
    }

    public static Lwjgl3ApplicationConfiguration createConfiguration() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Hand Cricket 2015");
        config.setWindowedMode(1280, 720);
        String prefsDir = System.getProperty("prefs.dir");
        if (prefsDir != null && !prefsDir.isEmpty()) {
            config.setPreferencesConfig(prefsDir, Files.FileType.Absolute);
        }
        return config;
    }

    public static void main(String[] args) {
        new Lwjgl3Application(createGame(), createConfiguration());
    }
}
