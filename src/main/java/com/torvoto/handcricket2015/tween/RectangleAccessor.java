/*
 * Animates a Rectangle's position by writing its public fields directly; the tween engine reads
 * the start through getValues and applies each step through setValues.
 */
package com.torvoto.handcricket2015.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.math.Rectangle;

/** Tweens a Rectangle: type 0 is its x, type 1 its y. */
public final class RectangleAccessor implements TweenAccessor<Rectangle> {

    @Override
    public int getValues(Rectangle target, int tweenType, float[] returnValues) {
        // Every type but 0 is treated as y.
        returnValues[0] = tweenType == 0 ? target.x : target.y;
        return 1;
    }

    @Override
    public void setValues(Rectangle target, int tweenType, float[] newValues) {
        if (tweenType == 0) {
            target.x = newValues[0];
        } else {
            target.y = newValues[0];
        }
    }
}
