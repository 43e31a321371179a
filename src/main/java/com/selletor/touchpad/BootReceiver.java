/*
 * On a normal or locked boot broadcast, starts TouchpadService with extra "cmd" set to 1, but only
 * when the "boot" flag in the "vtp" preferences is set and the app may draw overlays. Any failure
 * to start is logged and dropped, so the receiver never throws.
 */
package com.selletor.touchpad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.selletor.touchpad.service.TouchpadService;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored, as is every action other than the two boot
        // actions.
        if (action == null) {
            return;
        }
        if (!action.equals("android.intent.action.BOOT_COMPLETED")
                && !action.equals("android.intent.action.LOCKED_BOOT_COMPLETED")) {
            return;
        }

        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("vtp", Context.MODE_PRIVATE);
        // A missing key reads as false, so nothing starts until the flag has been written as true.
        if (prefs.getBoolean("boot", false)) {
            String tag = "VTP/Boot";
            if (!Settings.canDrawOverlays(context)) {
                Log.i(tag, "skip boot start: no overlay permission");
            } else {
                Intent serviceIntent = (new Intent(context, TouchpadService.class)).putExtra("cmd", 1);
                try {
                    // From API 26 the start goes through ContextCompat.startForegroundService; older
                    // releases use plain startService.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ContextCompat.startForegroundService(context, serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } catch (Throwable e) {
                    Log.w(tag, "not allowed to start after boot", e);
                }

            }
        }
    }
}
