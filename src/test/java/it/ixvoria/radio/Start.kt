/*
 * Runs the app end to end under Robolectric against a local StreamServer that announces a title.
 * It binds the service, launches MainActivity until it is connected, and prints the status, title,
 * badge and button. It then presses play, waits until both the title and the playing status show,
 * and prints them again.
 */
package it.ixvoria.radio

import android.net.Uri
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StreamServer

/** Starts the app under Robolectric as Android would, with the stream stand-in, and prints its screen (see README). */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val title = "Buongiorno da Radio Station"
        StreamServer(Uri.parse(Host.app.getString(R.string.stream_url)).port, title).use {
            val service = Host.bindService()
            val activity = Host.launchConnected().get()
            val button = activity.findViewById<View>(R.id.playButton)
            fun screen() = listOf(R.id.status, R.id.nowPlaying, R.id.badgeText).joinToString(" | ") { activity.text(it) } +
                " | button: " + button.contentDescription
            println("Connected: " + screen())
            button.performClick()
            // Both conditions are awaited, since the title arrives in the stream's metadata apart
            // from the change to playing.
            Host.idleUntil("playback") { activity.text(R.id.nowPlaying) == title && activity.showsStatus(R.string.status_playing) }
            println("Playing:   " + screen())
            // Destroyed before use closes the server on leaving the block.
            service.destroy()
        }
    }
}
