package com.torvoto.handcricket2015.multiplayer;

import com.badlogic.gdx.Gdx;
import com.beltenor.app42.gaming.multiplayer.client.WarpClient;
import com.torvoto.handcricket2015.HandCricketGame;
import com.torvoto.handcricket2015.OnevsOneScreen;
import com.torvoto.handcricket2015.PlayerStats;

import java.util.HashMap;

/**
 * The session of a one-versus-one match. Once the screen has connected its {@link WarpClient},
 * the session joins the "onevsone" room (RoomRequestHandler creates it when it does not exist),
 * subscribes to it and waits for a second player. Then it names the opponent in
 * {@link PlayerStats#opponentName}, sets the state to 2 and tells the screen through
 * {@link MultiplayerCallback#onRoomId(String)}; the player who was in the room first draws the
 * toss ({@link OnevsOneScreen#isRandomToss}). Moves travel as "userName#@json" updates and
 * results as the room property "result". Every answer of the client reaches the handlers, and so
 * the screen, on the render thread.
 */
public final class MultiplayerClient {
    /**
     * The room both players meet in.
     */
    private static final String ROOM_NAME = "onevsone";

    private static MultiplayerClient instance;

    /**
     * The player's name, set by the screen before it connects.
     */
    public String userName;

    /**
     * The screen that hears of the opponent's moves and the results.
     */
    public MultiplayerCallback callback;

    /**
     * 0 not connected, 1 connected and waiting for an opponent, 2 playing, 4 the opponent sent a
     * result.
     */
    public int state;

    /**
     * The joined room, null until the room is joined.
     */
    public String roomId;

    /**
     * The client the handlers are registered on.
     */
    public final WarpClient warpClient;

    /**
     * Set by ConnectionListener when the client's UDP channel is up.
     */
    public boolean udpReady;

    private MultiplayerClient() {
        warpClient = new WarpClient();
        warpClient.setListenerExecutor(runnable -> Gdx.app.postRunnable(runnable));
        warpClient.addConnectionRequestListener(new ConnectionListener(this));
        warpClient.addChatRequestListener(new ChatSendListener(this));
        warpClient.addNotificationListener(new NotifyHandler(this));
        warpClient.addRoomRequestListener(new RoomRequestHandler(this));
        warpClient.addZoneRequestListener(new ZoneRequestHandler(this));
    }

    public static synchronized MultiplayerClient getInstance() {
        if (instance == null) {
            instance = new MultiplayerClient();
        }
        return instance;
    }

    /**
     * Sends a move to the opponent.
     * @param message the move as JSON.
     */
    public void sendMessage(final String message) {
        warpClient.sendUpdatePeers((userName + "#@" + message).getBytes());
    }

    /**
     * Tells both sides a result code through the room property "result".
     * @param code the result code.
     */
    public void sendStatus(final int code) {
        final HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("result", code);
        warpClient.updateRoomProperties(roomId, properties);
    }

    /**
     * Leaves the room and the relay.
     */
    public void disconnect() {
        state = 0;
        roomId = null;
        warpClient.disconnect();
    }

    public void log(final String message) {
        HandCricketGame.log(message);
    }

    public void onConnectDone(final boolean connected) {
        if (connected) {
            state = 1;
            roomId = null;
            warpClient.joinRoom(ROOM_NAME);
        } else {
            log("Could not connect to the multiplayer server");
        }
    }

    public void onSendChatDone(final boolean sent) {
        log("Chat sent: " + sent);
    }

    /**
     * With two users in the room the match starts; the first of them draws the toss.
     * @param users the room's users in the order they joined, null if the request failed.
     */
    public void onLiveRoomInfo(final String[] users) {
        if (users == null || state != 1) {
            return;
        }
        if (users.length < 2) {
            callback.onMessage(roomId);
            return;
        }
        for (final String user : users) {
            if (!user.equals(userName)) {
                PlayerStats.opponentName = user;
            }
        }
        log("Got opponent name 1: " + PlayerStats.opponentName);
        startMatch(users[0].equals(userName));
    }

    public void onJoinRoomFailed() {
        state = 0;
        log("Could not join the room " + ROOM_NAME);
    }

    public void onRoomSubscribed(final String subscribedRoomId) {
        if (subscribedRoomId == null) {
            log("Could not subscribe to the room " + roomId);
        } else {
            warpClient.getLiveRoomInfo(subscribedRoomId);
        }
    }

    /**
     * Joins the created room; when it could not be created, another player has just created it.
     * @param createdRoomId the new room's id, or null.
     */
    public void onRoomCreated(final String createdRoomId) {
        warpClient.joinRoom(createdRoomId == null ? ROOM_NAME : createdRoomId);
    }

    /**
     * The second player joined this player's room, so this player draws the toss.
     */
    public void onOpponentJoined() {
        if (state == 1) {
            startMatch(true);
        }
    }

    private void startMatch(final boolean drawsToss) {
        state = 2;
        if (drawsToss) {
            OnevsOneScreen.isRandomToss = true;
        }
        callback.onRoomId(roomId);
    }
}
