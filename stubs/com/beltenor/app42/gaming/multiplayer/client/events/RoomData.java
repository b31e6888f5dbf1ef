package com.beltenor.app42.gaming.multiplayer.client.events;

/**
 * Stand-in for the multiplayer client's room data: the room an event is about. The relay stand-in
 * keys rooms by name, so a room's id is the name it was created with.
 */
public final class RoomData {
    private final String id;

    public RoomData(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
