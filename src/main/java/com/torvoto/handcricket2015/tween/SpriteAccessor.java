/*
 * Fades or slides a Sprite for the tween engine, one value per tween, read through getValues and
 * written back through setValues.
 */
package com.torvoto.handcricket2015.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.graphics.g2d.Sprite;

/** Tweens a Sprite: type 0 is its alpha, type 1 its y. */
public final class SpriteAccessor implements TweenAccessor<Sprite> {

    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        // Types other than 0 are read as y, matching setValues.
        returnValues[0] = tweenType == 0 ? target.getColor().a : target.getY();
        return 1;
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        if (tweenType == 0) {
            target.setAlpha(newValues[0]);
        } else {
            target.setY(newValues[0]);
        }
    }
}
