/*
 * Plays one live stream through a MediaController that connects to PlaybackService asynchronously
 * in onStart and is released in onStop, so playback actions and UI refreshes first read the
 * controller and do little while it is absent. Player events flow through controllerListener into
 * updateUi, which sets the icon, status text, title and live indicators from the controller's
 * state plus a local error flag. setLive animates the badge dot and the equalizer only while audio
 * is actually playing. The other buttons launch external intents and quietly ignore the case where
 * no app can handle them.
 */
package it.ixvoria.radio

import android.Manifest
import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture

/**
 * Minimal player UI: main play button, now-playing title, LIVE badge and an
 * animated equalizer. The MediaController is scoped to the visible lifetime
 * (onStart/onStop).
 */
class MainActivity : ComponentActivity() {

    private lateinit var playButton: FrameLayout
    private lateinit var playIcon: ImageView
    private lateinit var statusText: TextView
    private lateinit var nowPlayingText: TextView
    private lateinit var badge: LinearLayout
    private lateinit var badgeText: TextView
    private lateinit var liveDot: View
    private lateinit var equalizer: EqualizerView
    private var dotAnimator: ObjectAnimator? = null

    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * Yields null until the connection future completes without cancellation, and also when get()
     * throws because the connection failed, so callers never block or see the exception.
     */
    private val controller: MediaController?
        get() = controllerFuture?.takeIf { it.isDone && !it.isCancelled }
            ?.runCatching { get() }?.getOrNull()
    /**
     * Set by a player error and cleared only when playback starts or play is pressed again,
     * letting updateUi tell a stalled error apart from plain buffering.
     */
    private var lastError = false

    /**
     * Registered as a field because launchers must be created before the activity starts; the
     * grant result is not acted on.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    private val controllerListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            lastError = true
        }

        override fun onEvents(player: Player, events: Player.Events) {
            if (events.contains(Player.EVENT_PLAYER_ERROR)) lastError = true
            // Clear the error flag only when playback actually resumes.
            if (events.contains(Player.EVENT_IS_PLAYING_CHANGED) && player.isPlaying) lastError = false
            // Runs for every batch of events, so the UI follows each playback state change.
            updateUi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        playButton = findViewById(R.id.playButton)
        playIcon = findViewById(R.id.playIcon)
        statusText = findViewById(R.id.status)
        nowPlayingText = findViewById(R.id.nowPlaying)
        badge = findViewById(R.id.badge)
        badgeText = findViewById(R.id.badgeText)
        liveDot = findViewById(R.id.liveDot)
        equalizer = findViewById(R.id.equalizer)

        playButton.setOnClickListener { togglePlayback() }
        playButton.isEnabled = false // enabled once a controller connects in onStart
        findViewById<View>(R.id.chipSchedule).setOnClickListener {
            open("https://www.station.example/#palinsesto")
        }
        findViewById<View>(R.id.chipSite).setOnClickListener { open("https://www.station.example/") }
        findViewById<View>(R.id.contactWhatsapp).setOnClickListener {
            open("https://wa.me/15550100000")
        }
        findViewById<View>(R.id.contactEmail).setOnClickListener { sendEmail() }
        findViewById<View>(R.id.chipInstagram).setOnClickListener {
            open("https://www.instagram.com/station.example.radio")
        }
        findViewById<View>(R.id.chipFacebook).setOnClickListener {
            open("https://www.facebook.com/station.example.radio")
        }

        // The runtime notification permission exists only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onStart() {
        super.onStart()
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        // Runs on the main thread once connection completes; if it failed the controller is null
        // and the button stays disabled.
        future.addListener({
            val c = controller ?: return@addListener
            c.addListener(controllerListener)
            playButton.isEnabled = true
            updateUi()
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onStop() {
        // The listener is removed before release so no further events drive these views, and
        // clearing the future makes the controller getter return null until the next onStart.
        controller?.removeListener(controllerListener)
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        playButton.isEnabled = false
        setLive(false) // park the visualizer while backgrounded
        super.onStop()
    }

    private fun togglePlayback() {
        val c = controller ?: return
        // playWhenReady decides rather than isPlaying, so pressing during buffering or after an
        // error still pauses.
        if (c.playWhenReady) {
            c.pause()
        } else {
            lastError = false
            // A bare item carrying only the media id is set only when the playlist is empty,
            // keeping any existing item; prepare is needed to leave the idle or error state before
            // play.
            if (c.mediaItemCount == 0) {
                c.setMediaItem(MediaItem.Builder().setMediaId("ixvoria_live").build())
            }
            c.prepare()
            c.play()
        }
        // Light scale feedback on the main button.
        playButton.animate().scaleX(0.92f).scaleY(0.92f).setDuration(80)
            .withEndAction { playButton.animate().scaleX(1f).scaleY(1f).setDuration(120).start() }
            .start()
        updateUi()
    }

    private fun updateUi() {
        val c = controller ?: run {
            statusText.setText(R.string.status_connecting_service)
            return
        }
        val wantsToPlay = c.playWhenReady

        playIcon.setImageResource(if (wantsToPlay) R.drawable.ic_stop else R.drawable.ic_play)
        playButton.contentDescription = getString(if (wantsToPlay) R.string.stop else R.string.play)

        statusText.setText(
            when {
                c.isPlaying -> R.string.status_playing
                wantsToPlay && lastError -> R.string.status_error
                wantsToPlay -> R.string.status_buffering
                else -> R.string.status_idle
            }
        )
        nowPlayingText.text = currentTitle(c.mediaMetadata)
        setLive(c.isPlaying)
    }

    /** Drives the LIVE badge + equalizer by actual playback, not the button. */
    private fun setLive(live: Boolean) {
        equalizer.setActive(live)
        badge.setBackgroundResource(if (live) R.drawable.badge_live_bg else R.drawable.badge_off_bg)
        badgeText.setText(if (live) R.string.badge_live else R.string.badge_off)

        if (live) {
            // Repeated updates while playing reuse the running animator instead of stacking new
            // ones.
            if (dotAnimator == null) {
                dotAnimator = ObjectAnimator.ofFloat(liveDot, View.ALPHA, 1f, 0.2f).apply {
                    duration = 700
                    repeatMode = ObjectAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                    start()
                }
            }
        } else {
            dotAnimator?.cancel()
            dotAnimator = null
            // Cancelling leaves alpha wherever the pulse stopped, so it is reset to a fixed dim
            // value.
            liveDot.alpha = 0.5f
        }
    }

    private fun currentTitle(md: MediaMetadata): CharSequence =
        md.title?.toString()?.trim().takeUnless { it.isNullOrEmpty() } ?: "Radio Station"

    private fun sendEmail() {
        // SENDTO with a mailto URI matches only apps that handle mailto, and the subject arrives
        // prefilled.
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse("mailto:info@station.example")
        ).putExtra(Intent.EXTRA_SUBJECT, "Messaggio dall'app Radio Station")

        try {
            startActivity(intent)
        } catch (_: android.content.ActivityNotFoundException) {
            // no email app installed
        }
    }

    private fun open(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: android.content.ActivityNotFoundException) {
            // No browser app available; ignore
        }
    }
}
