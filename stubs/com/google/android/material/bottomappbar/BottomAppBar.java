/*
 * Stand-in for Material's BottomAppBar: only the Behavior type, which LayoutChangeListener names.
 */
package com.google.android.material.bottomappbar;

public class BottomAppBar {
    public static class Behavior {
    }
}
