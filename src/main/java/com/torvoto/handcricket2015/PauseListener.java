package com.torvoto.handcricket2015;

/**
 * Callback with no arguments, invoked to signal a pause.
 */
public interface PauseListener {
    public void onPaused();
}
