/*
 * Stand-in server part: the sync server (sync.example, a Supabase project). Accounts and their
 * rows live in memory while the server runs.
 */
package com.cyrora.prism.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.net.URLDecoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The GoTrue auth calls and the PostgREST tables and RPCs that SupabaseApi uses. Sign-in is plain:
 * any address and password get a token, and the address names the account, so two devices signed
 * in with it share one set of rows. Pushed rows are kept per account, the newest `updated_at`
 * wins, and each write gets a rising `server_at` that pulls page through.
 */
class SyncPart : HttpHandler {
    private class Account(val email: String) {
        val rows = HashMap<String, LinkedHashMap<String, JSONObject>>()   // table -> key -> row
        val single = HashMap<String, JSONObject>()                        // settings, queue, now_playing
    }

    private val accounts = HashMap<String, Account>()   // user id -> account
    private val tokens = HashMap<String, String>()      // access or refresh token -> user id
    private var serverAt = 0L

    override fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val (code, reply) = synchronized(this) {
            runCatching { route(exchange, body) }.getOrElse { e -> 400 to JSONObject().put("message", e.message) }
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { out -> out.write(bytes) }
    }

    private fun route(exchange: HttpExchange, body: String): Pair<Int, Any> {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        if (path == "/auth/v1/signup" || path == "/auth/v1/token") {
            val args = JSONObject(body.ifBlank { "{}" })
            val userId = if (query["grant_type"] == "refresh_token") {
                tokens.remove(args.optString("refresh_token"))
                    ?: return 400 to JSONObject().put("error_description", "Invalid Refresh Token")
            } else {
                val email = args.optString("email").trim().lowercase()
                if (email.isBlank()) return 400 to JSONObject().put("msg", "Missing email")
                accounts.entries.firstOrNull { a -> a.value.email == email }?.key
                    ?: UUID.nameUUIDFromBytes(email.toByteArray()).toString().also { id -> accounts[id] = Account(email) }
            }
            return 200 to session(userId)
        }
        val account = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { t -> tokens[t] }?.let { id -> accounts[id] }
            ?: return 401 to JSONObject().put("message", "JWT expired")
        return when {
            path == "/auth/v1/logout" -> 204 to ""
            path.startsWith("/rest/v1/rpc/") -> 200 to rpc(account, path.removePrefix("/rest/v1/rpc/"), JSONObject(body))
            path.startsWith("/rest/v1/") -> 200 to select(account, path.removePrefix("/rest/v1/"), query)
            else -> 404 to JSONObject().put("message", "Not found")
        }
    }

    private fun session(userId: String): JSONObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        tokens[access] = userId
        tokens[refresh] = userId
        return JSONObject()
            .put("access_token", access)
            .put("refresh_token", refresh)
            .put("expires_in", 3600)
            .put("user", JSONObject().put("id", userId).put("email", accounts.getValue(userId).email))
    }

    /** `GET /rest/v1/<table>?select=*[&server_at=gt.<cursor>]&order=server_at.asc&limit=<n>`. */
    private fun select(account: Account, table: String, query: Map<String, String>): JSONArray {
        account.single[table]?.let { return JSONArray().put(it) }
        val after = query["server_at"]?.removePrefix("gt.")?.toLong() ?: 0L
        val limit = query["limit"]?.toInt() ?: Int.MAX_VALUE
        val rows = account.rows[table].orEmpty().values
            .filter { it.getString("server_at").toLong() > after }
            .sortedBy { it.getString("server_at").toLong() }
            .take(limit)
        return JSONArray(rows)
    }

    private fun rpc(account: Account, name: String, args: JSONObject): String {
        when (name) {
            "push_settings" -> putSingle(account, "settings", JSONObject()
                .put("data", args.getJSONObject("p_data")).put("updated_at", args.getLong("p_changed_at")))
            "push_queue" -> putSingle(account, "queue", JSONObject()
                .put("episode_ids", args.getJSONArray("p_ids")).put("updated_at", args.getLong("p_changed_at")))
            "push_now_playing" -> putSingle(account, "now_playing", JSONObject()
                .put("episode_id", args.getString("p_episode"))
                .put("position_sec", args.getInt("p_position_sec"))
                .put("playing", args.optBoolean("p_playing"))
                .put("device", args.getString("p_device"))
                .put("updated_at", args.getLong("p_changed_at")))
            "push_folders" -> putRows(account, "folders", "folder_id", args.getJSONArray("p_rows"))
            "push_shows" -> putRows(account, "shows", "show_id", args.getJSONArray("p_rows"))
            "push_episode_states" -> putRows(account, "episode_states", "episode_id", args.getJSONArray("p_rows"))
            else -> error("Unknown function $name")
        }
        return ""
    }

    private fun putSingle(account: Account, table: String, row: JSONObject) {
        val old = account.single[table]
        if (old == null || row.getLong("updated_at") > old.getLong("updated_at")) account.single[table] = row
    }

    private fun putRows(account: Account, table: String, key: String, rows: JSONArray) {
        val stored = account.rows.getOrPut(table) { LinkedHashMap() }
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            val old = stored[row.getString(key)]
            if (old != null && old.getLong("updated_at") >= row.getLong("updated_at")) continue
            stored[row.getString(key)] = row.put("server_at", (++serverAt).toString())
        }
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&')
        .filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}
