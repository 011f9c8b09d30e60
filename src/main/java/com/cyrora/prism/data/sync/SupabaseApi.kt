/*
 * Talks to Supabase auth and PostgREST endpoints and keeps the signed-in session both in memory
 * and in SessionStore. The sign-up, sign-in and refresh calls go out without a user token, and
 * their JSON reply goes to adopt, which builds the SyncSession and saves it. The data calls go
 * through call or callArray to send, which asks token() for a bearer, so any request may first
 * refresh the session. Every non-2xx reply becomes a SyncHttpException, and its message is
 * rewritten by errorMessage where the text is recognised.
 */
package com.cyrora.prism.data.sync

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Minimal Supabase Auth + PostgREST client over OkHttp. Every request goes
 * through `send()`, which adds the publishable key and, for authenticated
 * calls, a fresh access token. Not-signed-in is reported as 401.
 */
class SupabaseApi(private val http: OkHttpClient, private val store: SessionStore) {

    private val json = "application/json".toMediaType()
    private val refreshLock = Mutex()

    /**
     * Restored from the store at construction. It is volatile because adopt, signOut and token()
     * write it and other threads read it.
     */
    @Volatile var session: SyncSession? = store.load()
        private set

    // --- Auth ---------------------------------------------------------------

    /** Creates the account. Null when the response carries no session. */
    suspend fun signUp(email: String, password: String): SyncSession? {
        val body = JSONObject().put("email", email.trim()).put("password", password)
        val res = call(Request.Builder()
            .url("${SyncConfig.URL}/auth/v1/signup")
            .post(body.toString().toRequestBody(json)), auth = false)
        // When the reply has no access_token, nothing is stored and the session is left as it was.
        return if (res.has("access_token")) adopt(res) else null
    }

    suspend fun signIn(email: String, password: String): SyncSession {
        val body = JSONObject().put("email", email.trim()).put("password", password)
        val res = call(Request.Builder()
            .url("${SyncConfig.URL}/auth/v1/token?grant_type=password")
            .post(body.toString().toRequestBody(json)), auth = false)
        return adopt(res)
    }

    suspend fun signOut() {
        // The logout request is authenticated, so token() may refresh first. runCatching swallows
        // that failure as well as any HTTP or network error.
        if (session != null) runCatching {
            call(Request.Builder().url("${SyncConfig.URL}/auth/v1/logout?scope=local")
                .post("{}".toRequestBody(json)))
            // Server-side logout is best effort; local sign-out always proceeds.
        }
        session = null
        store.save(null)
    }

    private fun adopt(res: JSONObject): SyncSession {
        val user = res.getJSONObject("user")
        val s = SyncSession(
            accessToken = res.getString("access_token"),
            refreshToken = res.getString("refresh_token"),
            // Defaults to an hour when the server omits expires_in.
            expiresAt = System.currentTimeMillis() + res.optLong("expires_in", 3600L) * 1000,
            userId = user.getString("id"),
            email = user.optString("email"),
        )
        session = s
        store.save(s)
        return s
    }

    /** A fresh access token, refreshing when within a minute of expiry (Mutex single-flights). */
    private suspend fun token(): String = refreshLock.withLock {
        val s = session ?: throw SyncHttpException(401, "Not signed in")
        // With 45 s left, 45,000 is not over 60,000, so the session refreshes. Exactly 60 s left
        // also refreshes. A caller that waited on the lock during a refresh finds the new expiry
        // here and returns at once.
        if (s.expiresAt - System.currentTimeMillis() > 60_000) return@withLock s.accessToken
        try {
            val body = JSONObject().put("refresh_token", s.refreshToken)
            // auth = false keeps send from calling token() again. The Mutex is not reentrant, so
            // that nested call would never get the lock.
            val res = call(Request.Builder()
                .url("${SyncConfig.URL}/auth/v1/token?grant_type=refresh_token")
                .post(body.toString().toRequestBody(json)), auth = false)
            adopt(res).accessToken
        } catch (e: SyncHttpException) {
            // Any 4xx means the refresh token was refused, so the session is dropped and callers
            // get a 401. A 5xx is rethrown with the session kept, so a later call can retry.
            // Network errors are not SyncHttpException and pass through unchanged.
            if (e.code in 400 until 500) { session = null; store.save(null)
                throw SyncHttpException(401, "Signed out: please sign in again") }
            throw e
        }
    }

    // --- Data ----------------------------------------------------------------

    /** Calls an RPC with named params. */
    suspend fun rpc(name: String, args: JSONObject) {
        call(Request.Builder().url("${SyncConfig.URL}/rest/v1/rpc/$name")
            .post(args.toString().toRequestBody(json)))
    }

    /**
     * A window of rows strictly after [since] by server_at, oldest first.
     */
    suspend fun changedSince(table: String, since: String?,
                             limit: Int = 1000): JSONArray {
        // A null since adds no filter, so reading starts at the oldest row. The value is
        // URL-encoded so characters such as + and : survive the query string.
        val filter = since?.let { "&server_at=gt.${URLEncoder.encode(it, "UTF-8")}" }.orEmpty()
        val url = "${SyncConfig.URL}/rest/v1/$table?select=*$filter" +
            "&order=server_at.asc&limit=$limit"
        return callArray(Request.Builder().url(url).get())
    }

    /** The first row of [table], or null when it has none. */
    suspend fun single(table: String): JSONObject? {
        val arr = callArray(
            Request.Builder().url("${SyncConfig.URL}/rest/v1/$table?select=*&limit=1").get(),
        )
        return if (arr.length() > 0) arr.getJSONObject(0) else null
    }

    private suspend fun call(builder: Request.Builder, auth: Boolean = true): JSONObject {
        val body = send(builder, auth)
        // A successful reply with an empty body reads as an empty object instead of failing to
        // parse.
        return if (body.isBlank()) JSONObject() else JSONObject(body)
    }

    private suspend fun callArray(builder: Request.Builder): JSONArray =
        JSONArray(send(builder, true).ifBlank { "[]" })

    private suspend fun send(builder: Request.Builder, auth: Boolean): String {
        // Unauthenticated calls send the publishable key as the bearer as well.
        val bearer = if (auth) token() else SyncConfig.KEY
        val req = builder
            .header("apikey", SyncConfig.KEY)
            .header("Authorization", "Bearer $bearer")
            .build()
        // execute() blocks, so it runs on the IO dispatcher. use closes the response on both the
        // success and the error path.
        return withContext(Dispatchers.IO) {
            http.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                // When errorMessage returns null, the text falls back to the generic message with
                // the status code.
                if (!resp.isSuccessful) throw SyncHttpException(resp.code, errorMessage(text)
                    ?: "Sync failed (${resp.code})")
                text
            }
        }
    }

    /** The server's error message, translated to plain English where known. */
    private fun errorMessage(text: String): String? = runCatching {
        // A body that is not JSON makes runCatching return null.
        val o = JSONObject(text)
        // The fields are tried in order: msg, then error_description, then message, and the first
        // non-blank one wins.
        val msg = o.optString("msg").ifBlank { o.optString("error_description") }
            .ifBlank { o.optString("message") }
        when {
            // Matching ignores case, because true is passed as ignoreCase.
            msg.contains("Invalid login credentials", true) -> "Wrong email or password"
            msg.contains("already registered", true) ->
                "That email already has an account: sign in instead"
            msg.contains("Email not confirmed", true) ->
                "Confirm your email first (check your inbox), then sign in"
            msg.contains("Signups not allowed", true) ->
                "New accounts are switched off for this Prism"
            // Password-rule messages from the server are passed through unchanged.
            msg.contains("Password should be", true) -> msg
            else -> msg.ifBlank { null }
        }
    }.getOrNull()
}
