/*
 * Stand-in for Material's Chip: a CheckBox whose own checked-change listener,
 * CheckChangeListener kind 1, relays each change to the listener kept in
 * onCheckedChangeListener.
 */
package com.google.android.material.chip;

import android.content.Context;
import android.widget.CheckBox;

import app.touchpad.controls.CheckChangeListener;

public class Chip extends CheckBox {
    public OnCheckedChangeListener onCheckedChangeListener;

    public Chip(Context context) {
        super(context);
        super.setOnCheckedChangeListener(new CheckChangeListener(1, this));
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }
}
