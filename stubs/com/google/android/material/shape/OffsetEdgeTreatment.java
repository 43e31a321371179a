/*
 * Stand-in for Material's OffsetEdgeTreatment: another edge treatment, moved offset pixels from
 * the edge's centre.
 */
package com.google.android.material.shape;

public final class OffsetEdgeTreatment {
    public final MarkerEdgeTreatment other;
    public final float offset;

    public OffsetEdgeTreatment(MarkerEdgeTreatment other, float offset) {
        this.other = other;
        this.offset = offset;
    }
}
