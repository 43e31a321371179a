/*
 * Stand-in for Material's ShapeAppearanceModel and its Builder (minified D0.l_2), one type here:
 * e copies a model into a builder, k is the bottom edge and a builds the model.
 */
package D0;

public final class l_2 {
    public i_2 k;

    public l_2 e() {
        l_2 builder = new l_2();
        builder.k = this.k;
        return builder;
    }

    public l_2 a() {
        return this;
    }
}
