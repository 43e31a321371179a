/*
 * Runs an accessibility service that publishes itself in the static volatile instance while it is
 * connected and clears it on unbind or destroy. It calls InjectionState.update after each of these
 * changes, so shared state follows availability. Accessibility events and interrupts are only
 * logged or ignored.
 */
package com.selletor.touchpad.service;

import action.ControlCompanion;

import app.state.InjectionState;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public final class ControlService extends AccessibilityService {
    public static final ControlCompanion Companion = new ControlCompanion();
    /**
     * Volatile makes a write here visible to readers on other threads.
     */
    public static volatile ControlService instance;
    private static final String TAG = "VTP/Control";

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        Log.i(TAG, "gesture injection ready");
        InjectionState.update();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
        Log.w(TAG, "interrupted");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The field is cleared only if it still points to this object, so a newer connected
        // instance is not wiped out.
        if (instance == this) {
            instance = null;
        }

        InjectionState.update();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }

        Log.i(TAG, "gesture injection gone");
        InjectionState.update();
        super.onDestroy();
    }
}
