package com.torvoto.handcricket2015;

/**
 * Callback with no arguments, invoked by the menu to play the rise animation after a match.
 */
public interface PauseListener {
    public void playRiseAnimation();
}
