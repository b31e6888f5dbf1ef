/*
 * Drives the mode menu of the single game that GameHarness starts, through real taps on its stage
 * and reflection into its screens. The static game and the platformCalls log are shared by every
 * test, so each test first writes its own profile into the preferences with storeUser, shows a
 * fresh ModeMenuScreen and restores any handler it swaps, in a finally block. find locates actors
 * by label text or atlas region name, and tap sends a touch-down and touch-up to the game's input
 * processor, all on the render thread.
 */
package com.torvoto.handcricket2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Timer;
import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.storage.Storage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModeMenuScreenTest {

    /** Names of the PlatformServices calls the game made (the launcher's stand-in still answers them) */
    static final List<String> platformCalls = new CopyOnWriteArrayList<>();

    static HandCricketGame game;

    @BeforeClass
    public static void wrapPlatformServices() throws Exception {
        game = GameHarness.game();
        GameHarness.onRender(() -> {
            // The proxy check keeps the wrapping to one layer: wrapping a proxy again would record
            // every call twice, once per layer.
            if (!Proxy.isProxyClass(game.eventHandler.getClass())) {
                final PlatformServices real = game.eventHandler;
                game.eventHandler = (PlatformServices) Proxy.newProxyInstance(PlatformServices.class.getClassLoader(),
                        new Class<?>[] {PlatformServices.class}, (proxy, method, args) -> {
                            platformCalls.add(method.getName());
                            // The original handler still does the work, so the proxy only observes
                            // and the game behaves as before.
                            return method.invoke(real, args);
                        });
            }
            return null;
        });
    }

    /** A signed-in user: stats of the given version stored as sign-up stores them */
    static PlayerStats storeUser(String name, int version, String docId) {
        PlayerStats stats = new PlayerStats();
        stats.userName = name;
        stats.email = name + "@example.org";
        stats.version = version;
        // Clearing first drops keys left by earlier tests, since the preferences belong to the
        // shared game.
        game.prefs.clear();
        game.prefs.putBoolean(game.signedInKey, true);
        // The stats go in as JSON passed through encodeKey, the form that decodeKey and
        // PlayerStats.loadFromJson read back in openingTakesNewerCloudStatsAndAsksForTheRiseOnce.
        game.prefs.putString(game.pqrKey, HandCricketGame.encodeKey(new Json(JsonWriter.OutputType.json).toJson(stats)));
        game.prefs.putString(game.jdiKey, docId);
        game.prefs.putString(game.riseKey, "rise");
        game.prefs.flush();
        PlayerStats.currentUserName = name;
        return stats;
    }

    static <T extends com.badlogic.gdx.Screen> T show(T screen) throws Exception {
        return GameHarness.onRender(() -> {
            // setScreen runs here on the render thread, because the switch hides the old screen
            // and shows the new one against the GL context.
            game.setScreen(screen);
            return screen;
        });
    }

    static Stage stage(Object screen) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a stage field inherited from
        // a superclass would throw NoSuchFieldException.
        Field field = screen.getClass().getDeclaredField("stage");
        field.setAccessible(true);
        return (Stage) field.get(screen);
    }

    /** The button or image (at any depth of the stage) labelled with the text or showing the atlas region of that name */
    static Actor find(Object screen, String name) throws Exception {
        // Depth-first search with the Array as a stack: pop takes the last actor and a group's
        // children are pushed after it, so a button is tested before its own inner image. The
        // first match wins, and null means nothing matched.
        Array<Actor> todo = new Array<>(stage(screen).getActors());
        while (todo.size > 0) {
            Actor actor = todo.pop();
            // For an ImageButton the up image of its style is compared, so the button itself is
            // returned rather than its inner Image.
            Drawable image = actor instanceof ImageButton ? ((ImageButton) actor).getStyle().imageUp
                    : actor instanceof Image ? ((Image) actor).getDrawable() : null;
            if (actor instanceof Label && name.contentEquals(((Label) actor).getText())) {
                // A matching label inside an ImageButton yields the button, so the tap reaches the
                // button's listeners.
                return actor.getParent() instanceof ImageButton ? actor.getParent() : actor;
            }
            if (image instanceof TextureRegionDrawable && ((TextureRegionDrawable) image).getRegion() instanceof TextureAtlas.AtlasRegion
                    && name.equals(((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) image).getRegion()).name)) {
                return actor;
            }
            if (actor instanceof Group) {
                todo.addAll(((Group) actor).getChildren());
            }
        }
        return null;
    }

    /** Touches the middle of the actor through the game's input processor, as a click does */
    static void tap(Actor actor) throws Exception {
        GameHarness.onRender(() -> {
            // The centre goes from local to stage to screen coordinates, the space touchDown
            // expects. For example, a 100×40 actor at stage (10, 20) has its centre at local (50,
            // 20), which is stage (60, 40).
            Vector2 point = actor.getStage().stageToScreenCoordinates(
                    actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
            InputProcessor input = Gdx.input.getInputProcessor();
            // A touch-down followed by a touch-up at the same point is what scene2d counts as a
            // click.
            input.touchDown((int) point.x, (int) point.y, 0, 0);
            input.touchUp((int) point.x, (int) point.y, 0, 0);
            return null;
        });
    }

    /** The mode button of that index, scrolled into the pane's view as a swipe does */
    static Actor scrolledTo(ModeMenuScreen menu, int index) throws Exception {
        return GameHarness.onRender(() -> {
            ScrollPane modes = (ScrollPane) menu.menuTable.getParent();
            // Index 0 scrolls fully left and every other index fully right. updateVisualScroll
            // applies the scroll at once instead of easing it over later frames, so the tapped
            // button is already where its coordinates say.
            modes.setScrollX(index == 0 ? 0 : modes.getMaxX());
            modes.updateVisualScroll();
            return menu.menuTable.getChildren().get(index);
        });
    }

    static ModeMenuScreen openSettings() throws Exception {
        GameHarness.onRender(() -> storeUser("menuuser", 1, "no-such-doc"));
        ModeMenuScreen menu = show(new ModeMenuScreen(game));
        tap(find(menu, "btn_settings_n"));
        // find is polled until the settings panel shows LOG OUT; an exception from find counts as
        // not there yet.
        assertTrue(GameHarness.waitFor(() -> { try { return find(menu, "LOG OUT") != null; } catch (Exception e) { return false; } }, 5000));
        return menu;
    }

    @Test
    public void playPanelOpensTheBotAndOneVsOneOnlyWithANetwork() throws Exception {
        GameHarness.onRender(() -> storeUser("menuuser", 1, "no-such-doc"));
        ModeMenuScreen menu = show(new ModeMenuScreen(game));
        NetworkChecker network = game.adHandler;
        // A checker that answers false stands for no network. The finally block puts back the
        // launcher's checker for the tests that follow.
        game.adHandler = () -> false;
        try {
            int toasts = GameHarness.toasts.size();
            tap(scrolledTo(menu, 1));
            // The sublist taken from the size before the tap holds only this tap's toasts, which
            // must be exactly the one network error.
            assertEquals(List.of("Error connecting to network"), GameHarness.toasts.subList(toasts, GameHarness.toasts.size()));
            assertSame(menu, game.getScreen());
        } finally {
            game.adHandler = network;
        }
        tap(scrolledTo(menu, 0));
        assertTrue(GameHarness.onRender(() -> game.getScreen() instanceof BotModeScreen));
        // Clears the timers the bot screen scheduled, so they cannot fire during later tests.
        GameHarness.onRender(() -> { Timer.instance().clear(); return null; });
    }

    @Test
    public void volumeIsKeptUnderTheVolumeKey() throws Exception {
        ModeMenuScreen menu = openSettings();
        Slider slider = GameHarness.onRender(() -> {
            for (Actor actor : stage(menu).getActors()) if (actor instanceof Slider) return (Slider) actor;
            return null;
        });
        GameHarness.onRender(() -> slider.setValue(40));
        // A slider value of 40 gives 0.4, in both game.volume and the volume key.
        assertEquals(0.4f, game.volume, 1e-6);
        assertEquals(0.4f, game.prefs.getFloat(game.volumeKey), 1e-6);
    }

    @Test
    public void shareGoesToPlatformServices() throws Exception {
        ModeMenuScreen menu = openSettings();
        // Cleared after openSettings, so only calls made by the share tap are compared.
        platformCalls.clear();
        tap(find(menu, "SHARE THIS APP"));
        assertEquals(List.of("shareApp"), platformCalls);
    }

    @Test
    public void logOutClearsThePreferencesSignsOutAndOpensSignUp() throws Exception {
        ModeMenuScreen menu = openSettings();
        // Signing in first makes the isSignedIn check below show that log-out signed the user out.
        GameHarness.onRender(() -> { game.eventHandler.signIn(); return null; });
        tap(find(menu, "LOG OUT"));
        assertTrue(GameHarness.onRender(() -> game.getScreen() instanceof SignUpScreen));
        assertFalse(game.prefs.contains(game.pqrKey));
        assertFalse(game.eventHandler.isSignedIn());
    }

    @Test
    public void profileOpensTheProfileScreen() throws Exception {
        ModeMenuScreen menu = openSettings();
        tap(find(menu, "PROFILE"));
        assertTrue(GameHarness.onRender(() -> game.getScreen() instanceof ProfilePicScreen));
    }

    @Test
    public void openingTakesNewerCloudStatsAndAsksForTheRiseOnce() throws Exception {
        PlayerStats newer = new PlayerStats();
        newer.userName = "menuuser";
        // Version 2 is newer than the local version 1 written by storeUser, and C = 77 marks the
        // cloud copy so it can be recognised after the merge.
        newer.version = 2;
        newer.C = 77;
        AtomicReference<String> docId = new AtomicReference<>();
        game.app42Service.buildStorageService().insertJSONDocument(game.userDetailsCollectionName, game.detailsCollectionName,
                new Json(JsonWriter.OutputType.json).toJson(newer), new App42CallBack() {
                    public void onSuccess(Object o) { docId.set(((Storage) o).getJsonDocList().get(0).getDocId()); }
                    public void onException(Exception e) { docId.set("failed: " + e); }
                });
        // The insert is asynchronous. Its failure path also sets docId, so the wait ends either
        // way and the later steps fail instead of timing out.
        assertTrue(GameHarness.waitFor(() -> docId.get() != null, 5000));
        // a sign-up screen shown before writes the rise key when its music fade ends: let such tweens finish first
        assertTrue(GameHarness.waitFor(() -> game.tweenManager.getRunningTweensCount() == 0, 10000));
        AtomicInteger rises = new AtomicInteger();
        PauseListener rise = game.menuHandler;
        // Counts each rise request while still playing the animation, so the menu behaves as
        // usual.
        game.menuHandler = () -> { rises.incrementAndGet(); rise.playRiseAnimation(); };
        try {
            // With the rise key emptied, the first menu asks for the rise. The second menu, shown
            // next, must not ask again, so the count has to be exactly 1.
            GameHarness.onRender(() -> { storeUser("menuuser", 1, docId.get()); game.prefs.putString(game.riseKey, "").flush(); return null; });
            show(new ModeMenuScreen(game));
            // Waits until the stored profile decodes to C = 77, that is, until the newer cloud
            // stats have replaced the local version-1 copy.
            assertTrue(GameHarness.waitFor(() -> PlayerStats.loadFromJson(HandCricketGame.decodeKey(game.prefs.getString(game.pqrKey))).C == 77, 5000));
            show(new ModeMenuScreen(game));
            assertEquals(1, rises.get());
        } finally {
            game.menuHandler = rise;
        }
    }

    /** With no stats, a tap on Play and the 2-second timer must not both switch screens (the second dispose threw) */
    @Test
    public void withNoStatsTheMenuSendsToSignUpOnce() throws Exception {
        GameHarness.onRender(() -> { game.prefs.clear(); game.prefs.flush(); return null; });
        ModeMenuScreen menu = show(new ModeMenuScreen(game));
        tap(find(menu, "btn_play_n"));
        assertTrue(GameHarness.waitFor(() -> game.getScreen() != menu, 5000));
        Object signUp = game.getScreen();
        assertTrue(signUp instanceof SignUpScreen);
        // Sleeping 2.5 s outlasts the 2-second timer. A null failure means the render thread
        // survived, and the same screen means no second switch took place.
        Thread.sleep(2500);
        assertNull(GameHarness.failure);
        assertSame(signUp, game.getScreen());
    }
}
