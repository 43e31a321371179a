/*
 * Stand-in for Material's MarkerEdgeTreatment: a marker arrow of the given size.
 */
package com.google.android.material.shape;

public final class MarkerEdgeTreatment {
    public final float radius;

    public MarkerEdgeTreatment(float radius) {
        this.radius = radius;
    }
}
