/*
 * Declares a no-argument callback, onStateChanged, for being told that some state changed.
 */
package com.torvoto.handcricket2015;

public interface StateListener {
    public void onStateChanged();
}
