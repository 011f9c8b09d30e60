/*
 * Stand-in server part: the app updater's release feed (www.prism-updates.example), from
 * stubs/standin-data/updates: release.tsv names the release and its APK file beside it.
 */
package com.cyrora.prism.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/**
 * `/updates/prism.json` lists the releases of release.tsv, each with the SHA-256 and size of its
 * file as it is when the feed is read, at `https://www.prism-updates.example/updates/<file>`;
 * `/updates/<file>` serves the file.
 */
class UpdatePart(data: Path) : HttpHandler {
    private val dir = data.resolve("updates")

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val file = dir.resolve(path.removePrefix("/updates/")).normalize()
        when {
            path == "/updates/prism.json" -> reply(exchange, 200, "application/json", feed().toString().toByteArray())
            path.endsWith(".apk") && file.startsWith(dir) && Files.isRegularFile(file) ->
                reply(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file))
            else -> reply(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun feed(): JSONObject {
        val releases = JSONArray()
        StandInServer.tsv(dir.resolve("release.tsv"), "").forEach { r ->
            val bytes = Files.readAllBytes(dir.resolve(r.getValue("file")))
            val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
            releases.put(JSONObject()
                .put("version", r.getValue("version"))
                .put("url", "https://www.prism-updates.example/updates/${r.getValue("file")}")
                .put("sha256", sha)
                .put("size", bytes.size)
                .put("date", r.getValue("date"))
                .put("notes", JSONArray(r.getValue("notes").split(" | "))))
        }
        return JSONObject().put("releases", releases)
    }

    private fun reply(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
