// Stand-in for the community feed server (wss://demo-home.example/api), which can't be had here. A small WebSocket
// server on this machine (RFC 6455: the upgrade, unfragmented text frames, ping and close) at ws://<loopback>:PORT/api
// that keeps posts and votes and answers the launcher's requests from them: get_post_ids (all ids), get_post (the
// post, 404 if unknown), get_votes (the counts per option), vote (adds one). The launcher reaches it when its setting
// dralalio.launcher.key.STREAM_API_URL holds [FeedServer.url].
package example.demohome

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.Closeable
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections
import kotlin.concurrent.thread

class FeedServer : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val sockets = Collections.synchronizedList(ArrayList<Socket>())
    private val posts = LinkedHashMap<Int, JsonObject>()
    private val votes = HashMap<Int, LinkedHashMap<Int, Int>>()

    /** The request types received, in order (e.g. "get_post:3"), for checking what a client asked. */
    val received: MutableList<String> = Collections.synchronizedList(ArrayList())

    val url: String get() = "ws://${server.inetAddress.hostAddress}:${server.localPort}/api"

    init {
        thread(isDaemon = true, name = "FeedServer") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                sockets.add(socket)
                thread(isDaemon = true, name = "FeedServer connection") { serve(socket) }
            }
        }
    }

    /** Publishes [post], a Post in the feed's JSON (id, title, type, proOnly, timestamp, voteOptions...). */
    fun addPost(post: String) = synchronized(this) {
        val obj = Json.parseToJsonElement(post).jsonObject
        val id = obj.getValue("id").jsonPrimitive.int
        posts[id] = obj
        votes[id] = LinkedHashMap<Int, Int>().apply {
            (obj["voteOptions"] as? kotlinx.serialization.json.JsonArray)?.forEach { put(it.jsonObject.getValue("id").jsonPrimitive.int, 0) }
        }
    }

    /** Counts a vote, as a `vote` request does; false for an unknown post or option. */
    fun vote(postId: Int, optionId: Int): Boolean = synchronized(this) {
        val counts = votes[postId]?.takeIf { optionId in it } ?: return false
        counts[optionId] = counts.getValue(optionId) + 1
        true
    }

    /** Stops listening and drops every open connection without a close frame (a lost connection). */
    override fun close() {
        server.close()
        synchronized(sockets) { sockets.forEach { runCatching { it.close() } } }
    }

    private fun answer(text: String): String? = synchronized(this) {
        val request = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return null
        val type = request["type"]?.jsonPrimitive?.content ?: return null
        fun int(key: String) = request[key]?.jsonPrimitive?.int ?: 0
        received.add(if (type == "get_post_ids") type else "$type:${int(if (type == "vote") "postId" else "id")}")
        buildJsonObject {
            put("type", type)
            when (type) {
                "get_post_ids" -> {
                    put("status", 200)
                    put("data", buildJsonArray { posts.keys.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } })
                }
                "get_post" -> {
                    val post = posts[int("id")]
                    put("status", if (post == null) 404 else 200)
                    if (post != null) put("data", post)
                }
                "get_votes" -> {
                    val counts = votes[int("id")]
                    put("status", if (counts == null) 404 else 200)
                    put("id", int("id"))
                    put("voteData", buildJsonObject { counts?.forEach { (option, count) -> put(option.toString(), count) } })
                }
                "vote" -> put("status", if (vote(int("postId"), int("optionId"))) 200 else 404)
                else -> return null
            }
        }.toString()
    }

    private fun serve(socket: Socket) = try {
        socket.use {
            val input = DataInputStream(socket.getInputStream().buffered())
            val output = socket.getOutputStream()
            val head = generateSequence { readLine(input) }.takeWhile { it.isNotEmpty() }.toList()
            val key = head.firstOrNull { it.startsWith("Sec-WebSocket-Key:", ignoreCase = true) }?.substringAfter(':')?.trim()
            if (key == null || head.firstOrNull()?.startsWith("GET /api ") != true) {
                output.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
                return@use
            }
            val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
            output.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
                "Sec-WebSocket-Accept: $accept\r\n\r\n").toByteArray())
            output.flush()
            while (true) {
                val first = input.readUnsignedByte()
                val second = input.readUnsignedByte()
                var length = (second and 0x7f).toLong()
                if (length == 126L) length = input.readUnsignedShort().toLong() else if (length == 127L) length = input.readLong()
                val mask = ByteArray(4).also { if (second and 0x80 != 0) input.readFully(it) }
                val payload = ByteArray(length.toInt()).also { input.readFully(it) }
                for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
                when (first and 0x0f) {
                    0x1 -> answer(String(payload, Charsets.UTF_8))?.let { send(output, 0x1, it.toByteArray()) }
                        ?: run { send(output, 0x8, byteArrayOf(0x03, 0xeb.toByte())); return@use }
                    0x8 -> { send(output, 0x8, payload); return@use }
                    0x9 -> send(output, 0xa, payload)
                }
            }
        }
    } catch (e: IOException) {
        // the connection ended
    } finally {
        sockets.remove(socket)
    }

    private fun send(output: OutputStream, opcode: Int, payload: ByteArray) = synchronized(output) {
        output.write(0x80 or opcode)
        when {
            payload.size < 126 -> output.write(payload.size)
            payload.size < 65536 -> { output.write(126); output.write(payload.size shr 8); output.write(payload.size and 0xff) }
            else -> { output.write(127); for (shift in 56 downTo 0 step 8) output.write((payload.size.toLong() shr shift).toInt() and 0xff) }
        }
        output.write(payload)
        output.flush()
    }

    private fun readLine(input: DataInputStream): String? {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1) return if (line.isEmpty()) null else line.toString()
            if (c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }
}
