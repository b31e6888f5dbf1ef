/*
 * Plays matches against the bot through the real screen, reading and writing its private fields by
 * reflection and running each touch of game state through GameHarness.onRender. signIn stores a
 * fresh stats document both locally and in the cloud and wraps the platform services in a
 * recording proxy; the tests then check scores, innings changes, results, points and the saved
 * stats. Results are compared with a copy of the stats taken when each match begins.
 */
package com.torvoto.handcricket2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Timer;
import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.storage.Storage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The match against the bot, on the game that GameHarness starts. The user is signed in as SignUpScreen
 * leaves it; the screen is driven through its own buttons. The rule tests skip the intro and the toss and
 * set the score first; a batter who has made 6 runs a ball (or a bot that needs 6 a ball) makes the bot
 * play 6, so each ball's outcome is known.
 */
public class BotModeScreenTest {

    private HandCricketGame game;
    /**
     * The real platform services, kept so the proxy can forward to them and restore can put them
     * back.
     */
    private PlatformServices playGames;
    /**
     * Names of the platform service methods called, filled inside render callbacks and read by the
     * test thread, hence a copy-on-write list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private BotModeScreen screen;
    private TeamSelectionScreen ui;
    /**
     * A deep copy of the stats taken when begin opened the screen, the baseline for assertResult.
     */
    private PlayerStats before;

    @Before
    public void signIn() throws Exception {
        game = GameHarness.game();
        GameHarness.onRender(() -> {
            // Pending timer tasks are cleared so none left by an earlier test fire while this one
            // signs in.
            Timer.instance().clear();
            PlayerStats stats = new PlayerStats();
            stats.userName = "tester";
            stats.email = "tester@localhost";
            final String json = new Json(JsonWriter.OutputType.json).prettyPrint(stats);
            // The encoded stats under pqr and the abc flag are what SignUpScreen leaves for a
            // signed-in user.
            game.prefs.putString("pqr", HandCricketGame.encodeKey(json));
            game.prefs.putBoolean("abc", true);
            game.prefs.flush();
            PlayerStats.loadFromJson(json);
            // A new cloud document is inserted; its id, saved as jdi and in currentDocId, is the
            // document assertSaved reads back.
            game.app42Service.buildStorageService().insertJSONDocument("USERDETAILS", "detailsCollection", json, new App42CallBack() {
                @Override
                public void onSuccess(Object response) {
                    PlayerStats.currentDocId = ((Storage) response).getJsonDocList().get(0).getDocId();
                    game.prefs.putString("jdi", PlayerStats.currentDocId);
                    game.prefs.flush();
                }

                @Override
                public void onException(Exception e) {
                    throw new AssertionError(e);
                }
            });
            playGames = game.eventHandler;
            // Each call on the platform services is recorded by name and then forwarded unchanged,
            // so count can tell how many scores were submitted.
            game.eventHandler = (PlatformServices) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{PlatformServices.class}, (proxy, method, args) -> {
                        calls.add(method.getName());
                        return method.invoke(playGames, args);
                    });
            return null;
        });
        // The test waits until the insert callback has stored the document id, since every later
        // save targets that document.
        assertTrue(GameHarness.waitFor(() -> game.prefs.getString("jdi").equals(PlayerStats.currentDocId), 5000));
    }

    @After
    public void restore() throws Exception {
        // Puts back the unwrapped services so the next test starts without the recorder.
        GameHarness.onRender(() -> game.eventHandler = playGames);
    }

    @Test
    public void aWholeMatchIsPlayedToItsResultSavedAndLeadsBackToTheMenu() throws Exception {
        GameHarness.onRender(() -> {
            screen = new BotModeScreen(game);
            game.setScreen(screen);
            ui = get("ui");
            return null;
        });
        // The toss: after the intro the number row comes in and the countdown runs
        assertTrue(GameHarness.waitFor(this::canPick, 30000));
        // Picks 3 for the toss; tossDone is awaited rather than assumed, because the toss runs on
        // timers.
        tap(ui.numberButton3);
        assertTrue(GameHarness.waitFor(() -> this.<Boolean>get("tossDone"), 10000));
        if (this.<Boolean>get("awaitingChoice")) {
            float x = ((LayoutPositions) get("positions")).midRowA.x;
            // When a choice is awaited, the tap waits until the batting button has slid to
            // midRowA's x, within half a unit.
            assertTrue(GameHarness.waitFor(() -> Math.abs(ui.battingButton.getX() - x) < 0.5f, 5000));
            tap(ui.battingButton);
        }
        // Both innings, 6 on every ball, until the result. A ball that may end the first innings is
        // picked late, with 2 seconds left on the countdown: the break must still lead to the chase.
        while (!this.<Boolean>get("matchFinished")) {
            assertTrue(GameHarness.waitFor(() -> canPick() || this.<Boolean>get("matchFinished"), 15000));
            if (GameHarness.onRender(() -> canPick() && !this.<Boolean>get("chasing")
                    && ((int) get("wickets") == 2 || (int) get("balls") == 17))) {
                assertTrue(GameHarness.waitFor(() -> "2".contentEquals(ui.timerLabel.getText()), 6000));
            }
            // canPick is checked again, since the match may have ended during the wait.
            if (GameHarness.onRender(this::canPick)) {
                tap(ui.numberButton6);
            }
        }
        // A positive target shows the chase was reached.
        assertTrue((int) get("target") > 0);
        assertTrue(GameHarness.waitFor(() -> game.getScreen() instanceof ModeMenuScreen, 20000));

        PlayerStats stats = get("stats");
        assertEquals(1, stats.F);
        assertEquals(1, stats.G + stats.H + stats.I);
        assertEquals(1, stats.version);
        assertSaved(stats);
        // One finished match reports nine scores to the platform services, counted through the
        // proxy.
        assertEquals(9, count("submitScore"));
    }

    @Test
    public void equalNumbersTakeAWicketAndOtherNumbersScoreForTheBatter() throws Exception {
        begin(true);
        set("runs", 6, "balls", 1);
        // 6 runs from 1 ball makes the bot play 6; 6 against 6 is a wicket, so the runs stay 6 and
        // the balls go from 1 to 2.
        assertEquals(6, play(6));
        assertScore("TES 6-1", 6, 1, 2);
        set("runs", 12);
        // At 12 runs from 1 ball the bot still plays 6; a 4 adds 4 runs, making 16, and counts one
        // four with its point.
        assertEquals(6, play(4));
        assertScore("TES 16-1", 16, 1, 3);
        PlayerStats stats = get("stats");
        assertEquals(1, stats.O);
        assertEquals(PlayerStats.fourPoints, stats.T);

        // Bowling in the chase: the bot, needing 200, plays 6
        begin(false);
        set("chasing", true, "target", 200);
        // Needing 200, the bot plays 6; the user's 6 takes a wicket, then a 2 against the bot's 6
        // gives the bot 6 runs.
        assertEquals(6, play(6));
        assertScore("BOT 0-1", 0, 1, 1);
        assertEquals(6, play(2));
        assertScore("BOT 6-1", 6, 1, 2);
        assertEquals(PlayerStats.wicketPoints, this.<PlayerStats>get("stats").T);
    }

    @Test
    public void theBallsNumberIsShownOnTheBoardNotAtTheLeftEdge() throws Exception {
        begin(true);
        set("runs", 6, "balls", 1);
        play(2);
        float x = GameHarness.onRender(() -> ui.zeroImageLeft.getX());
        // After a ball, the left balls digit sits at farBottomA's x on the board.
        assertEquals(((LayoutPositions) get("positions")).farBottomA.x, x, 0.01f);
    }

    @Test
    public void theFirstInningsEndsAfterEighteenBallsOrOnTheThirdWicketAndSetsTheTarget() throws Exception {
        begin(true);
        set("runs", 102, "balls", 17);
        // 102 runs from 17 balls makes the bot play 6; a 2 makes 104 on ball 18, ending the
        // innings with a target of 105 and a best score of 104.
        play(2);
        assertEquals(105, (int) get("target"));
        assertEquals(0, (int) get("runs") + (int) get("balls"));
        assertEquals("BOT", get("battingName"));
        assertEquals(104, this.<PlayerStats>get("stats").R);

        begin(true);
        set("runs", 30, "balls", 5, "wickets", 2);
        // A 6 against the bot's 6 is the third wicket on 30 runs: the target becomes 31, the
        // wickets reset and the bot bats, with the match still going.
        play(6);
        assertEquals(31, (int) get("target"));
        assertEquals(0, (int) get("wickets"));
        assertEquals("BOT", get("battingName"));
        assertFalse(this.<Boolean>get("matchFinished"));
    }

    @Test
    public void theChaseEndsOnceWithItsResultAndPoints() throws Exception {
        // Win: the target reached on the 18th ball
        begin(true);
        set("chasing", true, "target", 105, "runs", 102, "balls", 17);
        // Needing 3 from the last ball, a 3 against the bot's 6 reaches 105: a win, its points and
        // a win streak one longer.
        play(3);
        assertResult(1, 0, 0, PlayerStats.winPoints);
        assertEquals(9, count("submitScore"));

        // Loss: the third wicket, also on the 18th ball, well short of the target
        begin(true);
        set("chasing", true, "target", 150, "runs", 102, "balls", 17, "wickets", 2);
        // The third wicket on the last ball leaves 102 against 150, a loss.
        play(6);
        assertResult(0, 1, 0, PlayerStats.lossPoints);

        // Draw: all out one run short of the target
        begin(true);
        set("chasing", true, "target", 7, "runs", 6, "balls", 1, "wickets", 2);
        // 6 runs from 1 ball makes the bot play 6 and take the third wicket at 6 runs, one short
        // of 7: a draw.
        play(6);
        assertResult(0, 0, 1, PlayerStats.drawPoints);
    }

    @Test
    public void aTimeoutWarnsThenCostsTheBallAndOnTheLastBallEndsTheInnings() throws Exception {
        // Bowling in the chase: the first timeout warns, the second gives the bot 6 runs
        begin(false);
        set("chasing", true, "target", 100, "balls", 16, "countdown", 0);
        // With the countdown at 0, the next tick times out; the first timeout only warns and
        // leaves the ball count at 16.
        assertTrue(GameHarness.waitFor(() -> led().equals("TIME OUT! LAST WARNING!"), 3000));
        assertEquals(16, (int) get("balls"));
        assertTrue(GameHarness.waitFor(this::canPick, 6000));
        set("countdown", 0);
        // The second timeout gives the bot 6 runs and uses up the ball: 6 runs, no wicket, 17
        // balls.
        assertTrue(GameHarness.waitFor(() -> led().equals("6 RUNS! PENALTY"), 3000));
        assertScore("BOT 6-0", 6, 0, 17);
        // On ball 18 the penalty ends the innings, and so the match
        assertTrue(GameHarness.waitFor(this::canPick, 6000));
        set("warningShown", true, "countdown", 0);
        assertTrue(GameHarness.waitFor(() -> this.<Boolean>get("matchFinished"), 3000));
        assertEquals(12, (int) get("runs"));
        assertEquals(9, (int) get("resultType"));

        // Batting: the penalty is a wicket
        begin(true);
        set("warningShown", true, "countdown", 0);
        // For the batter, a timeout penalty is a wicket instead of runs.
        assertTrue(GameHarness.waitFor(() -> led().equals("OUT! PENALTY!"), 3000));
        assertScore("TES 0-1", 0, 1, 1);
    }

    @Test
    public void aPickWithTheSettingsOpenResumesTheRoundAndHomeAbandonsAsALoss() throws Exception {
        begin(true);
        // With the settings open, the home button shows; a pick made meanwhile closes them and the
        // round goes on.
        tap(ui.settingsButton);
        assertTrue(GameHarness.onRender(() -> ui.homeButton.isVisible()));
        set("runs", 6, "balls", 1);
        play(1);
        assertFalse(GameHarness.onRender(() -> ui.homeButton.isVisible()));
        assertTrue(GameHarness.waitFor(this::canPick, 6000));

        tap(ui.settingsButton);
        tap(ui.settingsButton);
        // Home, then yes, abandons the match: it is recorded as a loss and the menu screen
        // follows.
        tap(ui.homeButton);
        assertTrue(GameHarness.onRender(() -> ui.yesButton.isVisible()));
        tap(ui.yesButton);
        assertResult(0, 1, 0, PlayerStats.lossPoints);
        assertTrue(GameHarness.waitFor(() -> game.getScreen() instanceof ModeMenuScreen, 15000));
    }

    @Test
    public void theNextTrackAfterTheChaseStopsTheTrackThatWasPlaying() throws Exception {
        // A fake Music track that reports playing until stop or pause is called on it.
        final boolean[] playing = {true};
        final Music old = (Music) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Music.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("stop") || method.getName().equals("pause")) {
                        playing[0] = false;
                    }
                    return method.getName().equals("isPlaying") ? playing[0] : null;
                });
        GameHarness.onRender(() -> {
            game.currentMusic = old;
            // shuffleMusic must stop the old track and install another.
            game.shuffleMusic();
            return null;
        });
        assertFalse(playing[0]);
        assertTrue(GameHarness.onRender(() -> game.currentMusic != old));
    }

    /** Opens the screen with the toss skipped and the user batting or bowling first; waits for the first ball. */
    private void begin(boolean batting) throws Exception {
        GameHarness.onRender(() -> {
            screen = new BotModeScreen(game);
            game.setScreen(screen);
            Timer.instance().clear();
            game.tweenManager.killAll();
            ui = get("ui");
            Json json = new Json(JsonWriter.OutputType.json);
            // A JSON round trip gives a deep copy of the stats before the match, which
            // assertResult compares against.
            before = json.fromJson(PlayerStats.class, json.toJson(get("stats")));
            // tossDone skips the toss; toggling the batting or bowling button picks the side as a
            // tap would.
            put("tossDone", true);
            (batting ? ui.battingButton : ui.bowlingButton).toggle();
            return null;
        });
        assertTrue(GameHarness.waitFor(this::canPick, 15000));
    }

    /**
     * A ball can be picked when the number buttons accept touch, the timer and countdown image are
     * shown, and neither 6 nor 3 from an earlier pick is still checked.
     */
    private boolean canPick() {
        return ui.numberButton1.isTouchable() && ui.timerLabel.hasParent() && ui.countdownNumberImage.hasParent()
                && !ui.numberButton6.isChecked() && !ui.numberButton3.isChecked();
    }

    private void tap(Button button) throws Exception {
        GameHarness.onRender(() -> {
            button.toggle();
            return null;
        });
    }

    /** Picks the number at once (the pick and the release of the button), and returns the bot's number */
    private int play(int number) throws Exception {
        return GameHarness.onRender(() -> {
            TextButton button = new TextButton[]{ui.numberButton1, ui.numberButton2, ui.numberButton3,
                    ui.numberButton4, ui.numberButton5, ui.numberButton6}[number - 1];
            // Two toggles make the pick and the release within one render call, so botShot is read
            // right after the ball is resolved.
            button.toggle();
            button.toggle();
            return this.<Integer>get("botShot");
        });
    }

    private String led() {
        return String.valueOf(ui.ledScreenButton.getText());
    }

    private void assertScore(String label, int runs, int wickets, int balls) throws Exception {
        assertEquals(label, GameHarness.onRender(() -> String.valueOf(ui.scoreLabel.getText())));
        assertEquals(runs, (int) get("runs"));
        assertEquals(wickets, (int) get("wickets"));
        assertEquals(balls, (int) get("balls"));
    }

    /** Waits for the result to be saved, then checks the match's counts and points against those before it */
    private void assertResult(int won, int lost, int drawn, int points) throws Exception {
        int played = before.F;
        assertTrue(GameHarness.waitFor(() -> this.<PlayerStats>get("stats").F > played, 8000));
        Thread.sleep(300);
        PlayerStats stats = get("stats");
        assertEquals(played + 1, stats.F);
        assertEquals(before.G + won, stats.G);
        assertEquals(before.H + lost, stats.H);
        assertEquals(before.I + drawn, stats.I);
        // A win lengthens the streak by one; any other result resets it to 0.
        assertEquals(won == 1 ? before.X + 1 : 0, stats.X);
        assertEquals(before.T + points, stats.T);
        assertSaved(stats);
    }

    /** The stats are in "pqr" (encoded as the game encodes them) and in the user's cloud document */
    private void assertSaved(PlayerStats stats) throws Exception {
        String json = new Json(JsonWriter.OutputType.json).prettyPrint(stats);
        // The local copy must equal the stats encoded exactly as signIn stored them.
        assertEquals(HandCricketGame.encodeKey(json), game.prefs.getString("pqr"));
        String[] doc = new String[1];
        GameHarness.onRender(() -> {
            // Reads the user's cloud document back; an error is stored as its text, so the wait
            // ends and the comparison fails with that text.
            game.app42Service.buildStorageService().findDocumentById("USERDETAILS", "detailsCollection", PlayerStats.currentDocId,
                    new App42CallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            doc[0] = ((Storage) response).getJsonDocList().get(0).getJsonDoc();
                        }

                        @Override
                        public void onException(Exception e) {
                            doc[0] = e.toString();
                        }
                    });
            return null;
        });
        assertTrue(GameHarness.waitFor(() -> doc[0] != null, 5000));
        assertEquals(json, doc[0]);
    }

    private long count(String method) {
        return calls.stream().filter(method::equals).count();
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String name) {
        try {
            Field field = BotModeScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void put(String name, Object value) throws ReflectiveOperationException {
        Field field = BotModeScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(screen, value);
    }

    /** Sets the screen's fields, on the render thread, from name and value pairs */
    private void set(Object... namesAndValues) throws Exception {
        // Each pair is applied in order inside one render call, so the screen never sees only some
        // of the values.
        GameHarness.onRender(() -> {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
            return null;
        });
    }
}
