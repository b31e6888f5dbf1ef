package com.beltenor.app42.gaming.multiplayer.client.events;

/**
 * Stand-in for the multiplayer client's update event: the bytes a user of the room sent to its
 * subscribers.
 */
public final class UpdateEvent {
    private final byte[] update;

    public UpdateEvent(final byte[] update) {
        this.update = update;
    }

    public byte[] getUpdate() {
        return update;
    }
}
