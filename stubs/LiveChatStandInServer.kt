/*
 * Stand-in for the live-chat server, which can't be had here: a small HTTP server on this machine
 * for the tests and the start. It serves one app key and access key, given when it starts, makes
 * an android channel for them, keeps the debug-info records it is sent, and, as a plain sign-in
 * stand-in, accepts a well-formed JWT (three base64url parts, the middle one a JSON object).
 */
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class LiveChatStandInServer(private val appKey: String, private val accessKey: String) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val channel = "android-" + UUID.randomUUID()

    /** The debug-info records received, in order. */
    val debugInfo = CopyOnWriteArrayList<JsonObject>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        handle("/android-channel", 1001, "The app key or access key is not valid") { request ->
            if (request.text("app_key") == appKey && request.text("access_key") == accessKey) {
                JsonObject().apply { addProperty("channel", channel) }
            } else {
                null
            }
        }
        handle("/debug-info", 1002, "The debug info is not a JSON object") { request -> request.also { debugInfo.add(it) } }
        handle("/jwt/authenticate", 1003, "The JWT is not valid") { request ->
            val parts = request.text("token")?.split('.').orEmpty()
            val payload = runCatching {
                JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1])))
            }.getOrNull()
            if (parts.size == 3 && payload?.isJsonObject == true) JsonObject() else null
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun JsonObject.text(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    /** [answer] gives the reply to a request, or null to refuse it with [code] and [message]. */
    private fun handle(path: String, code: Int, message: String, answer: (JsonObject) -> JsonObject?) {
        server.createContext(path) { exchange: HttpExchange ->
            val request = exchange.requestBody.reader().use { JsonParser.parseReader(it) }
            val reply = (request as? JsonObject)?.let(answer)
            val body = reply ?: JsonObject().apply {
                addProperty("code", code)
                addProperty("message", message)
            }
            val bytes = body.toString().toByteArray()
            exchange.sendResponseHeaders(if (reply != null) 200 else 400, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}
