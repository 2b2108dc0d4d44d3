/*
 * Replaces AudioTrack's native side so the player sees a track that drains at its sample rate on
 * Robolectric's clock. Writes are accepted only up to the free room in the buffer. The playback
 * head advances with elapsed uptime while playing but never past what was written. flush resets
 * both counts.
 */
package it.ixvoria.radio

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer

/** The device's part: a track that plays at its sample rate on Robolectric's clock and takes what its buffer holds. */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var written = 0L
    private var played = 0L
    private var clock = SystemClock.uptimeMillis()

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        // For example, at 8000 Hz, 100 ms of uptime adds 800 frames, capped at written. Time spent
        // paused or stopped still moves the clock on, so it is never played later.
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) played = minOf(written, played + (now - clock) * track.sampleRate / 1000)
        clock = now
        return played.toInt()
    }

    private fun take(bytes: Int): Int {
        // Free room is the buffer size in frames less the frames still queued (written minus
        // played); reading playbackHeadPosition advances the head first. A partial frame at the
        // end of the bytes is not taken.
        val frames = minOf(bytes / track.format.frameSizeInBytes.toLong(), track.bufferSizeInFrames - written + playbackHeadPosition)
        written += frames
        // Returns the bytes accepted, always a whole number of frames, and 0 when the buffer is
        // full.
        return frames.toInt() * track.format.frameSizeInBytes
    }

    @Implementation
    override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, blocking: Boolean) = take(size)

    @Implementation
    override fun native_write_native_bytes(data: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean) = take(size)

    @Implementation
    override fun flush() {
        // After a flush, the reported head counts only the frames written since.
        written = 0
        played = 0
    }
}
