/*
 * Drives the profile screen through GameHarness, which runs each lambda on the render thread and
 * polls conditions with timeouts. Each test that uses open stores a fresh user, writes its encoded
 * stats into the game's preferences and deletes the local picture before showing a new
 * ProfilePicScreen. Pictures are solid-colour 64x64 PNGs fed through a replaced GameCallbacks
 * picker, and the crop is accepted by tapping the screen's private acceptButton, read by
 * reflection. Upload checks go through the App42 upload service, where callback stores either the
 * response or the exception in an AtomicReference that the tests poll.
 */
package com.torvoto.handcricket2015;

import static com.torvoto.handcricket2015.ModeMenuScreenTest.find;
import static com.torvoto.handcricket2015.ModeMenuScreenTest.platformCalls;
import static com.torvoto.handcricket2015.ModeMenuScreenTest.show;
import static com.torvoto.handcricket2015.ModeMenuScreenTest.storeUser;
import static com.torvoto.handcricket2015.ModeMenuScreenTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.upload.Upload;
import com.beltenor.app42.paas.sdk.android.upload.UploadFileType;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfilePicScreenTest {

    /**
     * RGBA8888 ints in the form Pixmap.getPixel returns, so saved pixels compare directly against
     * these constants.
     */
    static final int RED = 0xff0000ff, BLUE = 0x0000ffff, GREEN = 0x00ff00ff;

    static HandCricketGame game;

    @BeforeClass
    public static void start() throws Exception {
        // Shares ModeMenuScreenTest's game and its recorded platformCalls, so state in preferences
        // and files carries over between tests.
        ModeMenuScreenTest.wrapPlatformServices();
        game = ModeMenuScreenTest.game;
    }

    /** Opens the profile screen of a new user with these stats and no local picture */
    static ProfilePicScreen open(PlayerStats stats) throws Exception {
        GameHarness.onRender(() -> {
            // The nanoTime suffix keeps each opened user's name apart from names stored by earlier
            // tests.
            String name = "pic" + System.nanoTime();
            storeUser(name, 1, "no-such-doc");
            stats.userName = name;
            // userName is set before serialising so it is part of the JSON, which is then passed
            // through encodeKey before it is stored under pqrKey.
            game.prefs.putString(game.pqrKey, HandCricketGame.encodeKey(new Json(JsonWriter.OutputType.json).toJson(stats))).flush();
            // The boolean from delete serves as the lambda's result, and the screen opens with no
            // local picture.
            return game.profilePicFile.delete();
        });
        return show(new ProfilePicScreen(game));
    }

    /**
     * A renamed field throws NoSuchFieldException, which the waitFor lambdas turn into false, so
     * it surfaces as a timeout.
     */
    static Object field(Object screen, String name) throws Exception {
        Field field = ProfilePicScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /** The label right of the caption in the stats table */
    static String valueOf(ProfilePicScreen screen, String caption) throws Exception {
        Actor label = find(screen, caption);
        // The value label must be the next child after its caption in the same parent; with the
        // caption at index 4, index 5 is read.
        return ((Label) label.getParent().getChildren().get(label.getZIndex() + 1)).getText().toString();
    }

    static String picture(int rgba) {
        // The name is the colour in hex, so RED always writes ff0000ff.png and repeated calls
        // overwrite the same file.
        File file = new File(GameHarness.root, Integer.toHexString(rgba) + ".png");
        Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        pixmap.setColor(rgba);
        pixmap.fill();
        PixmapIO.writePNG(new FileHandle(file), pixmap);
        pixmap.dispose();
        return file.getAbsolutePath();
    }

    /** Picks the picture through the game's picker handler, then accepts the crop square where it is */
    static void crop(ProfilePicScreen screen, int rgba) throws Exception {
        String path = picture(rgba);
        // openImagePicker only raises the flag and clearImage drops it, so each crop needs a fresh
        // tap on the picker button.
        game.dataHandler = new GameCallbacks() {
            boolean ready;
            public void openImagePicker() { ready = true; }
            public boolean isImageReady() { return ready; }
            public String getImagePath() { return path; }
            public void clearImage() { ready = false; }
        };
        tap(GameHarness.onRender(() -> {
            // Taps the first TextButton among the stage's top-level actors.
            for (Actor actor : ModeMenuScreenTest.stage(screen).getActors()) if (actor instanceof TextButton) return actor;
            return null;
        }));
        assertTrue(GameHarness.waitFor(() -> { try { return (boolean) field(screen, "cropping"); } catch (Exception e) { return false; } }, 5000));
        tap((Actor) field(screen, "acceptButton"));
        // The crop is finished only when both cropping and cropReady are false again.
        assertTrue(GameHarness.waitFor(() -> { try {
            return !(boolean) field(screen, "cropping") && !(boolean) field(screen, "cropReady"); } catch (Exception e) { return false; } }, 5000));
    }

    /**
     * Decodes the file on each call, so a later crop is read from disk and not from an earlier
     * Pixmap.
     */
    static Pixmap savedPicture() {
        return new Pixmap(new FileHandle(game.profilePicFile.file()));
    }

    @Test
    public void showsTheNameAndTheTotalsOfBothModes() throws Exception {
        PlayerStats stats = new PlayerStats();
        stats.o = 3; stats.F = 4; stats.p = 2; stats.G = 3; stats.u = 40; stats.L = 7; stats.A = 45; stats.R = 61;
        ProfilePicScreen screen = open(stats);
        assertTrue(GameHarness.onRender(() -> find(screen, PlayerStats.currentUserName) != null));
        assertEquals("7", GameHarness.onRender(() -> valueOf(screen, "Matches:")));
        assertEquals("5", GameHarness.onRender(() -> valueOf(screen, "Won:")));
        assertEquals("7.5", GameHarness.onRender(() -> valueOf(screen, "Overs Bowled:")));
        assertEquals("61", GameHarness.onRender(() -> valueOf(screen, "Highest Total:")));
    }

    @Test
    public void levelAndProgressFollowTheCombinedPoints() throws Exception {
        PlayerStats stats = new PlayerStats();
        // The two values add up to 250, the figure expected in "250 / 400", with level "4" and the
        // bar fill scaled to a quarter.
        stats.C = 120;
        stats.T = 130;
        ProfilePicScreen screen = open(stats);
        assertTrue(GameHarness.onRender(() -> find(screen, "250 / 400") != null && find(screen, "4") != null));
        assertEquals(0.25f, GameHarness.onRender(() -> find(screen, "progress_bar_fill").getScaleX()), 1e-6);
    }

    @Test
    public void withoutALocalPictureTheUploadedOneIsShownAndKept() throws Exception {
        String name = "up" + System.nanoTime();
        AtomicReference<Object> uploaded = new AtomicReference<>();
        // Waits for any result, response or exception; an exception only shows up later as a
        // missing picture.
        game.app42Service.buildUploadService().uploadFile(name, picture(GREEN), UploadFileType.IMAGE, "test", callback(uploaded));
        assertTrue(GameHarness.waitFor(() -> uploaded.get() != null, 5000));
        // The user gets the uploaded file's name and no local picture, so the screen must fetch
        // the upload.
        GameHarness.onRender(() -> storeUser(name, 1, "no-such-doc") != null && game.profilePicFile.delete());
        show(new ProfilePicScreen(game));
        assertTrue(GameHarness.waitFor(() -> game.profilePicFile.exists(), 10000));
        // The centre pixel being green shows the saved file came from the upload.
        assertEquals(GREEN, savedPicture().getPixel(32, 32));
    }

    @Test
    public void leaderboardAndTrophiesGoToPlatformServices() throws Exception {
        ProfilePicScreen screen = open(new PlayerStats());
        // Clearing first keeps calls from earlier screens out of the list, whose order is also
        // checked.
        platformCalls.clear();
        tap(GameHarness.onRender(() -> find(screen, "leaderboard")));
        tap(GameHarness.onRender(() -> find(screen, "trophies")));
        assertEquals(List.of("showLeaderboard", "showTrophies"), platformCalls);
    }

    /** A second crop takes its own screenshot, not the first crop's */
    @Test
    public void cropTakesTheSquareOfThePictureAndASecondCropItsOwnScreenshot() throws Exception {
        GameCallbacks picker = game.dataHandler;
        try {
            ProfilePicScreen screen = open(new PlayerStats());
            crop(screen, RED);
            Pixmap saved = savedPicture();
            // A 64x64 source still yields a 320x320 save, and red pixels near both corners show
            // the square held only picture.
            assertEquals(320, saved.getWidth());
            assertEquals(320, saved.getHeight());
            assertEquals(RED, saved.getPixel(3, 3));
            assertEquals(RED, saved.getPixel(316, 316));
            crop(screen, BLUE);
            // A blue centre on the same screen shows the second crop used its own screenshot and
            // not the red one.
            assertEquals(BLUE, savedPicture().getPixel(160, 160));
        } finally {
            game.dataHandler = picker;
        }
    }

    @Test
    public void backUploadsTheChangedPicture() throws Exception {
        GameCallbacks picker = game.dataHandler;
        try {
            ProfilePicScreen screen = open(new PlayerStats());
            crop(screen, RED);
            tap(GameHarness.onRender(() -> find(screen, "BACK")));
            assertTrue(GameHarness.onRender(() -> game.getScreen() instanceof ModeMenuScreen));
        } finally {
            game.dataHandler = picker;
        }
        AtomicReference<Object> found = new AtomicReference<>();
        // A new getFileByName is sent only when nothing was asked yet or the last answer was an
        // exception; the "asked" marker stops requests from piling up while one is pending.
        assertTrue(GameHarness.waitFor(() -> {
            if (found.get() == null || found.get() instanceof Exception) {
                found.set("asked");
                game.app42Service.buildUploadService().getFileByName(PlayerStats.currentUserName, callback(found));
            }
            return found.get() instanceof Upload;
        }, 10000));
        try (InputStream in = new URL(((Upload) found.get()).getFileList().get(0).getUrl()).openStream()) {
            // The uploaded file must match the local picture byte for byte.
            assertArrayEquals(game.profilePicFile.readBytes(), in.readAllBytes());
        }
    }

    static App42CallBack callback(AtomicReference<Object> result) {
        return new App42CallBack() {
            public void onSuccess(Object response) { result.set(response); }
            public void onException(Exception e) { result.set(e); }
        };
    }
}
