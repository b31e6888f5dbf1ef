package com.torvoto.handcricket2015.desktop;

import com.torvoto.handcricket2015.StringCallback;

/** The desktop toast: the message is logged. */
public class ToastLogger implements StringCallback {

    @Override
    public void showToast(final String message) {
        System.out.println("Toast: " + message);
    }
}
