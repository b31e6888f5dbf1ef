package com.beltenor.app42.gaming.multiplayer.client.listener;

import com.beltenor.app42.gaming.multiplayer.client.events.ConnectEvent;

/**
 * Stand-in for the multiplayer client's listener of connection request results.
 */
public interface ConnectionRequestListener {
    void onConnectDone(ConnectEvent event);

    void onDisconnectDone(ConnectEvent event);

    void onInitUDPDone(byte result);
}
