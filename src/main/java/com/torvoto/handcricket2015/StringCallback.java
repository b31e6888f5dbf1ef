package com.torvoto.handcricket2015;

/**
 * An interface exposing a single method to get a function that accepts a String.
 */
public interface StringCallback {
    /**
     * Accepts the given string.
     * @param the the string to accept.
     */
    void accept(final String the);
}
