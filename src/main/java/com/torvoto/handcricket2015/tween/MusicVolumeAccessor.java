/*
 * Lets the tween engine fade a Music track: it reads the current volume as the start value and
 * sets each interpolated volume back, ignoring the tween type.
 */
package com.torvoto.handcricket2015.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.audio.Music;

/** Tweens a Music track: type 0 is its volume. */
public final class MusicVolumeAccessor implements TweenAccessor<Music> {

    @Override
    public int getValues(Music target, int tweenType, float[] returnValues) {
        returnValues[0] = target.getVolume();
        return 1;
    }

    @Override
    public void setValues(Music target, int tweenType, float[] newValues) {
        target.setVolume(newValues[0]);
    }
}
