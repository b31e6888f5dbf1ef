package com.torvoto.handcricket2015.desktop;

import com.torvoto.handcricket2015.PauseListener;

/** The rise animation the menu asks for after a match: on the desktop it is logged. */
public class RiseAnimationLogger implements PauseListener {

    @Override
    public void playRiseAnimation() {
        System.out.println("Rise animation");
    }
}
