/*
 * Eases animation progress in and out along a half sine wave.
 */
package com.hannesdorfmann.swipeback.interpolator;

import android.view.animation.Interpolator;

/**
 * Sinus like nice and smooth interpolator
 *
 */
public class SinusoidalInterpolator implements Interpolator {
    @Override public float getInterpolation(float input) {
        // Input 0 gives sin(-π/2) = -1, so 0; input 0.5 gives 0.5; input 1 gives 1.
        return (float) (Math.sin(input * Math.PI - (Math.PI / 2.0)) * 0.5 + 0.5);
    }
}
