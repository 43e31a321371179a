/*
 * Small numeric helpers shared by the views.
 */
package util;

public final class MathUtils {
    private MathUtils() {
    }

    /** Returns value, or max when value is greater than max. */
    public static float coerceAtMost(float value, float max) {
        return value > max ? max : value;
    }
}
