// Stand-in for the station's stream server: on 127.0.0.1 it sends an endless live stream of silent
// 16-bit PCM in WAV at a live source's pace, with the title on air as ICY metadata when asked for.
package stubs

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

class StreamServer(port: Int, @Volatile var title: String?) : AutoCloseable {
    private val server = ServerSocket(port, 0, InetAddress.getLoopbackAddress())

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) runCatching { server.accept() }.onSuccess { thread(isDaemon = true) { runCatching { it.use(::serve) } } }
        }
    }

    override fun close() = server.close()

    private fun serve(client: Socket) {
        val icy = client.getInputStream().bufferedReader().lineSequence().takeWhile { it.isNotEmpty() }
            .any { it.equals("Icy-MetaData: 1", ignoreCase = true) }
        val out = client.getOutputStream()
        out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\n${if (icy) "icy-metaint: $CHUNK\r\n" else ""}\r\n".toByteArray())
        // Mono at RATE Hz; the RIFF and data sizes 0xFFFFFFFF tell a stream with no end.
        var audio = ByteBuffer.allocate(CHUNK).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(-1)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(-1).array()
        var onAir = ""
        val start = System.currentTimeMillis()
        for (sent in generateSequence(1) { it + 1 }) {
            out.write(audio)
            audio = ByteArray(CHUNK)
            if (icy) {
                val text = title.orEmpty().takeIf { it != onAir }?.also { onAir = it }?.let { "StreamTitle='$it';".toByteArray() }
                val blocks = ((text?.size ?: 0) + 15) / 16
                out.write(byteArrayOf(blocks.toByte()) + (text ?: ByteArray(0)).copyOf(blocks * 16))
            }
            Thread.sleep(maxOf(0, start + sent * CHUNK * 500L / RATE - System.currentTimeMillis()))
        }
    }

    private companion object {
        const val RATE = 8000
        const val CHUNK = 1600 // bytes between two metadata blocks, 0.1 s of audio
    }
}
