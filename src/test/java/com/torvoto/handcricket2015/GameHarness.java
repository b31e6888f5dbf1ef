package com.torvoto.handcricket2015;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.torvoto.handcricket2015.desktop.DesktopLauncher;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the game once per test JVM, as DesktopLauncher builds it, in a real window (run the tests
 * under xvfb-run on a machine with no display), with empty preferences and an empty App42 folder.
 * game() returns once the splash screen has handed over to the next screen.
 */
public final class GameHarness {

    /** Every message handed to the game's toast handler */
    public static final List<String> toasts = new CopyOnWriteArrayList<>();

    /** The class of each screen the game has shown, in order */
    public static final List<Class<?>> screens = new CopyOnWriteArrayList<>();

    /** Temporary folder holding the preferences and the App42 data of this run */
    public static File root;

    /** What ended the game's thread, if anything did */
    public static volatile Throwable failure;

    private static HandCricketGame game;

    private GameHarness() {
    }

    public static synchronized HandCricketGame game() throws Exception {
        if (game != null) {
            return game;
        }
        root = Files.createTempDirectory("handcricket").toFile();
        System.setProperty("app42.dir", new File(root, "app42").getPath());
        System.setProperty("prefs.dir", new File(root, "prefs").getPath() + File.separator);
        final HandCricketGame created = DesktopLauncher.createGame();
        final StringCallback toast = created.profileHandler;
        created.profileHandler = message -> {
            toasts.add(message);
            toast.showToast(message);
        };
        final Lwjgl3ApplicationConfiguration config = DesktopLauncher.createConfiguration();
        config.disableAudio(true);
        Thread thread = new Thread(() -> {
            try {
                new Lwjgl3Application(created, config);
            } catch (Throwable t) {
                failure = t;
            }
        }, "game");
        thread.setDaemon(true);
        thread.start();
        long end = System.currentTimeMillis() + 60000;
        while (created.getScreen() == null && failure == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (created.getScreen() == null) {
            throw new IllegalStateException("the game did not start", failure);
        }
        game = created;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Object screen = game.getScreen();
                if (screen != null && (screens.isEmpty() || screens.get(screens.size() - 1) != screen.getClass())) {
                    screens.add(screen.getClass());
                }
                Gdx.app.postRunnable(this);
            }
        });
        // Hands the game over once the splash screen has led to the next screen
        end = System.currentTimeMillis() + 60000;
        while (screens.size() < 2 && failure == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return game;
    }

    /** Runs the call on the render thread and returns its result */
    public static <T> T onRender(Callable<T> call) throws Exception {
        game();
        FutureTask<T> task = new FutureTask<>(call);
        Gdx.app.postRunnable(task);
        try {
            return task.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        }
    }

    /** Waits, frame by frame, until the condition holds on the render thread; false on timeout */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (failure != null) {
                throw new IllegalStateException("the game stopped", failure);
            }
            if (onRender(condition::getAsBoolean)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
