/*
 * Stand-in for Material's OffsetEdgeTreatment (minified D0.i_2): the edge treatment a, moved b
 * pixels from the edge's centre.
 */
package D0;

public final class i_2 {
    public final f a;
    public final float b;

    public i_2(f treatment, float offset) {
        this.a = treatment;
        this.b = offset;
    }
}
