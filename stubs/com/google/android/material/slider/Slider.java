/*
 * Stand-in for Material's Slider: a SeekBar over 0..100 that hands each change
 * to the SliderBinder given to addOnChangeListener. While its thumb is dragged it shows its value
 * in a TextBadgeDrawable above the thumb, in its own overlay; the badge's layout listener keeps
 * the badge on screen.
 */
package com.google.android.material.slider;

import android.content.Context;
import android.graphics.Color;
import android.widget.SeekBar;

import com.google.android.material.resources.TextAppearance;

import app.bottombar.TextBadgeDrawable;
import app.touchpad.controls.SliderBinder;

public class Slider extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    public final TextBadgeDrawable badge;
    private SliderBinder listener;

    public Slider(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setMax(100);
        // Room above the track for the badge.
        setPadding(getPaddingLeft(), Math.round(40 * density), getPaddingRight(), getPaddingBottom());
        this.badge = new TextBadgeDrawable(context, 0);
        this.badge.hasArrow = true;
        this.badge.padding = Math.round(8 * density);
        this.badge.minWidth = Math.round(32 * density);
        this.badge.minHeight = Math.round(28 * density);
        this.badge.layoutMargin = Math.round(4 * density);
        this.badge.arrowSize = Math.round(6 * density);
        this.badge.textHelper.textAppearance = new TextAppearance(14 * density, Color.WHITE);
        this.badge.textHelper.textAppearance.updateDrawState(context, this.badge.textHelper.textPaint,
                this.badge.textHelper.delegate);
        addOnLayoutChangeListener(this.badge.layoutChangeListener);
        setOnSeekBarChangeListener(this);
    }

    public void addOnChangeListener(SliderBinder listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.listener != null) {
            this.listener.applySliderValue(this, progress, fromUser);
        }
        placeBadge();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        placeBadge();
        getOverlay().add(this.badge);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        getOverlay().remove(this.badge);
    }

    private void placeBadge() {
        this.badge.text = String.valueOf(getProgress());
        int width = this.badge.getIntrinsicWidth();
        int height = this.badge.getIntrinsicHeight();
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft() + track * getProgress() / getMax();
        this.badge.setBounds(x - width / 2, 0, x + width - width / 2, height);
        this.badge.invalidateSelf();
    }
}
