/*
 * Only onUpdatePeersReceived, onUserJoinedRoom, onUserLeftRoom and onUserChangeRoomProperty are
 * ever called by this stub's WarpClient, unlike the real client, which fires all of them.
 */
package com.beltenor.app42.gaming.multiplayer.client.listener;

import com.beltenor.app42.gaming.multiplayer.client.events.ChatEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.LobbyData;
import com.beltenor.app42.gaming.multiplayer.client.events.MoveEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.RoomData;
import com.beltenor.app42.gaming.multiplayer.client.events.UpdateEvent;

import java.util.HashMap;

/**
 * Stand-in for the multiplayer client's listener of notifications: what happens in the rooms the
 * client subscribed to.
 */
public interface NotifyListener {
    void onChatReceived(ChatEvent event);

    void onRoomCreated(RoomData event);

    void onRoomDestroyed(RoomData event);

    void onUpdatePeersReceived(UpdateEvent event);

    void onUserJoinedLobby(LobbyData event, String username);

    void onUserJoinedRoom(RoomData roomData, String username);

    void onUserLeftLobby(LobbyData event, String username);

    void onUserLeftRoom(RoomData event, String username);

    void onGameStarted(String sender, String roomId, String nextTurn);

    void onGameStopped(String sender, String roomId);

    void onMoveCompleted(MoveEvent move);

    void onNextTurnRequest(String lastTurn);

    void onPrivateChatReceived(String sender, String message);

    void onPrivateUpdateReceived(String sender, byte[] update, boolean fromUDP);

    void onUserChangeRoomProperty(RoomData roomData, String sender, HashMap<String, Object> properties,
        HashMap<String, String> lockedPropertiesTable);

    void onUserPaused(String locId, boolean isLobby, String username);

    void onUserResumed(String locId, boolean isLobby, String username);
}
