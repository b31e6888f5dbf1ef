package com.torvoto.handcricket2015.multiplayer;

import com.beltenor.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.RoomEvent;
import com.beltenor.app42.gaming.multiplayer.client.listener.RoomRequestListener;

import java.util.HashMap;

/**
 * Handles the requests from {@link MultiplayerClient} about the rooms.
 */
public final class RoomRequestHandler implements RoomRequestListener {
    /**
     * The session that creates this handler.
     */
    private MultiplayerClient session;

    /**
     * Creates a new instance of the class.
     * @param session the session that creates this handler.
     */
    public RoomRequestHandler(final MultiplayerClient session) {
        this.session = session;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGetLiveRoomInfoDone(final LiveRoomInfoEvent roomInfo) {
        // 0 is the success result code
        if (roomInfo.getResult() == 0) {
            // null tells the session the room info request failed.
            session.onLiveRoomInfo(roomInfo.getJoinedUsers());
        } else {
            session.onLiveRoomInfo(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onJoinRoomDone(final RoomEvent event) {
        session.log("onJoinRoomDone: " + event.getResult());
        if (event.getResult() == 0) {
            // remember the joined room and subscribe to it
            session.roomId = event.getData().getId();
            // The outcome of the subscription arrives in onSubscribeRoomDone.
            session.warpClient.subscribeRoom(session.roomId);
            
        } else if (event.getResult() == 2) {
            // create only if the room does not exist.
            final HashMap<String, Object> roomProperties =
                    new HashMap<String, Object>();
                roomProperties.put("result", "");
               // The room takes at most 2 users. "result" is seeded with "" so the property
               // already exists before any result is written.
               session.warpClient.createRoom("onevsone","gamehost", 2,roomProperties);
           
        } else {
            // Any other code disconnects the client before the session hears about the failure.
            session.warpClient.disconnect();
            session.onJoinRoomFailed();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLeaveRoomDone(final RoomEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSetCustomRoomDataDone(final LiveRoomInfoEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSubscribeRoomDone(final RoomEvent event) {
        if (event.getResult() == 0) {
            session.onRoomSubscribed(event.getData().getId());
        } else {
            // A null room id tells the session the subscription failed.
            session.onRoomSubscribed(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUnSubscribeRoomDone(final RoomEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdatePropertyDone(final LiveRoomInfoEvent event) {
        
    }

	@Override
	public void onLockPropertiesDone(byte result) {
		
	}

	@Override
	public void onUnlockPropertiesDone(byte result) {
		
	}
}
