/*
 * Checks EqualizerView's drawing by recording every drawRect call on a fake Canvas. While
 * inactive, its five bars rest at one baseline in grey. Once it is active and the main looper is
 * advanced, the bars are red, their tops stay between 0 and 75, and they differ in height.
 */
package it.ixvoria.radio

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EqualizerViewTest {
    @Test
    fun barsRestAtTheBaselineWhenInactiveAndMoveWithinRangeWhenActive() {
        val view = EqualizerView(Host.app).apply { layout(0, 0, 150, 100) }
        val bars = mutableListOf<Pair<Float, Int>>() // top and colour of each bar drawn
        val canvas = object : Canvas() {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                bars += top to paint.color
            }
        }
        view.draw(canvas)
        // With the view laid out at 150 by 100, every resting bar's top is at 82.
        assertEquals(List(5) { 82f to Host.app.getColor(R.color.grey) }, bars)

        view.setActive(true)
        repeat(3) {
            // Each round gives the view's animation 170 ms of main-looper time before drawing, and
            // all three rounds must find uneven bars, not just one of them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(170))
            bars.clear()
            view.draw(canvas)
            assertTrue("$bars", bars.size == 5 && bars.all { (top, color) -> top in 0f..75f && color == Host.app.getColor(R.color.red) })
            assertTrue("$bars", bars.map { it.first }.distinct().size > 1)
        }
    }
}
