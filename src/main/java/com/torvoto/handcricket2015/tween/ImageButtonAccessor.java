/*
 * Exposes an ImageButton's x to the tween engine, which reads the start through getValues and
 * writes each interpolated step back through setValues.
 */
package com.torvoto.handcricket2015.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/** Tweens an ImageButton: type 0 is its x. */
public final class ImageButtonAccessor implements TweenAccessor<ImageButton> {

    @Override
    public int getValues(ImageButton target, int tweenType, float[] returnValues) {
        returnValues[0] = target.getX();
        // One value was filled in, whatever the tween type.
        return 1;
    }

    @Override
    public void setValues(ImageButton target, int tweenType, float[] newValues) {
        target.setX(newValues[0]);
    }
}
