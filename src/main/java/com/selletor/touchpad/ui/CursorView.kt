/*
 * Draws an on-screen cursor in one of three shapes, plus short ripple and feedback animations
 * centred on the cursor. Callers move it with moveTo and change its appearance with the setters.
 * Every change goes through invalidateSelf, which repaints only the box around the old and new
 * cursor positions. Two ValueAnimators, one for the ripple and one for the FX effect, write
 * progress into fields that onDraw reads on the next frame. Starting a new ripple or effect
 * cancels the one still running, and onDetachedFromWindow stops both animators.
 */
package com.selletor.touchpad.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Multi-style cursor + visual FX layer (tap ripple, two-finger double, long-press
 * ring, …). Purely visual; movement is driven via [moveTo].
 */
class CursorView(context: Context) : View(context) {

    /**
     * Every size below is given in dp and multiplied by this factor to get pixels.
     */
    private val density = context.resources.displayMetrics.density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * strokePaint is shared by the cross shape, and onDraw sets its width again each time it draws
     * the cross.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.2f * density
        color = Color.WHITE
    }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(150, 0, 0, 0)
    }
    private val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.0f * density
        color = Color.parseColor("#FFC53D")
    }

    // Cursor geometry.
    var pointerX = 0f
        private set
    var pointerY = 0f
        private set
    /**
     * Holds one of the STYLE_ constants. Any value other than cross or dot draws the arrow.
     */
    private var style = STYLE_ARROW
    /**
     * When true, onDraw draws the amber ring under the cursor body. setHolding sets it.
     */
    private var held = false

    /** Multiplier for the cursor's size. */
    private var pointerScale = 1f

    // Optional label rendered below the cursor. null = hidden.
    private var label: String? = null
    /**
     * Reused as scratch space by both drawArrow and chevron. Each of them resets the path before
     * building on it.
     */
    private val arrowPath = Path()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 11f * density
    }

    // Tap ripple state.
    private var rippleRadius = 0f
    /**
     * Goes from 230 down to 0 as the ripple runs. The ripple circle is only drawn while this is
     * above 0.
     */
    private var rippleAlpha = 0
    private var rippleColor = Color.WHITE
    private var rippleAnim: ValueAnimator? = null

    // Last invalidated rect, so [moveTo] only repaints the union of the old and
    // new cursor bounds instead of the whole screen (the cheap-frame path).
    private var lastInvalL = -1f
    /**
     * The three fields below, with lastInvalL, store the box invalidated last time. All four start
     * at -1, which forces the first call to repaint the whole view.
     */
    private var lastInvalT = -1f
    private var lastInvalR = -1f
    private var lastInvalB = -1f

    // Visual feedback (FX) state. One animation, `fxT` 0→1, drives the
    // current effect; [fxKind] picks which (0 = none).
    private var fxKind = 0
    /**
     * Direction vector for the scroll and nav chevrons. Only its direction is used, because drawFx
     * scales it to unit length.
     */
    private var fxVx = 0f
    private var fxVy = 0f
    private var fxT = 1f // start "finished" so nothing draws until fx() fires
    private var fxAnim: ValueAnimator? = null
    private val fxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    /**
     * Plain Views that draw nothing may have onDraw skipped, so this flag keeps the cursor
     * visible.
     */
    init {
        // Make sure onDraw is called for this view.
        setWillNotDraw(false)
    }

    /**
     * Drawing order, back to front: FX effect, ripple, held ring, cursor body, label. Each later
     * layer is painted over the earlier ones.
     */
    public override fun onDraw(canvas: Canvas) {
        val cx = pointerX
        val cy = pointerY

        // fxKind is also read while fxT is checked, so an effect still running its last frames
        // keeps drawing until fxT reaches 1.
        if (fxKind != 0 && fxT < 1f) {
            drawFx(canvas, cx, cy, fxT)
            // Clear the FX flag once the animation is practically finished.
            if (fxT >= 0.999f) fxKind = 0
        }

        // Ripple.
        if (rippleAlpha > 0) {
            // paint is shared by the ripple, the dot, the arrow and the label backdrop. Each use
            // sets style, width and colour again and does not rely on what the previous use left
            // behind.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 3f * density
            paint.color = Color.argb(rippleAlpha, Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor))
            canvas.drawCircle(cx, cy, rippleRadius + 10f * density, paint)
        }

        // Held state (drag/highlight anchor) — small amber ring.
        if (held) {
            // The ring is fully opaque while the pointer is pressed and a little dimmer otherwise.
            // Its radius grows with pointerScale: at scale 1 it is 22 dp.
            accentPaint.alpha = if (pressed) 255 else 190
            canvas.drawCircle(cx, cy, (16f + pointerScale * 6f) * density, accentPaint)
        }

        // Cursor body.
        when (style) {
            // At scale 1 each arm is 18 dp, and the centre circle has a radius of 9.9 dp.
            STYLE_CROSS -> {
                val arm = (12f + pointerScale * 6f) * density
                strokePaint.strokeWidth = 2.6f * density
                canvas.drawLine(cx - arm, cy, cx + arm, cy, strokePaint)
                canvas.drawLine(cx, cy - arm, cx, cy + arm, strokePaint)
                canvas.drawCircle(cx, cy, arm * 0.55f, strokePaint)
            }
            // The shadow is the same circle moved 1.5 dp down and right, drawn before the white
            // fill so only its edge shows.
            STYLE_DOT -> {
                val r = (5f + pointerScale * 3f) * density
                canvas.drawCircle(cx + 1.5f * density, cy + 1.5f * density, r, shadowPaint)  // soft shadow
                paint.style = Paint.Style.FILL
                paint.color = Color.WHITE
                canvas.drawCircle(cx, cy, r, paint)
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 1.6f * density
                paint.color = Color.argb(200, 0, 0, 0)
                canvas.drawCircle(cx, cy, r, paint)
            }
            else -> drawArrow(canvas, cx, cy)
        }

        // Optional label below the cursor.
        val txt = label
        // Both null and an empty string hide the label.
        if (!txt.isNullOrEmpty()) {
            val txtW = textPaint.measureText(txt)
            // The label is centred under the cursor, but its left edge never goes closer than 6 dp
            // to the view's left side. The right side has no such limit.
            val tx = (cx - txtW / 2f).coerceAtLeast(6f * density)
            val ty = cy + 30f * density
            // Dark backdrop pill for legibility over any colour or screen content.
            paint.style = Paint.Style.FILL
            paint.color = Color.argb(190, 0, 0, 0)
            // The pill extends 8 dp past the text on each side, from about one text height above
            // the baseline to 7 dp below it.
            canvas.drawRoundRect(
                tx - 8f * density, ty - textPaint.textSize * 1.05f,
                tx + txtW + 8f * density, ty + 7f * density,
                5f * density, 5f * density, paint
            )
            canvas.drawText(txt, tx, ty, textPaint)
        }
    }

    /**
     * Draws a classic pointer arrow with its tip at (cx, cy). The shadow is drawn first, then the
     * white fill, then a dark outline.
     */
    private fun drawArrow(canvas: Canvas, cx: Float, cy: Float) {
        // Size factor in pixels per unit: at pointerScale 1 it is 1.35 × density, so the arrow's
        // tallest point, at 22.6 units, is about 30.5 dp.
        val s = density * (1f + pointerScale * 0.35f)
        arrowPath.reset()
        arrowPath.moveTo(0f, 0f)
        arrowPath.lineTo(0f, 21f * s)
        arrowPath.lineTo(5.2f * s, 15.8f * s)
        arrowPath.lineTo(8.6f * s, 22.6f * s)
        arrowPath.lineTo(11.6f * s, 21.2f * s)
        arrowPath.lineTo(8.2f * s, 14.6f * s)
        arrowPath.lineTo(14.6f * s, 14.2f * s)
        arrowPath.close()
        // save and restore undo the translations, so later drawing is not shifted.
        canvas.save()
        canvas.translate(cx + 1.4f * density, cy + 1.8f * density)
        canvas.drawPath(arrowPath, shadowPaint)
        // This moves back by the shadow offset, so the body is drawn with its tip exactly at (cx,
        // cy).
        canvas.translate(-1.4f * density, -1.8f * density)
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawPath(arrowPath, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1.4f * density
        paint.color = Color.argb(220, 0, 0, 0)
        canvas.drawPath(arrowPath, paint)
        canvas.restore()
    }

    /** Draws the active visual-FX effect centred at (x, y) at animation
     *  progress [p] (0→1). */
    private fun drawFx(canvas: Canvas, x: Float, y: Float, p: Float) {
        // The fade is linear in p. For example, at p = 0.5 the alpha is 127, and for FX_CLICK the
        // ring radius is 21.5 dp.
        val a = ((1f - p) * 255f).toInt().coerceAtMost(255) // alpha as p grows
        when (fxKind) {
            FX_CLICK -> { // fast ring expanding + fading
                val r = (9f + 26f * p) * density
                ring(canvas, x, y, r, Color.argb(a, 255, 255, 255), 3f * density)
            }
            FX_DOUBLE -> { // double pulse
                // The first pulse plays during the first half of p and the second during the
                // second half. At p = 0.75, q = 1 so the first ring is invisible, and q2 = 0.5 so
                // the second ring has a radius of 21 dp and an alpha of 127.
                val q = (p * 2f).coerceAtMost(1f)
                ring(canvas, x, y, (9f + 24f * q) * density,
                    Color.argb(((1f - q) * 255f).toInt().coerceAtMost(255), 255, 255, 255), 3f * density)
                if (p > 0.5f) {
                    val q2 = ((p - 0.5f) * 2f).coerceAtMost(1f)
                    ring(canvas, x, y, (9f + 24f * q2) * density,
                        Color.argb(((1f - q2) * 255f).toInt().coerceAtMost(255), 255, 255, 255), 3f * density)
                }
            }
            // A fixed-radius ring at one third of the alpha, with an amber arc on top.
            FX_LONG -> { // arc sweeping like a progress ring
                val r = 20f * density
                ring(canvas, x, y, r, Color.argb(a / 3, 255, 255, 255), 3f * density)
                fxPaint.style = Paint.Style.STROKE
                fxPaint.strokeWidth = 4f * density
                fxPaint.color = Color.argb(a, Color.red(AMBER), Color.green(AMBER), Color.blue(AMBER))
                // The arc starts at 12 o'clock (-90°) and sweeps clockwise by 360·p degrees,
                // making a full circle at the end.
                canvas.drawArc(x - r, y - r, x + r, y + r, -90f, 360f * p, false, fxPaint)
            }
            FX_SCROLL, FX_NAV -> { // chevrons along the gesture's direction (amber for scroll)
                // A length below 0.5 gives no usable direction, so nothing is drawn. This also
                // avoids dividing by zero.
                val len = hypot(fxVx.toDouble(), fxVy.toDouble()).toFloat()
                if (len < 0.5f) return
                val ux = fxVx / len
                val uy = fxVy / len
                // Two chevrons travel 16 dp outward over the effect. The outer one is coloured,
                // and the inner one is white at half alpha.
                val c = if (fxKind == FX_SCROLL) Color.argb(a, 255, 197, 61) else Color.argb(a, 255, 255, 255)
                chevron(canvas, x, y, ux, uy, 14f * density + 16f * density * p, c)
                chevron(canvas, x, y, ux, uy, 4f * density + 16f * density * p,
                    Color.argb(a / 2, 255, 255, 255))
            }
            // The ring grows from 14 to 30 dp while four 8 dp ticks at 0°, 90°, 180° and 270° move
            // outward from 18 to 28 dp.
            FX_PICK -> { // amber ring + four outward ticks
                val r = (14f + 16f * p) * density
                ring(canvas, x, y, r, Color.argb(a, 255, 197, 61), 3.5f * density)
                val arm = (18f + 10f * p) * density
                val tk = 8f * density
                for (i in 0 until 4) {
                    val ang = (Math.PI / 2 * i)
                    val cc = cos(ang).toFloat()
                    val ss = sin(ang).toFloat()
                    tick(canvas, x, y, cc, ss, arm, arm + tk, Color.argb(a, 255, 255, 255))
                }
            }
            FX_DROP -> { // concentric settle rings
                // Here the radii shrink as p grows: the green ring goes from 30 to 14 dp. The
                // ticks point inward, from r1 to r1 minus 8 dp.
                val r0 = (30f - 16f * p) * density
                ring(canvas, x, y, r0, Color.argb(a, 120, 220, 150), 3.5f * density)
                val r1 = (34f - 14f * p) * density
                val inner = r1 - 8f * density
                for (i in 0 until 4) {
                    val ang = (Math.PI / 2 * i)
                    tick(canvas, x, y, cos(ang).toFloat(), sin(ang).toFloat(), r1, inner, Color.argb(a, 255, 255, 255))
                }
            }
            // A ring of radius 18 dp crossed by an X whose arms run 11 dp from the centre along
            // each axis.
            FX_BLOCKED -> { // red ring + short X
                val d = Color.argb(a, Color.red(RED), Color.green(RED), Color.blue(RED))
                val r = 18f * density
                ring(canvas, x, y, r, d, 3f * density)
                val o = 11f * density
                fxPaint.style = Paint.Style.STROKE
                fxPaint.strokeWidth = 3f * density
                fxPaint.color = Color.argb(a, Color.red(RED), Color.green(RED), Color.blue(RED))
                canvas.drawLine(x - o, y - o, x + o, y + o, fxPaint)
                canvas.drawLine(x - o, y + o, x + o, y - o, fxPaint)
            }
        }
    }

    /**
     * ring, tick and chevron each set every fxPaint property they use before drawing, because
     * fxPaint is shared.
     */
    private fun ring(canvas: Canvas, x: Float, y: Float, r: Float, color: Int, stroke: Float) {
        fxPaint.style = Paint.Style.STROKE
        fxPaint.strokeWidth = stroke
        fxPaint.color = color
        canvas.drawCircle(x, y, r, fxPaint)
    }
    private fun tick(canvas: Canvas, x: Float, y: Float, ux: Float, uy: Float, r0: Float, r1: Float, color: Int) {
        fxPaint.style = Paint.Style.STROKE
        fxPaint.strokeWidth = 2.4f * density
        fxPaint.color = color
        canvas.drawLine(x + ux * r0, y + uy * r0, x + ux * r1, y + uy * r1, fxPaint)
    }
    /**
     * Draws an open V with its tip `forward` pixels from (x, y) along the unit vector (ux, uy).
     * The two legs run 7 dp back from the tip and 7 dp to either side along the perpendicular.
     */
    private fun chevron(canvas: Canvas, x: Float, y: Float, ux: Float, uy: Float, forward: Float, color: Int) {
        val back = 7f * density
        // perpendicular
        val px = -uy
        val py = ux
        val tip = forward
        val bx = x + ux * tip
        val by = y + uy * tip
        // ax, ay is the leg on the +perpendicular side, and cxp, cyp is the mirrored leg. Together
        // with the tip they form the V.
        val ax = bx - ux * back + px * back
        val ay = by - uy * back + py * back
        val cxp = bx - ux * back - px * back
        val cyp = by - uy * back - py * back
        // arrowPath is shared with drawArrow, and that is fine only because both reset it and use
        // it within a single draw.
        arrowPath.reset()
        arrowPath.moveTo(ax, ay); arrowPath.lineTo(bx, by); arrowPath.lineTo(cxp, cyp)
        fxPaint.style = Paint.Style.STROKE
        fxPaint.strokeWidth = 2.6f * density
        fxPaint.strokeCap = Paint.Cap.ROUND
        fxPaint.strokeJoin = Paint.Join.ROUND
        fxPaint.color = color
        canvas.drawPath(arrowPath, fxPaint)
    }

    /**
     * Every state change calls this, including each animator frame, so the repainted area stays
     * small while the cursor or an effect moves.
     */
    private fun invalidateSelf() {
        // The cursor only needs repainting where it is and where it was, plus a
        // margin for the largest visual FX around it (grab ring + FX shapes).
        val pad = (PAD + 90f * density)
        // The box is centred on the cursor with half-width pad. For example, at density 2, pad =
        // 60 + 180 = 240 px.
        val newL = pointerX - pad
        val newT = pointerY - pad
        val newR = pointerX + pad
        val newB = pointerY + pad
        // Any negative stored left edge, including the initial -1 or a cursor near the left edge,
        // falls back to repainting the whole view. Otherwise the union of the old and new boxes is
        // repainted, so the old image is erased.
        if (lastInvalL >= 0f) {
            invalidate(
                min(lastInvalL, newL).toInt(), min(lastInvalT, newT).toInt(),
                max(lastInvalR, newR).toInt(), max(lastInvalB, newB).toInt()
            )
        } else {
            invalidate()
        }
        // The new box is stored after invalidating, so the next call erases where the cursor is
        // now.
        lastInvalL = newL; lastInvalT = newT; lastInvalR = newR; lastInvalB = newB
    }

    // ---- Public drive API ----

    fun moveTo(x: Float, y: Float) {
        // Skip when the cursor is already there to avoid redundant redraws.
        if (x == pointerX && y == pointerY) return
        // Only the position is stored. Drawing happens later, in onDraw.
        pointerX = x; pointerY = y; invalidateSelf()
    }

    /**
     * Return the same values as the pointerX and pointerY getters.
     */
    fun liveX(): Float = pointerX
    fun liveY(): Float = pointerY

    /** Tiny confirmation pop when a tap fires; larger, amber and slower for a long press. */
    fun ripple(isLongPress: Boolean = false) {
        // Long presses use a larger radius (44 dp instead of 30 dp), a longer duration and an
        // amber colour.
        rippleColor = if (isLongPress) Color.parseColor("#FFB84D") else Color.WHITE
        rippleAnim?.cancel()
        val maxRadius = if (isLongPress) 44f else 30f
        val r = maxRadius * density
        // Each frame sets the radius to r·t and fades alpha from 230 to 0. onDraw adds another 10
        // dp, so a tap ripple ends at about 40 dp.
        rippleAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = if (isLongPress) 460L else 300L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val t = it.animatedValue as Float
                rippleRadius = r * t
                rippleAlpha = ((1f - t) * 230).toInt()
                invalidateSelf()
            }
            start()
        }
    }

    /** Visual hold (drag / highlight) anchor — shows the small amber ring. */
    fun setHolding(holding: Boolean) { if (held != holding) { held = holding; invalidateSelf() } }

    /**
     * Read only by the held ring in onDraw, where it sets the alpha.
     */
    private var pressed = false
    /** True while the cursor is "pressed" (touch down) — brightens the ring. */
    fun setPointerPressed(p: Boolean) { if (pressed != p) { pressed = p; invalidateSelf() } }

    /** Label drawn below the cursor. Pass null to hide. */
    fun setLabel(text: String?) { if (label != text) { label = text; invalidateSelf() } }

    /**
     * Callers pass the STYLE_ values to setStyle and the FX_ values to fx. Values that are not
     * listed draw nothing in drawFx.
     */
    companion object {
        const val STYLE_ARROW = 0
        const val STYLE_CROSS = 1
        const val STYLE_DOT = 2

        /** Fixed margin around the cursor for partial invalidation. */
        private const val PAD = 60f

        const val FX_CLICK = 1
        const val FX_DOUBLE = 2
        const val FX_LONG = 3
        const val FX_SCROLL = 4
        const val FX_PICK = 5
        const val FX_DROP = 6
        const val FX_NAV = 7
        const val FX_BLOCKED = 8

        /**
         * These are colour ints. drawFx takes their red, green and blue parts and applies its own
         * alpha.
         */
        private const val AMBER = -18355
        private const val RED = -41121 // 0xFFFF5F5F
    }

    /**
     * Any Int is stored as given, and onDraw treats an unknown value as the arrow.
     */
    fun getStyle(): Int = style

    /** Cursor shape; repaints on change. */
    fun setStyle(s: Int) { if (style != s) { style = s; invalidateSelf() } }

    /**
     * Scales the held ring, the cross, the dot and the arrow, each by its own formula.
     */
    fun getPointerScale(): Float = pointerScale

    /** Cursor size multiplier; repaints on change. */
    fun setPointerScale(s: Float) { if (pointerScale != s) { pointerScale = s; invalidateSelf() } }

    /** Plays a visual-FX effect at the cursor. [vx]/[vy] give direction (for the
     *  chevrons). The effect animates 0→1. */
    fun fx(kind: Int, vx: Float = 0f, vy: Float = 0f) {
        // The kind is set before the old animator is cancelled. A running effect switches straight
        // to the new kind and keeps its old fxT until the first frame of the new animator.
        fxKind = kind; fxVx = vx; fxVy = vy
        fxAnim?.cancel()
        // The duration depends on the kind, and unknown kinds get 420 ms.
        val dur = when (kind) {
            FX_CLICK -> 260L; FX_DOUBLE -> 430L; FX_LONG -> 540L
            FX_SCROLL -> 330L; FX_PICK -> 380L; FX_DROP -> 320L
            FX_NAV -> 400L; FX_BLOCKED -> 420L; else -> 420L
        }
        fxAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = dur
            interpolator = AccelerateDecelerateInterpolator()
            // fxT is the eased progress, so the rings grow slowly at first and at the end.
            addUpdateListener { fxT = it.animatedValue as Float; invalidateSelf() }
            start()
        }
    }

    /**
     * Stops both animators so their listeners no longer update fields or invalidate a view that
     * has been removed from the window.
     */
    public override fun onDetachedFromWindow() {
        rippleAnim?.cancel(); fxAnim?.cancel(); super.onDetachedFromWindow()
    }
}
