package com.beltenor.app42.gaming.multiplayer.client.events;

/**
 * Stand-in for the multiplayer client's LobbyData. The relay stand-in never sends one; it exists
 * because the project's listeners name it in their signatures.
 */
public final class LobbyData {
}
