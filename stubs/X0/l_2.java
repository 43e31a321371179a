/*
 * Stand-in for Kotlin's Function1 (minified X0.l_2): a function of one argument.
 */
package X0;

public interface l_2 {
    Object b(Object obj);
}
