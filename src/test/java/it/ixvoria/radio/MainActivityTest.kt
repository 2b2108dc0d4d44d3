/*
 * Drives MainActivity through its launch, connection, playback and links, binding PlaybackService
 * for each test. A StreamServer is started on stream_url's port only when a test needs a station
 * that answers. Each action is followed by Host.idleUntil on the status text, because the
 * controller and the player answer asynchronously. After each test the service is destroyed and
 * any server is closed, which frees the port for the next test.
 */
package it.ixvoria.radio

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.SystemClock
import android.view.View
import it.ixvoria.radio.Host.app
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StreamServer

/** MainActivity as the launcher starts it, pressed as a user would; the stream stand-in on stream_url's port. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A field initializer, so the service is bound before each test body launches an activity.
     */
    private val service = Host.bindService()
    /**
     * Only the port is taken from stream_url; the server listens on it on the loopback address.
     */
    private val port = Uri.parse(app.getString(R.string.stream_url)).port
    private var station: StreamServer? = null
    /**
     * Each read takes the next started-activity intent off the shadow's queue, so two reads
     * differ, and the result is null once none remain.
     */
    private val started get() = shadowOf(app).nextStartedActivity

    @After
    fun release() {
        service.destroy()
        // This is null in tests that start no server.
        station?.close()
    }

    private fun Activity.press(status: Int) {
        findViewById<View>(R.id.playButton).performClick()
        // The helper returns only once the given status shows, and it fails after 30 seconds.
        Host.idleUntil(app.getString(status)) { showsStatus(status) }
    }

    @Test
    fun opensInItsPreConnectStateAndAsksForNotifications() {
        // The activity is only created, not started, so the screen is checked before any
        // connection.
        val activity = Host.launch().create().get()
        assertEquals(app.getString(R.string.status_connecting_service), activity.text(R.id.status))
        assertFalse(activity.findViewById<View>(R.id.playButton).isEnabled)
        assertEquals(R.drawable.ic_play, activity.icon())
        assertEquals("OFF", activity.text(R.id.badgeText))
        // The permission request appears as a started activity whose intent carries the requested
        // permission names.
        assertEquals(POST_NOTIFICATIONS, started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.single())

        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Once the permission is granted, a fresh launch starts nothing, so no request is made.
        Host.launch().create()
        assertNull(started)
    }

    @Test
    fun connectsWhileVisibleAndReleasesOnStop() {
        val launched = Host.launchConnected()
        assertTrue(launched.get().showsStatus(R.string.status_idle))
        // The count before stopping is kept, so the later check waits for exactly one fewer,
        // whatever else is connected.
        val controllers = service.get().sessions.single().connectedControllers.size

        launched.pause().stop()
        // The button is disabled at once on stop, before the release reaches the service.
        assertFalse(launched.get().findViewById<View>(R.id.playButton).isEnabled)
        Host.idleUntil("the release") { service.get().sessions.single().connectedControllers.size == controllers - 1 }
    }

    @Test
    fun linksOpenTheirAddressesAndDoNothingWithNoAppToTakeThem() {
        // Granted first, so the permission request is not the started intent that the first link
        // check reads.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val activity = Host.launchConnected().get()
        fun press(id: Int) = activity.findViewById<View>(id).performClick()
        mapOf(
            R.id.chipSchedule to "https://www.station.example/#palinsesto",
            R.id.chipSite to "https://www.station.example/",
            R.id.chipInstagram to "https://www.instagram.com/station.example.radio",
            R.id.chipFacebook to "https://www.facebook.com/station.example.radio",
            R.id.contactWhatsapp to "https://wa.me/15550100000",
        ).forEach { (id, address) ->
            press(id)
            // Each press must start exactly a view intent for its address, read off the queue.
            assertEquals(listOf(Intent.ACTION_VIEW, address), started.run { listOf(action, dataString) })
        }
        press(R.id.contactEmail)
        assertEquals(
            listOf(Intent.ACTION_SENDTO, "mailto:info@station.example", "Messaggio dall'app Radio Station"),
            started.run { listOf(action, dataString, getStringExtra(Intent.EXTRA_SUBJECT)) },
        )

        // With checkActivities on, Robolectric throws when no activity resolves an intent. None
        // resolves here, so both presses must start nothing without throwing.
        shadowOf(app).checkActivities(true)
        press(R.id.chipSite)
        press(R.id.contactEmail)
        assertNull(started)
    }

    @Test
    fun playShowsTheLiveStreamAndItsTitles() {
        // With a null title the server sends no StreamTitle, so nowPlaying shows the station name
        // until a title is set.
        station = StreamServer(port, null)
        val activity = Host.launchConnected().get()
        // Buffering is awaited before playing, which the stream reaches only after it has filled
        // the player.
        activity.press(R.string.status_buffering)
        Host.idleUntil("playback") { activity.showsStatus(R.string.status_playing) }
        assertEquals(
            listOf(R.drawable.ic_stop, "Stop", "LIVE", "Radio Station"),
            listOf(activity.icon(), activity.findViewById<View>(R.id.playButton).contentDescription, activity.text(R.id.badgeText), activity.text(R.id.nowPlaying)),
        )
        for (title in listOf("Prima canzone", "Seconda canzone")) {
            // Set from the test thread; the volatile field lets the server's thread send it in its
            // next metadata block, a tenth of a second of audio later at most.
            station!!.title = title
            Host.idleUntil(title) { activity.text(R.id.nowPlaying) == title }
        }
    }

    @Test
    fun stopGoesBackToIdle() {
        station = StreamServer(port, "Prima canzone")
        val activity = Host.launchConnected().get()
        activity.press(R.string.status_playing)
        // The second press on the same button, now showing Stop, returns to idle.
        activity.press(R.string.status_idle)
        assertEquals(listOf(R.drawable.ic_play, "OFF"), listOf(activity.icon(), activity.text(R.id.badgeText)))
    }

    @Test
    fun aStationThatDoesNotAnswerShowsAnErrorAndARetryPlays() {
        // No server is listening yet, so the connection to stream_url's port fails, and the button
        // still shows Stop in the error state.
        val activity = Host.launchConnected().get()
        activity.press(R.string.status_error)
        assertEquals("Stop", activity.findViewById<View>(R.id.playButton).contentDescription)
        station = StreamServer(port, null)
        // From the error state, one press stops to idle; only the second press plays, now that the
        // server is up.
        activity.press(R.string.status_idle)
        activity.press(R.string.status_playing)
    }

    @Test
    fun playbackGoesOnInTheBackgroundWithItsNotification() {
        station = StreamServer(port, "Prima canzone")
        val launched = Host.launchConnected()
        launched.get().press(R.string.status_playing)
        launched.pause().stop()
        // This is looper time, which idleUntil advances, so the wait below is one second of it,
        // not of wall time.
        val stopped = SystemClock.uptimeMillis()
        Host.idleUntil("a second in the background") { SystemClock.uptimeMillis() > stopped + 1000 }
        // A foreground notification was posted and not withdrawn, so the service stayed in the
        // foreground after the activity stopped.
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        assertFalse(shadowOf(service.get()).isForegroundStopped)
        launched.restart().resume()
        // Back on screen, the reconnected controller must find the session still playing.
        Host.idleUntil("the screen back") { launched.get().showsStatus(R.string.status_playing) }
    }
}
