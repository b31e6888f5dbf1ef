package com.torvoto.handcricket2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Timer;
import com.beltenor.app42.gaming.multiplayer.client.RelayServer;
import com.beltenor.app42.gaming.multiplayer.client.WarpClient;
import com.beltenor.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.beltenor.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.ZoneRequestListener;
import com.torvoto.handcricket2015.multiplayer.MultiplayerClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The one-versus-one screen's rules, with the game as "alice" against the test playing "bob" on a
 * second WarpClient through a relay on a free port: the moves each side sends and how they are
 * applied, the timeout penalties, and the result codes sent at the end.
 */
public class OnevsOneScreenTest {

    private static final String ROOM = "onevsone";
    private static HandCricketGame game;
    private static RelayServer relay;

    /** What bob heard from alice: "move json" for an update, "result code" for a room property */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    /** bob's answers to his own requests, by method name */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private WarpClient bob;
    private OnevsOneScreen screen;
    private TeamSelectionScreen team;

    @BeforeClass
    public static void startRelay() throws Exception {
        game = GameHarness.game();
        relay = new RelayServer("localhost", 0);
        new Thread(relay).start();
        System.setProperty("warp.port", String.valueOf(relay.getPort()));
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.close();
        System.clearProperty("warp.port");
    }

    @Before
    public void setUp() {
        bob = new WarpClient();
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
            ConnectionRequestListener.class, RoomRequestListener.class, ZoneRequestListener.class,
            NotifyListener.class}, (proxy, method, args) -> {
                if (method.getName().equals("onUpdatePeersReceived")) {
                    String update = new String(((UpdateEvent) args[0]).getUpdate());
                    if (update.startsWith("alice#@")) {
                        heard.add("move " + update.substring(7));
                    }
                } else if (method.getName().equals("onUserChangeRoomProperty")) {
                    heard.add("result " + ((HashMap<?, ?>) args[2]).get("result"));
                } else {
                    answers.add(method.getName());
                }
                return null;
            });
        bob.addConnectionRequestListener((ConnectionRequestListener) listener);
        bob.addRoomRequestListener((RoomRequestListener) listener);
        bob.addZoneRequestListener((ZoneRequestListener) listener);
        bob.addNotificationListener((NotifyListener) listener);
    }

    @After
    public void tearDown() throws Exception {
        GameHarness.onRender(() -> {
            Timer.instance().clear();
            // the end of match fade would leave the screen and disconnect in a later test
            game.tweenManager.killAll();
            MultiplayerClient.getInstance().disconnect();
            return null;
        });
        bob.disconnect();
    }

    @Test
    public void theOwnTotalsGoIntoTheCountLabelsBesideTheCaptions() throws Exception {
        open(false);
        assertTrue(GameHarness.waitFor(() -> text(team.wonCountLabel).equals("2"), 10000));
        assertEquals("7", text(team.matchesCountLabel));
        assertEquals("MATCHES", text(team.matchesLabel));
        assertEquals("WON", text(team.wonLabel));
    }

    @Test
    public void leadInExchangesTotalsAndSettlesTheTossOnBothSides() throws Exception {
        // Without the settled toss the parity is wherever the flicker stopped, so both parities are tried
        for (int parity = 0; parity < 2; parity++) {
            tearDown();
            // bob is first in the room, so alice's side receives the toss instead of drawing it
            bobEnters(true);
            open(false);
            assertMove("{\"purpose\":-1,\"dataGet\":[7,2,1,0]}");
            bobSends("{\"purpose\":-1,\"dataGet\":[9,4,3,2]}");
            bobSends("{\"purpose\":0,\"tossGot\":" + parity + "}");
            assertTrue(GameHarness.waitFor(() -> text(team.opponentMatchesCountLabel).equals("9"), 5000));
            assertEquals("2", text(team.opponentTiedCountLabel));

            // bob picks while alice's number buttons still slide in: the pick must not be lost
            assertTrue(GameHarness.waitFor(() -> (Boolean) get("longTimer"), 20000));
            bobSends("{\"purpose\":2,\"opponentNumber\":2}");
            // once the number buttons land, the parity the drawer sent is this side's, shown and prompted
            assertTrue(GameHarness.waitFor(() -> message().endsWith("SUM TO WIN THE TOSS"), 20000));
            String[] options = {"EVEN", "ODD"};
            assertEquals("GET AN " + options[parity] + " SUM TO WIN THE TOSS", message());
            assertEquals(parity, intOf("tossChoice"));
            assertEquals(options[parity], text(team.oddButton));
        }

        // 3 + 2 is odd: alice wins the toss, and her decision to bat reaches bob as 4
        pick(3);
        assertMove("{\"purpose\":2,\"opponentNumber\":3}");
        assertTrue(GameHarness.waitFor(() -> message().equals("YOU WON THE TOSS"), 5000));
        assertTrue(GameHarness.waitFor(() -> (Boolean) get("tossDone"), 5000));
        GameHarness.onRender(() -> {
            team.battingButton.toggle();
            return null;
        });
        assertMove("{\"purpose\":1,\"tossDecision\":4}");
        assertEquals("Batting", get("currentRole").toString());
    }

    @Test
    public void picksAreExchangedAndScoredForTheBatterOnly() throws Exception {
        play("Batting");
        pick(4);
        assertMove("{\"purpose\":2,\"opponentNumber\":4}");
        bobSends("{\"purpose\":2,\"opponentNumber\":3}");
        assertTrue(GameHarness.waitFor(() -> intOf("balls") == 1 && !(Boolean) get("turnLocked"), 5000));
        assertEquals(4, intOf("runs"));
        assertEquals("0.1", text(team.overLabel));

        // the same number from both sides, in either order, is a wicket
        bobSends("{\"purpose\":2,\"opponentNumber\":2}");
        Thread.sleep(500);
        pick(2);
        assertTrue(GameHarness.waitFor(() -> intOf("balls") == 2 && !(Boolean) get("turnLocked"), 5000));
        assertEquals("ALI 4-1", text(team.scoreLabel));

        // a message that does not parse, or of no known purpose, changes nothing
        bobSends("not json");
        bobSends("{\"purpose\":9,\"opponentNumber\":6}");
        // when alice bowls, the opponent's number is what scores
        put("currentRole", "Bowling");
        pick(1);
        bobSends("{\"purpose\":2,\"opponentNumber\":5}");
        assertTrue(GameHarness.waitFor(() -> intOf("balls") == 3, 5000));
        assertEquals(9, intOf("runs"));
        assertEquals(1, intOf("wickets"));

        // the opponent's decision 4 means the opponent bats, 5 that alice bats
        bobSends("{\"purpose\":1,\"tossDecision\":4}");
        assertTrue(GameHarness.waitFor(() -> text(team.scoreLabel).equals("BOB 9-1"), 5000));
        bobSends("{\"purpose\":1,\"tossDecision\":5}");
        assertTrue(GameHarness.waitFor(() -> text(team.scoreLabel).equals("ALI 9-1"), 5000));
        assertEquals("Batting", get("currentRole").toString());
    }

    @Test
    public void aBatterTimingOutIsWarnedThenOutAndTheBallCounts() throws Exception {
        play("Batting");
        timeOut();
        assertMove("{\"purpose\":3,\"warning\":6}");
        assertEquals(0, intOf("balls"));
        timeOut();
        assertMove("{\"purpose\":3,\"warning\":7}");
        // bob counts this ball when he takes the wicket (code 7), so alice must count it too
        assertEquals(1, intOf("wickets"));
        assertEquals(1, intOf("balls"));
        assertEquals("0.1", text(team.overLabel));
    }

    @Test
    public void aBowlerTimingOutGivesTheBatterSixButScoresNoSix() throws Exception {
        play("Bowling");
        put("warningGiven", true);
        PlayerStats stats = (PlayerStats) get("stats");
        timeOut();
        assertMove("{\"purpose\":3,\"warning\":8}");
        assertEquals(6, intOf("runs"));
        assertEquals(0, stats.w);
        assertEquals(0, stats.C);
        assertTrue(GameHarness.waitFor(() -> text(team.scoreLabel).equals("BOB 6-0"), 5000));
    }

    @Test
    public void theOpponentsWarningsAndPenaltiesAreApplied() throws Exception {
        play("Bowling");
        bobSends("{\"purpose\":3,\"warning\":6}");
        assertTrue(GameHarness.waitFor(() -> message().equals("WARNING FOR OPPONENT"), 5000));
        assertEquals(0, intOf("balls"));
        // code 7: the batting opponent timed out twice, so bowling alice takes the wicket
        bobSends("{\"purpose\":3,\"warning\":7}");
        assertTrue(GameHarness.waitFor(() -> intOf("wickets") == 1, 5000));
        assertEquals(PlayerStats.wicketPoints, ((PlayerStats) get("stats")).C);
        // code 8: the bowling opponent timed out twice, so batting alice gets 6
        put("currentRole", "Batting");
        bobSends("{\"purpose\":3,\"warning\":8}");
        assertTrue(GameHarness.waitFor(() -> intOf("runs") == 6, 5000));
        assertEquals(2, intOf("balls"));
    }

    @Test
    public void aPenaltyOnTheLastBallEndsTheInnings() throws Exception {
        play("Batting");
        put("balls", 17);
        put("runs", 20);
        bobSends("{\"purpose\":3,\"warning\":8}");
        assertTrue(GameHarness.waitFor(() -> intOf("target") == 27, 5000));
        assertEquals(0, intOf("balls"));
        assertEquals("Bowling", get("currentRole").toString());
    }

    @Test
    public void aChaseReachedOnTheLastBallEndsTheMatchOnceAsAWin() throws Exception {
        play("Batting");
        put("secondInnings", true);
        put("target", 10);
        put("runs", 8);
        put("balls", 17);
        pick(2);
        assertMove("{\"purpose\":2,\"opponentNumber\":2}");
        bobSends("{\"purpose\":2,\"opponentNumber\":1}");
        // the end of a match sends 3, then 5 from the winner (6 from the loser)
        assertEquals("result 3", next());
        assertEquals("result 5", next());
        assertNull(heard.poll(1, TimeUnit.SECONDS));
        assertEquals(10, ((PlayerStats) get("stats")).v);
        // saved once, with a raised version, 6 s after the finish
        assertTrue(GameHarness.waitFor(() -> ((PlayerStats) get("stats")).version == 1, 10000));
        // the codes come back to alice too and change nothing
        assertEquals(9, intOf("resultType"));
        assertEquals("ALICE WON THE MATCH!", message());
    }

    @Test
    public void aMatchEndingShortOfTheTargetIsADrawOrALoss() throws Exception {
        // bob ends one run short, on the first-innings score: a draw sends no result of its own
        play("Bowling");
        put("secondInnings", true);
        put("target", 10);
        put("runs", 7);
        put("balls", 17);
        pick(1);
        next();
        bobSends("{\"purpose\":2,\"opponentNumber\":2}");
        assertEquals("result 3", next());
        assertNull(heard.poll(1, TimeUnit.SECONDS));
        assertEquals(11, intOf("resultType"));

        // alice all out short of the target loses and says so with 6
        tearDown();
        play("Batting");
        put("secondInnings", true);
        put("target", 10);
        put("wickets", 2);
        pick(3);
        next();
        bobSends("{\"purpose\":2,\"opponentNumber\":3}");
        assertEquals("result 3", next());
        assertEquals("result 6", next());
        assertEquals(10, intOf("resultType"));
    }

    @Test
    public void theOpponentLeavingMidMatchIsAWin() throws Exception {
        play("Batting");
        bob.disconnect();
        assertTrue(GameHarness.waitFor(() -> message().equals("USER LEFT. YOU WON"), 5000));
        assertEquals(9, intOf("resultType"));
        assertTrue((Boolean) get("matchOver"));
    }

    /** Shows a new screen for alice, whose stats give the totals 7, 2, 1 and 0 */
    private void open(boolean stopTimers) throws Exception {
        PlayerStats stats = new PlayerStats();
        stats.userName = "alice";
        stats.o = 4;
        stats.F = 3;
        stats.p = 2;
        stats.q = 1;
        game.prefs.putString("pqr", HandCricketGame.encodeKey(new Json(JsonWriter.OutputType.json).toJson(stats)));
        game.prefs.flush();
        screen = GameHarness.onRender(() -> {
            PlayerStats.currentUserName = "alice";
            PlayerStats.opponentName = null;
            OnevsOneScreen created = new OnevsOneScreen(game);
            game.setScreen(created);
            if (stopTimers) {
                Timer.instance().clear();
            }
            return created;
        });
        team = (TeamSelectionScreen) get("teamSelection");
    }

    /** alice and bob in the room, past the toss, alice in the given role; bob bowls or bats */
    private void play(String role) throws Exception {
        open(true);
        GameHarness.onRender(() -> {
            MultiplayerClient session = MultiplayerClient.getInstance();
            session.userName = "alice";
            session.warpClient.connectWithUserName("alice");
            return null;
        });
        assertTrue(GameHarness.waitFor(() -> MultiplayerClient.getInstance().state == 1, 5000));
        Thread.sleep(300);
        bobEnters(false);
        assertTrue(GameHarness.waitFor(() -> MultiplayerClient.getInstance().state == 2, 5000));
        GameHarness.onRender(() -> {
            set("tossDone", true);
            set("currentRole", role);
            set("opponentName", "bob");
            set("battingName", role.equals("Batting") ? "alice" : "bob");
            set("bowlingName", role.equals("Batting") ? "bob" : "alice");
            Timer.instance().clear();
            return null;
        });
    }

    private void bobEnters(boolean creates) throws Exception {
        bob.connectWithUserName("bob");
        await("onConnectDone");
        if (creates) {
            bob.createRoom(ROOM, "gamehost", 2, new HashMap<String, Object>());
            await("onCreateRoomDone");
        }
        bob.joinRoom(ROOM);
        await("onJoinRoomDone");
        bob.subscribeRoom(ROOM);
        await("onSubscribeRoomDone");
    }

    private void assertMove(String json) throws InterruptedException {
        String call = next();
        assertTrue(call, call.startsWith("move ") && new JSONObject(json).similar(new JSONObject(call.substring(5))));
    }

    private void put(String name, Object value) throws Exception {
        GameHarness.onRender(() -> {
            set(name, value);
            return null;
        });
    }

    private void bobSends(String move) {
        bob.sendUpdatePeers(("bob#@" + move).getBytes());
    }

    /** Taps a number button; the uncheck that ends the round is swallowed as the screen intends */
    private void pick(int number) throws Exception {
        Button button = (Button) TeamSelectionScreen.class.getField("numberButton" + number).get(team);
        GameHarness.onRender(() -> {
            button.setChecked(true);
            button.setChecked(false);
            return null;
        });
    }

    /** Lets the pick countdown run out at once */
    private void timeOut() throws Exception {
        GameHarness.onRender(() -> {
            set("countdown", 0);
            set("turnLocked", false);
            Method countdown = OnevsOneScreen.class.getDeclaredMethod("startCountdown");
            countdown.setAccessible(true);
            countdown.invoke(screen);
            return null;
        });
    }

    private String next() throws InterruptedException {
        String call = heard.poll(10, TimeUnit.SECONDS);
        assertNotNull("bob heard nothing", call);
        return call;
    }

    private void await(String method) throws InterruptedException {
        String call;
        do {
            call = answers.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + method, call);
        } while (!call.equals(method));
    }

    private String message() {
        return text(team.ledScreenButton.getLabel());
    }

    private static String text(Object labelled) {
        if (labelled instanceof com.badlogic.gdx.scenes.scene2d.ui.TextButton) {
            return ((com.badlogic.gdx.scenes.scene2d.ui.TextButton) labelled).getText().toString();
        }
        return ((com.badlogic.gdx.scenes.scene2d.ui.Label) labelled).getText().toString();
    }

    private int intOf(String name) {
        return (Integer) get(name);
    }

    private Object get(String name) {
        try {
            Field field = OnevsOneScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void set(String name, Object value) {
        try {
            Field field = OnevsOneScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(screen, field.getType().isEnum() ? Enum.valueOf((Class) field.getType(), (String) value) : value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
