package com.beltenor.app42.gaming.multiplayer.client.events;

/**
 * Stand-in for the multiplayer client's room event: the result code of a room request (join,
 * subscribe, create) and the room it was about.
 */
public final class RoomEvent {
    private final byte result;
    private final RoomData data;

    public RoomEvent(final byte result, final RoomData data) {
        this.result = result;
        this.data = data;
    }

    public byte getResult() {
        return result;
    }

    public RoomData getData() {
        return data;
    }
}
