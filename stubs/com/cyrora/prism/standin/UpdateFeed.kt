package com.cyrora.prism.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the app updater's release feed (www.prism-updates.example): `GET /updates/prism.json`
 * lists one release, [version] with [apk]'s SHA-256 and size read when the feed is asked for, and
 * `GET /updates/<apk name>` serves the file itself. [base] is the address the feed writes into
 * the release URL. Register it for the path `/updates/`.
 */
class UpdateFeed(
    private val apk: File,
    private val version: String,
    private val base: String = "https://www.prism-updates.example",
) : HttpHandler {

    override fun handle(exchange: HttpExchange) {
        when (exchange.requestURI.path) {
            "/updates/prism.json" -> reply(exchange, 200, "application/json", feed().toString().toByteArray())
            "/updates/${apk.name}" -> reply(exchange, 200, "application/vnd.android.package-archive", apk.readBytes())
            else -> reply(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun feed(): JSONObject {
        val bytes = apk.readBytes()
        val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        val release = JSONObject()
            .put("version", version)
            .put("url", "$base/updates/${apk.name}")
            .put("sha256", sha)
            .put("size", bytes.size)
            .put("date", "2025-01-01")
            .put("notes", JSONArray().put("Stand-in release $version"))
        return JSONObject().put("releases", JSONArray().put(release))
    }

    private fun reply(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
