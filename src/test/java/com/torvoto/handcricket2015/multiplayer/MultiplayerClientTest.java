/*
 * Runs a relay on this machine and plays two devices against each other through it: the game's
 * MultiplayerClient session, driven on the render thread, and a plain WarpClient the test
 * controls. Every callback the session makes to its screen lands as text in the screen queue, and
 * every listener call of the second device lands in the device queue; next() and await() read them
 * in order, waiting up to 10 s each. setUp must run first so the relay's port is set and the
 * static match flags start cleared; tearDown disconnects both sides and closes the relay.
 */
package com.torvoto.handcricket2015.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beltenor.app42.gaming.multiplayer.client.RelayServer;
import com.beltenor.app42.gaming.multiplayer.client.WarpClient;
import com.beltenor.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.beltenor.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.ZoneRequestListener;
import com.torvoto.handcricket2015.GameHarness;
import com.torvoto.handcricket2015.OnevsOneScreen;
import com.torvoto.handcricket2015.PlayerStats;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A match between the game's session (MultiplayerClient and its handlers, the first device) and
 * the test playing the second device with its own WarpClient, through a relay on a free port.
 */
public class MultiplayerClientTest {

    /**
     * Both devices use this name as the room id.
     */
    private static final String ROOM = "onevsone";

    /** What the session told the screen, one "kind value" a call */
    private final BlockingQueue<String> screen = new LinkedBlockingQueue<>();
    /** Each listener call of the second device: method name, then its arguments */
    private final BlockingQueue<Object[]> device = new LinkedBlockingQueue<>();
    private RelayServer relay;
    private WarpClient second;
    private MultiplayerClient session;

    @Before
    public void setUp() throws Exception {
        GameHarness.game();
        // Port 0 lets the system pick a free port; it is published in warp.port before the second
        // WarpClient is built.
        relay = new RelayServer("localhost", 0);
        // run() loops accepting connections, so the relay gets its own thread.
        new Thread(relay).start();
        System.setProperty("warp.port", String.valueOf(relay.getPort()));
        second = new WarpClient();
        // One dynamic proxy serves all four listener interfaces and records every call, whatever
        // its name, so await can pick out the wanted one.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
            ConnectionRequestListener.class, RoomRequestListener.class, ZoneRequestListener.class,
            NotifyListener.class}, (proxy, method, args) -> {
                Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                call[0] = method.getName();
                if (args != null) {
                    System.arraycopy(args, 0, call, 1, args.length);
                }
                device.add(call);
                return null;
            });
        second.addConnectionRequestListener((ConnectionRequestListener) listener);
        second.addRoomRequestListener((RoomRequestListener) listener);
        second.addZoneRequestListener((ZoneRequestListener) listener);
        second.addNotificationListener((NotifyListener) listener);
        session = MultiplayerClient.getInstance();
        // The static match state and the callback are reset on the render thread, so the values
        // checked later come from this test alone.
        GameHarness.onRender(() -> {
            PlayerStats.opponentName = null;
            OnevsOneScreen.isRandomToss = false;
            OnevsOneScreen.opponentJoined = false;
            session.callback = new MultiplayerCallback() {
                @Override
                public void onResultCode(int resultCode) {
                    screen.add("result " + resultCode);
                }

                @Override
                public void onMessage(String message) {
                    screen.add("waiting " + message);
                }

                @Override
                public void onRoomId(String roomId) {
                    screen.add("room " + roomId);
                }

                @Override
                public void onOpponentMove(String move) {
                    screen.add("move " + move);
                }
            };
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        GameHarness.onRender(() -> {
            session.disconnect();
            return null;
        });
        second.disconnect();
        relay.close();
        System.clearProperty("warp.port");
    }

    @Test
    public void twoDevicesMeetPlayAndExchangeTheResult() throws Exception {
        connectSession();
        assertEquals("waiting " + ROOM, next());

        second.connectWithUserName("bob");
        // 0 is success among the relay's result codes.
        assertEquals((byte) 0, result(await("onConnectDone")));
        second.joinRoom(ROOM);
        assertEquals((byte) 0, result(await("onJoinRoomDone")));
        second.subscribeRoom(ROOM);
        await("onSubscribeRoomDone");

        // the first in the room hears of the second, names it and draws the toss
        assertEquals("room " + ROOM, next());
        // Once the opponent has joined, the session is in state 2; it stays there after its own
        // result and moves to 4 only on the opponent's result.
        assertEquals(2, session.state);
        assertEquals("bob", PlayerStats.opponentName);
        assertTrue(OnevsOneScreen.opponentJoined);
        assertTrue(OnevsOneScreen.isRandomToss);

        // moves travel as "name#@json"; the session passes on only the opponent's
        GameHarness.onRender(() -> {
            session.sendMessage("{\"purpose\":2,\"opponentNumber\":4}");
            return null;
        });
        // The relay sends updates to every subscriber of the room; the second device gets the
        // session's move prefixed with the session's user name.
        Object[] update = await("onUpdatePeersReceived");
        assertEquals("alice#@{\"purpose\":2,\"opponentNumber\":4}", new String(((UpdateEvent) update[1]).getUpdate()));
        second.sendUpdatePeers("bob#@{\"purpose\":2,\"opponentNumber\":6}".getBytes());
        // The session, also a subscriber, gets its own update back too, yet the next screen event
        // is bob's move with the prefix stripped.
        assertEquals("move {\"purpose\":2,\"opponentNumber\":6}", next());

        // results are the room property "result", seen by both sides
        GameHarness.onRender(() -> {
            session.sendStatus(5);
            return null;
        });
        Object[] change = await("onUserChangeRoomProperty");
        assertEquals("alice", change[2]);
        // Properties cross the relay as text, so the value is compared as a string.
        assertEquals("5", ((HashMap<?, ?>) change[3]).get("result").toString());
        assertEquals("result 5", next());
        assertEquals(2, session.state);
        HashMap<String, Object> lost = new HashMap<>();
        lost.put("result", 6);
        second.updateRoomProperties(ROOM, lost);
        assertEquals("result 6", next());
        assertEquals(4, session.state);

        // leaving after the result is no longer "User left"
        second.disconnect();
        // Once the result is in, nothing reaches the screen within a second of the opponent
        // leaving.
        assertEquals(null, screen.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void theSecondToJoinDoesNotDrawTheTossAndHearsTheOpponentLeave() throws Exception {
        second.connectWithUserName("bob");
        await("onConnectDone");
        second.joinRoom(ROOM);
        // 2 means no such room: nobody has created it yet.
        assertEquals((byte) 2, result(await("onJoinRoomDone")));
        // Bob creates the room with a two-user limit and joins it before the session arrives,
        // making the session the second to join.
        second.createRoom(ROOM, "gamehost", 2, new HashMap<String, Object>());
        assertEquals((byte) 0, result(await("onCreateRoomDone")));
        second.joinRoom(ROOM);
        await("onJoinRoomDone");
        second.subscribeRoom(ROOM);
        await("onSubscribeRoomDone");

        connectSession();
        assertEquals("room " + ROOM, next());
        assertEquals(2, session.state);
        assertEquals("bob", PlayerStats.opponentName);
        assertFalse(OnevsOneScreen.isRandomToss);
        // Skips the second device's calls until the notice that alice joined; its second argument
        // is the joining user's name.
        assertEquals("alice", await("onUserJoinedRoom")[2]);

        // the opponent's process ends mid-match
        second.disconnect();
        // With no result in yet, the opponent leaving reaches the screen as result code 7.
        assertEquals("result 7", next());
    }

    private void connectSession() throws Exception {
        GameHarness.onRender(() -> {
            // The user name is set before connecting; the session prefixes each move it sends with
            // it.
            session.userName = "alice";
            session.warpClient.connectWithUserName("alice");
            return null;
        });
    }

    private String next() throws InterruptedException {
        String call = screen.poll(10, TimeUnit.SECONDS);
        assertNotNull("the screen heard nothing", call);
        return call;
    }

    private Object[] await(String method) throws InterruptedException {
        // Calls with other names are dropped; the loop fails once nothing arrives for 10 s.
        while (true) {
            Object[] call = device.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + method, call);
            if (call[0].equals(method)) {
                return call;
            }
        }
    }

    private static byte result(Object[] call) throws Exception {
        // The event type depends on the callback, so getResult is called by reflection; the byte
        // it returns is the result code.
        return (byte) call[1].getClass().getMethod("getResult").invoke(call[1]);
    }
}
