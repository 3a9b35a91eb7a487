/*
 * Eases animation progress out as (t-1)^5+1, fast near 0 and flattening to exactly 1 at t=1.
 */
package com.hannesdorfmann.swipeback.interpolator;

import android.view.animation.Interpolator;

/**
 * Smooth interpolation
 *
 */
public class SmoothInterpolator implements Interpolator {
  @Override public float getInterpolation(float t) {
    t -= 1.0f;
    return t * t * t * t * t + 1;
  }
}
