package com.torvoto.handcricket2015;

/**
 * Shows a short message to the user (a toast on the phone).
 */
public interface StringCallback {
    /**
     * Shows the given message.
     * @param message the message to show.
     */
    void showToast(final String message);
}
