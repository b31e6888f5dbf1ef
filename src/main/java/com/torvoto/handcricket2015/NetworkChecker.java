/*
 * Declares a single yes-or-no check, isConnected, for network availability.
 */
package com.torvoto.handcricket2015;

public interface NetworkChecker {
    public boolean isConnected();
}
