/*
 * Static helpers that linearly rescale a value from one range into another, clamping to the target
 * ends, plus an inclusive range test.
 */
package com.hannesdorfmann.swipeback.util;

/**
 * Some handy math stuff
 *
 */
public class MathUtils {

    /**
     * The maps the point in the integer/float/whatever interval A to an integer/float/whatever interval B
     *
     * @param x the point in interval A
     * @param XMin the lowest value of interval A
     * @param XMax the maximum value of interval A
     * @param YMin the lowest value of interval B
     * @param YMax the maximum value of interval B
     *
     * @return the corresponding point in interval B
     *
     */
    public static float mapPoint(float x, float XMin, float XMax, float YMin, float YMax) {
        // Clamping first also means XMin == XMax never reaches the division, since every x is then
        // at or beyond an end.
        if (x <= XMin) {
            return YMin;
        } else if (x >= XMax) {
            return YMax;
        } else {
            // Example: x=5 in [0,10] mapped to [100,200] gives 100 + 0.5 * 100 = 150.
            return YMin + ((x - XMin) / (XMax - XMin) * (YMax - YMin));
        }
    }

    /**
     * The maps the point in the integer/float/whatever interval A to an integer/float/whatever interval B
     *
     * @param x the point in interval A
     * @param XMin the lowest value of interval A
     * @param XMax the maximum value of interval A
     * @param YMin the lowest value of interval B
     * @param YMax the maximum value of interval B
     *
     * @return the corresponding point in interval B
     *
     */
    public static int mapPoint(float x, float XMin, float XMax, int YMin, int YMax) {
        if (x <= XMin) {
            return YMin;
        } else if (x >= XMax) {
            return YMax;
        } else {
            // The cast truncates toward zero: x=1 in [0,3] mapped to [0,10] gives 3.33, returned
            // as 3.
            return (int) (YMin + ((x - XMin) / (XMax - XMin) * (YMax - YMin)));
        }
    }

    /**
     * The maps the point in the integer/float/whatever interval A to an integer/float/whatever interval B rounded to next integer
     *
     * @param x the point in interval A
     * @param XMin the lowest value of interval A
     * @param XMax the maximum value of interval A
     * @param YMin the lowest value of interval B
     * @param YMax the maximum value of interval B
     *
     * @return the corresponding rounded point in interval B
     *
     */
    public static int mapPointRound(float x, float XMin, float XMax, int YMin, int YMax) {
        if (x <= XMin) {
            return YMin;
        } else if (x >= XMax) {
            return YMax;
        } else {
            // Adding 0.5 before truncating rounds half up when the sum is non-negative: 3.33
            // becomes 3 and 6.67 becomes 7.
            return (int) (0.5f + (YMin + ((x - XMin) / (XMax - XMin) * (YMax - YMin))));
        }
    }

    /**
     * Checks whether a number x is in given interval
     */
    public static boolean isBetween(float x, float lower, float upper) {
        // Both bounds are inclusive; a NaN x fails both comparisons and gives false.
        return x >= lower && x <= upper;
    }
}
