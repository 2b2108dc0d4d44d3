/*
 * Gives the Robolectric tests a working app. bindService creates PlaybackService and registers its
 * binder, so a bind to that component reaches it. launch builds MainActivity from the package's
 * launch intent, and idleUntil advances the main looper in small steps while real time passes. The
 * extension functions read views by id for the tests' assertions. Tests call bindService before
 * launching, so the binding the activity's controller makes finds the service.
 */
package it.ixvoria.radio

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.session.MediaSessionService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Android's part, for the tests and Start: launches the manifest's launcher activity and binds PlaybackService. */
object Host {
    /**
     * This is read on each access because Robolectric makes a fresh application for every test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    fun bindService() = Robolectric.buildService(PlaybackService::class.java).create().also {
        val name = ComponentName(app, PlaybackService::class.java)
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(name)
        // Registers the service's onBind result for this intent, so an app bind to PlaybackService
        // receives that binder without a real connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, it.get().onBind(intent))
    }

    fun launch(): ActivityController<MainActivity> {
        // Animations off, as a device may have them: Robolectric draws all of a running animation's
        // frames at once, racing its clock ahead of the live stream.
        ValueAnimator.setDurationScale(0f)
        // Returns a controller that has not been started; each caller decides how far to drive its
        // lifecycle, either create alone or setup through resume.
        return Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
    }

    /** Launches MainActivity and waits until its MediaController connects, which enables the play button. */
    fun launchConnected() = launch().setup().also { launched ->
        idleUntil("the controller") { launched.get().findViewById<View>(R.id.playButton).isEnabled }
    }

    /** Runs the main looper, on whose clock the player's threads run, at about real pace until [done]. */
    fun idleUntil(what: String, done: () -> Boolean) {
        // The 30-second limit is wall time, not looper time, so a condition that never holds fails
        // the test instead of hanging it.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The real sleep lets the player's threads and the local socket keep up with the 10 ms
            // the looper just advanced.
            Thread.sleep(10)
        }
    }
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.showsStatus(status: Int) = text(R.id.status) == getString(status)

/**
 * Gives the resource id the icon's drawable was created from, for comparison with R.drawable ids.
 */
fun Activity.icon() = shadowOf(findViewById<ImageView>(R.id.playIcon).drawable).createdFromResId
