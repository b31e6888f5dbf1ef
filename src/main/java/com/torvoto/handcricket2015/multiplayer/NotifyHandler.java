/*
 * Receives notifications from the multiplayer client and passes a few of them to the session and
 * its callback; the other handlers are empty. session.userName separates this user's events from
 * the opponent's. Joins write the opponent's name to PlayerStats.opponentName and set
 * OnevsOneScreen.opponentJoined. Result codes reach the game through
 * session.callback.onResultCode, in two cases: a "result" room property changed, which also sets
 * session.state to 4 when the sender is someone else, or the other user left while the state is 2.
 */
package com.torvoto.handcricket2015.multiplayer;

import com.torvoto.handcricket2015.OnevsOneScreen;
import com.torvoto.handcricket2015.PlayerStats;
import com.beltenor.app42.gaming.multiplayer.client.events.ChatEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.LobbyData;
import com.beltenor.app42.gaming.multiplayer.client.events.MoveEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.RoomData;
import com.beltenor.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.beltenor.app42.gaming.multiplayer.client.listener.NotifyListener;

import java.util.HashMap;

/**
 * Handles the notification requests from the multiplayer client.
 */
public final class NotifyHandler implements NotifyListener {
    /**
     * The session object holding the reference to the session.
     */
    private MultiplayerClient session;

    /**
     * Creates a new instance of the class.
     * @param session the current session.
     */
    public NotifyHandler(final MultiplayerClient session) {
        this.session = session;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChatReceived(final ChatEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRoomCreated(final RoomData event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRoomDestroyed(final RoomData event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdatePeersReceived(final UpdateEvent event) {
    	// updates are "sender#@move"; the user's own moves are ignored
        final String update = new String(event.getUpdate());
        // Only the first "#@" splits the update: "bob#@6#@x" gives sender "bob" and move "6#@x".
        // An update with no separator is dropped.
        final int separator = update.indexOf("#@");
        if (separator < 0) {
            return;
        }
        final String sender = update.substring(0, separator);
        final String move = update.substring(separator + 2, update.length());
        // Updates whose sender is this user are skipped, so only the opponent's moves reach the
        // game.
        if (!session.userName.equals(sender)) {
            session.callback.onOpponentMove(move);
        }
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserJoinedLobby(final LobbyData event,
        final String username) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserJoinedRoom(final RoomData roomData,
        final String username) {
        // The name is stored before onOpponentJoined runs, so code reacting to the join can
        // already read it.
        if (!session.userName.equals(username)) {
            session.log("Got opponent name 2: " + username);
            PlayerStats.opponentName = username;
            OnevsOneScreen.opponentJoined = true;
            session.onOpponentJoined();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserLeftLobby(final LobbyData event, final String username) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserLeftRoom(final RoomData event, final String username) {
        session.log("onUserLeftRoom " + username + " in room " + event.getId());
        // Code 7 is reported only while the state is 2 and only when someone other than this user
        // leaves.
        if (session.state == 2 && !session.userName.equals(username)) {
            session.callback.onResultCode(7);
            System.out.println("Userleft");
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGameStarted(final String sender, final String roomId,
        final String nextTurn) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGameStopped(final String sender, final String roomId) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMoveCompleted(final MoveEvent move) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNextTurnRequest(final String lastTurn) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrivateChatReceived(final String sender,
        final String message) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrivateUpdateReceived(final String sender,
        final byte[] update, final boolean fromUDP) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserChangeRoomProperty(final RoomData roomData,
        final String sender,
        final HashMap<String, Object> properties,
        final HashMap<String, String> lockedPropertiesTable) {
        // A null property map, a missing "result" key or a value that does not parse as an integer
        // is ignored, so no code is sent for it.
        if (properties == null) {
            return;
        }
        final Object result = properties.get("result");
        if (result == null) {
            return;
        }
        final int resultCode;
        try {
            resultCode = Integer.parseInt(result.toString());
        } catch (NumberFormatException e) {
            return;
        }
        // The state changes only when another user set the property, but the code below is passed
        // on for either sender.
        if (!session.userName.equals(sender)) {
            session.state = 4;
        }
        session.callback.onResultCode(resultCode);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserPaused(final String locId, final boolean isLobby,
        final String username) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserResumed(final String locId, final boolean isLobby,
        final String username) {
    }

}
