/*
 * Stand-in for Material's TextDrawableDelegate (minified w0.h_2): a drawable that draws text
 * through a w0.i_2.
 */
package w0;

public interface h_2 {
}
