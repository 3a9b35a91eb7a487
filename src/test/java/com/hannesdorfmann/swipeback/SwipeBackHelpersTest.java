/*
 * Pins down the swipe-back numeric helpers: mapPoint maps a value linearly from one range to
 * another and clamps it outside that range, and both interpolators must start at 0 and end at 1.
 */
package com.hannesdorfmann.swipeback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hannesdorfmann.swipeback.interpolator.SinusoidalInterpolator;
import com.hannesdorfmann.swipeback.interpolator.SmoothInterpolator;
import com.hannesdorfmann.swipeback.util.MathUtils;

import org.junit.Test;

public class SwipeBackHelpersTest {
    @Test
    public void mapPointClampsAndMaps() {
        assertEquals(150f, MathUtils.mapPoint(5f, 0f, 10f, 100f, 200f), 1e-4);
        assertEquals(100f, MathUtils.mapPoint(-1f, 0f, 10f, 100f, 200f), 1e-4);
        assertEquals(200f, MathUtils.mapPoint(11f, 0f, 10f, 100f, 200f), 1e-4);
        // The int versions differ in rounding: 1/3 of 10 is 3.33 and gives 3, and 2/3 of 10 is
        // 6.67, which mapPointRound gives as 7.
        assertEquals(3, MathUtils.mapPoint(1f, 0f, 3f, 0, 10));
        assertEquals(7, MathUtils.mapPointRound(2f, 0f, 3f, 0, 10));
        assertTrue(MathUtils.isBetween(1f, 1f, 2f));
        assertFalse(MathUtils.isBetween(Float.NaN, 1f, 2f));
    }

    @Test
    public void interpolatorsRunFromZeroToOne() {
        SinusoidalInterpolator sin = new SinusoidalInterpolator();
        SmoothInterpolator smooth = new SmoothInterpolator();
        assertEquals(0f, sin.getInterpolation(0f), 1e-6);
        assertEquals(0.5f, sin.getInterpolation(0.5f), 1e-6);
        assertEquals(1f, sin.getInterpolation(1f), 1e-6);
        assertEquals(0f, smooth.getInterpolation(0f), 1e-6);
        // At the midpoint the smooth curve is far ahead of linear at 0.96875, which is 31/32,
        // while the sinusoidal one passes exactly through 0.5.
        assertEquals(0.96875f, smooth.getInterpolation(0.5f), 1e-6);
        assertEquals(1f, smooth.getInterpolation(1f), 1e-6);
    }
}
