package com.torvoto.handcricket2015;

/**
 * Base of screens that load their content in create() and release it in dispose().
 */
public abstract class BaseScreen {

    public abstract void create();

    public void dispose() {
    }
}
