/*
 * Stand-in for Kotlin's Intrinsics (minified Y0.d_2): g throws for a lateinit property read
 * before it was set.
 */
package Y0;

import kotlin.UninitializedPropertyAccessException;

public final class d_2 {
    private d_2() {
    }

    public static void g(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }
}
