package com.beltenor.app42.gaming.multiplayer.client.listener;

/**
 * Stand-in for the multiplayer client's listener of chat request results.
 */
public interface ChatRequestListener {
    void onSendChatDone(byte result);

    void onSendPrivateChatDone(byte result);
}
