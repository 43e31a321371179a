/*
 * Stand-in for Material's MarkerEdgeTreatment (minified D0.f): a marker arrow of size a.
 */
package D0;

public final class f {
    public final float a;

    public f(float size) {
        this.a = size;
    }
}
