/*
 * Offers numeric helpers that bound values and angles.
 */
package app.core;

public class MathUtils {
    /**
     * If min exceeds max the result is min, and a NaN value stays NaN.
     */
    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    // Negates the rotation and brings the result into the range [0, 360]
    public static double normalizeAngle(double rotation) {
        double r = -rotation;
        while (r > 360) {
            r -= 360;
        }
        while (r < 0) {
            r += 360;
        }
        return r;
    }

    public static double wrap(double value, double min, double max) {
        double range = max - min;
        // Adding range undoes the negative remainder that Java's % gives, so wrap(-10, 0, 360) is
        // 350.
        value = ((value - min) % range + range) % range + min;
        return value;
    }
}
