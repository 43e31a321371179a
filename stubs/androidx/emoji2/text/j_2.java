/*
 * Stand-in for emoji2's metadata repo loader (minified androidx.emoji2.text.j_2): v loads and
 * reports to the loader callback.
 */
package androidx.emoji2.text;

public interface j_2 {
    void v(l_2 callback);
}
