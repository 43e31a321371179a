/*
 * Stand-in for Kotlin's Ref.IntRef (minified Y0.h_2): an int that lambdas share.
 */
package Y0;

public final class h_2 {
    public int a;
}
