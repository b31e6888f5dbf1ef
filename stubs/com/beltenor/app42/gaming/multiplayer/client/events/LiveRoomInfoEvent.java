package com.beltenor.app42.gaming.multiplayer.client.events;

/**
 * Stand-in for the multiplayer client's live room info: the result code of a room info or
 * property request and the users in the room, in the order they joined.
 */
public final class LiveRoomInfoEvent {
    private final byte result;
    private final String[] joinedUsers;

    public LiveRoomInfoEvent(final byte result, final String[] joinedUsers) {
        this.result = result;
        this.joinedUsers = joinedUsers;
    }

    public byte getResult() {
        return result;
    }

    public String[] getJoinedUsers() {
        return joinedUsers;
    }
}
