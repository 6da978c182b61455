/*
 * Eases animation progress with a damped cosine, 1 − e^(−t/amplitude)·cos(frequency·t), which
 * starts at 0, overshoots, and settles around 1.
 */
package com.dranevia.divyadesam.animation;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements android.view.animation.Interpolator {

    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // A larger amplitude slows the decay, so the swings last longer.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
