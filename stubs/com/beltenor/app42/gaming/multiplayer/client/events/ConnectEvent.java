package com.beltenor.app42.gaming.multiplayer.client.events;

/**
 * Stand-in for the multiplayer client's connect event: the result code of a connect or disconnect
 * (0 success, see RelayServer for the others).
 */
public final class ConnectEvent {
    private final byte result;

    public ConnectEvent(final byte result) {
        this.result = result;
    }

    public byte getResult() {
        return result;
    }
}
