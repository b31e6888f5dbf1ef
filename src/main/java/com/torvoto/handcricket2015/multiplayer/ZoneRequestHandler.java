package com.torvoto.handcricket2015.multiplayer;

import com.beltenor.app42.gaming.multiplayer.client.events.AllRoomsEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.AllUsersEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.LiveUserInfoEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.MatchedRoomsEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.RoomEvent;
import com.beltenor.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

/**
 * Handles the zone requests from the {@link MultiplayerClient}, such as creating rooms.
 */
public final class ZoneRequestHandler implements ZoneRequestListener {

    /**
     * The session that creates this handler.
     */
    private MultiplayerClient session;

    /**
     * Creates a new instance of the class.
     * @param session the session that creates this handler.
     */
    public ZoneRequestHandler(final MultiplayerClient session) {
        this.session = session;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateRoomDone(final RoomEvent event) {
        // 0 is the success result code
        if (event.getResult() == 0) {
            // The new room's id is passed on. Joining it is left to the session.
            session.onRoomCreated(event.getData().getId());
        } else {
            // null tells the session that creating the room failed, whatever the non-zero code
            // was.
            session.onRoomCreated(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeleteRoomDone(final RoomEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGetAllRoomsDone(final AllRoomsEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGetLiveUserInfoDone(final LiveUserInfoEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGetMatchedRoomsDone(final MatchedRoomsEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGetOnlineUsersDone(final AllUsersEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSetCustomUserDataDone(final LiveUserInfoEvent event) {
    }

}
