package com.torvoto.handcricket2015.multiplayer;

import com.beltenor.app42.gaming.multiplayer.client.listener.ChatRequestListener;

/**
 * Handles the results of send chat requests.
 */
public final class ChatSendListener implements ChatRequestListener {
    /**
     * The session object to call when receiving callbacks.
     */
    MultiplayerClient session;

    /**
     * Creates a new instance of the class.
     * @param session the current session.
     */
    public ChatSendListener(final MultiplayerClient session) {
        this.session = session;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSendChatDone(final byte result) {
        // 0 is the success result code
        if (result == 0) {
            // Every non-zero code becomes false, so the session cannot tell one failure from
            // another.
            session.onSendChatDone(true);
        } else {
            session.onSendChatDone(false);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSendPrivateChatDone(final byte result) {
    }
}
