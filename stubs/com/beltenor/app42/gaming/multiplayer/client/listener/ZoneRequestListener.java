/*
 * Only onCreateRoomDone is called by this stub's WarpClient, unlike the real client.
 */
package com.beltenor.app42.gaming.multiplayer.client.listener;

import com.beltenor.app42.gaming.multiplayer.client.events.AllRoomsEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.AllUsersEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.LiveUserInfoEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.MatchedRoomsEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.RoomEvent;

/**
 * Stand-in for the multiplayer client's listener of zone request results (creating rooms).
 */
public interface ZoneRequestListener {
    void onCreateRoomDone(RoomEvent event);

    void onDeleteRoomDone(RoomEvent event);

    void onGetAllRoomsDone(AllRoomsEvent event);

    void onGetLiveUserInfoDone(LiveUserInfoEvent event);

    void onGetMatchedRoomsDone(MatchedRoomsEvent event);

    void onGetOnlineUsersDone(AllUsersEvent event);

    void onSetCustomUserDataDone(LiveUserInfoEvent event);
}
