/*
 * Only onGetLiveRoomInfoDone, onJoinRoomDone, onSubscribeRoomDone and onUpdatePropertyDone are
 * called by this stub's WarpClient.
 */
package com.beltenor.app42.gaming.multiplayer.client.listener;

import com.beltenor.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.RoomEvent;

/**
 * Stand-in for the multiplayer client's listener of room request results.
 */
public interface RoomRequestListener {
    void onGetLiveRoomInfoDone(LiveRoomInfoEvent event);

    void onJoinRoomDone(RoomEvent event);

    void onLeaveRoomDone(RoomEvent event);

    void onSetCustomRoomDataDone(LiveRoomInfoEvent event);

    void onSubscribeRoomDone(RoomEvent event);

    void onUnSubscribeRoomDone(RoomEvent event);

    void onUpdatePropertyDone(LiveRoomInfoEvent event);

    void onLockPropertiesDone(byte result);

    void onUnlockPropertiesDone(byte result);
}
