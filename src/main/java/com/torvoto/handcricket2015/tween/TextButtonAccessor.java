/*
 * Slides a TextButton along one axis for the tween engine, reading the start position through
 * getValues and writing each interpolated step through setValues.
 */
package com.torvoto.handcricket2015.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/** Tweens a TextButton: type 0 is its y, type 1 its x. */
public final class TextButtonAccessor implements TweenAccessor<TextButton> {

    @Override
    public int getValues(TextButton target, int tweenType, float[] returnValues) {
        // Types other than 0 are read and written as x.
        returnValues[0] = tweenType == 0 ? target.getY() : target.getX();
        return 1;
    }

    @Override
    public void setValues(TextButton target, int tweenType, float[] newValues) {
        if (tweenType == 0) {
            target.setY(newValues[0]);
        } else {
            target.setX(newValues[0]);
        }
    }
}
