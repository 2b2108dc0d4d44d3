/*
 * Hosts a media session around an ExoPlayer so controllers can play the station. The session is
 * built in onCreate, handed to every controller that asks in onGetSession, and released with its
 * player in onDestroy. Items a controller adds keep their own URI unless their id is ixvoria_live,
 * which gets the stream_url string as its URI.
 */
package it.ixvoria.radio

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/** Plays the station for MainActivity's MediaController, also while the activity is hidden. */
class PlaybackService : MediaSessionService() {

    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this).build()
        session = MediaSession.Builder(this, player).setCallback(object : MediaSession.Callback {
            // Controllers send the live item by its id alone: it plays the stream_url setting.
            override fun onAddMediaItems(
                mediaSession: MediaSession,
                controller: MediaSession.ControllerInfo,
                mediaItems: MutableList<MediaItem>,
            ): ListenableFuture<MutableList<MediaItem>> = Futures.immediateFuture(mediaItems.mapTo(mutableListOf()) {
                // Any other item passes through unchanged, so it plays only the URI it already
                // carries; the result is a new list and the input list is left as it was.
                if (it.mediaId == "ixvoria_live") it.buildUpon().setUri(getString(R.string.stream_url)).build() else it
            })
        }).build()
    }

    /**
     * Null before onCreate and after onDestroy, and a null session here rejects the controller.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        session?.run {
            // The service built the player, so it releases it too; releasing the session alone
            // leaves the player held.
            player.release()
            release()
        }
        session = null
        super.onDestroy()
    }
}
