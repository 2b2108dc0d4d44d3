/*
 * Draws five bottom-aligned bars; while active, an endless linear animator feeds elapsed seconds
 * into t and each frame sets every bar's height from the absolute sine of t scaled by that bar's
 * speed and shifted by its phase. While inactive, all bars sit at one fixed low height in the off
 * colour, and detaching from the window cancels the animator.
 */
package it.ixvoria.radio

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.abs
import kotlin.math.sin

/**
 * Visualiser drawn with Canvas: 5 bars, each moving out of phase to a sine
 * envelope at its own speed. Drops to a low baseline when inactive.
 */
class EqualizerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val bars = 5
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val colorOn = context.getColor(R.color.red)
    private val colorOff = context.getColor(R.color.grey)
    private val speeds = floatArrayOf(1.0f, 1.7f, 1.3f, 2.1f, 1.5f)
    private val phases = floatArrayOf(0f, 1.1f, 2.3f, 0.7f, 1.9f)

    private var t = 0f                 // running phase (seconds)
    private var active = false

    /**
     * Animates 0 to 1000 over 1000 seconds, so t equals elapsed seconds and restarts from 0 on
     * each start.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1000f).apply {
        duration = 1_000_000L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            t = it.animatedValue as Float
            invalidate()
        }
    }

    fun setActive(on: Boolean) {
        // Returning early on an unchanged state avoids restarting the animator, which would reset
        // t to 0.
        if (on == active) return
        active = on
        if (on) animator.start() else animator.cancel()
        invalidate()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val gap = w / (bars * 3f)
        // With width 150 the gap is 10 and each bar is 22, so four gaps and five bars fill exactly
        // 150.
        val barW = (w - gap * (bars - 1)) / bars
        paint.color = if (active) colorOn else colorOff

        for (i in 0 until bars) {
            val level = if (active) {
                // Level spans 0.25 to 1.0 of the height; at t = 0, bar 0 gives sin(0) = 0 and so
                // 0.25.
                0.25f + 0.75f * abs(sin(t * 6f * speeds[i] + phases[i]))
            } else {
                0.18f // calm baseline when stopped
            }
            val x = i * (barW + gap)
            canvas.drawRect(x, h * (1f - level), x + barW, h, paint)
        }
    }
}
