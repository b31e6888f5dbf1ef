/*
 * Moves a Table in both axes at once: the tween engine gets two values, interpolates them together
 * and sets both through one setPosition call.
 */
package com.torvoto.handcricket2015.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/** Tweens a Table: type 0 is its x and y. */
public final class TableAccessor implements TweenAccessor<Table> {

    @Override
    public int getValues(Table target, int tweenType, float[] returnValues) {
        returnValues[0] = target.getX();
        returnValues[1] = target.getY();
        // The engine reads two values, x then y.
        return 2;
    }

    @Override
    public void setValues(Table target, int tweenType, float[] newValues) {
        target.setPosition(newValues[0], newValues[1]);
    }
}
