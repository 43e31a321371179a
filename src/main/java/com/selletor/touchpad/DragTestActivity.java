/*
 * Runs a test screen around a BallView. It reports the ball's down, move and up counts, whether
 * ContinuousGestures is supported, whether that support holds with DragSession.replayFallback off,
 * and the SDK level. Three buttons each get an ActionClickListener bound to this activity with
 * indices 0, 1 and 2. The public handler, running flag and views are plain fields, so that other
 * code holding the activity can reach them.
 */
package com.selletor.touchpad;

import app.gesture.ContinuousGestures;
import app.gesture.DragSession;

import app.touchpad.controls.ActionClickListener;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.selletor.touchpad.ui.BallView;

import androidx.appcompat.app.AppCompatActivity;

public final class DragTestActivity extends AppCompatActivity {
    public static final int UNSET = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BallView ball;
    public boolean running;
    public TextView status;
    public TextView stats;

    /**
     * Reads the counters once per call and formats them into one string resource, so the text
     * changes only when this is called again after the ball's counts change.
     */
    public final void updateStats() {
        this.stats.setText(this.getString(R.string.drag_stats,
                this.ball.getDownCount(),
                this.ball.getMoveCount(),
                this.ball.getUpCount(),
                ContinuousGestures.isSupported(),
                ContinuousGestures.isSupported() && !DragSession.replayFallback,
                Build.VERSION.SDK_INT));
    }

    /** Enables start only while no drag runs, and refreshes the counters shown. */
    public final void updateButtons() {
        this.findViewById(R.id.drag_start).setEnabled(!this.running);
        this.updateStats();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_drag_test);
        this.ball = this.findViewById(R.id.ball);
        this.status = this.findViewById(R.id.drag_status);
        this.stats = this.findViewById(R.id.drag_stats);
        this.status.setText(this.getString(R.string.drag_ready));
        // Fills the stats line once at start-up, while every BallView counter is still zero.
        this.updateStats();
        this.findViewById(R.id.drag_reset).setOnClickListener(new ActionClickListener(this, 0));
        this.findViewById(R.id.drag_start).setOnClickListener(new ActionClickListener(this, 1));
        this.findViewById(R.id.drag_close).setOnClickListener(new ActionClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        // Drops every pending callback and message on the handler, so nothing posted earlier runs
        // after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
        this.running = false;
        super.onDestroy();
    }
}
