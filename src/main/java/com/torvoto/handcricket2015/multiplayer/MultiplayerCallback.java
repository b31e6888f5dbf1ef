package com.torvoto.handcricket2015.multiplayer;

/**
 * The interface for passing on part of the callback functions to the game from the session implementation.
 */
public interface MultiplayerCallback {
    /**
     * When the results of an action is available, this method is called.
     * @param resultCode the result code that helps the game identify what action to take.
     */
    void onResultCode(final int resultCode);

    /**
     * Passes on a status message to the game.
     * @param message the message to pass on to the game
     */
    void onMessage(final String message);

    /**
     * Passes on the room id of the created room.
     * @param roomId the room id of the created room.
     */
    void onRoomId(final String roomId);

    /**
     * The session passes the opponent's move to the game when it happens.
     * @param move the move that came from the opponent.
     */
    void onOpponentMove(final String move);
}
