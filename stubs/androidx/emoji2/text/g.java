/*
 * Stand-in for emoji2's EmojiCompat config (minified androidx.emoji2.text.g): it holds the
 * metadata repo loader in b.
 */
package androidx.emoji2.text;

public final class g {
    public final j_2 b;

    public g(j_2 loader) {
        this.b = loader;
    }
}
