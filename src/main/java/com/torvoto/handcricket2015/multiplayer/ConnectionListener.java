package com.torvoto.handcricket2015.multiplayer;

import com.beltenor.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.beltenor.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;

/**
 * Handles the results of connection requests.
 */
public final class ConnectionListener implements ConnectionRequestListener {
    /**
     * The session to connect.
     */
    MultiplayerClient session;

    /**
     * Creates a new instance of the class.
     * @param session the session of the game.
     */
    public ConnectionListener(final MultiplayerClient session) {
        this.session = session;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectDone(final ConnectEvent event) {
        // The raw code is printed before it collapses to a boolean.
        System.out.println(String.format("Result code: %d",
            event.getResult()));
        // 0 is the success result code
        if (event.getResult() == 0) {
            session.onConnectDone(true);
        } else {
            session.onConnectDone(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisconnectDone(final ConnectEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInitUDPDone(final byte result) {
        if (result == 0) {
            // This is the only place udpReady is set here. A failed init leaves it unchanged, and
            // nothing in this class resets it.
            session.udpReady = true;
        }
    }

}
