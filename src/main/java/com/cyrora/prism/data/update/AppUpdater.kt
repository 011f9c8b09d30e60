/*
 * Checks a JSON release feed for a build newer than the installed one. On request, it downloads
 * that build, checks its SHA-256 and signing certificates, and streams it into a PackageInstaller
 * session. All progress goes through one StateFlow of State. check() fills available, checking,
 * lastCheckedAt and checkError. install() moves step through Downloading and Installing, ending in
 * Failed or, through onInstallResult, back to Idle. The waiting offer and the last successful
 * check time are kept in the "updates" SharedPreferences, so a cold start restores them through
 * stored(). Feed entries enter through decode() and are saved through encode(), while the separate
 * prompt flag only decides whether the offer is shown unasked.
 */
package com.cyrora.prism.data.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sideloaded update plumbing: read the release feed, and on request
 * download, verify against the feed's SHA-256 and hand the file to the
 * system installer.
 */
@Singleton
class AppUpdater @Inject constructor(
    @ApplicationContext private val context: Context,
    private val http: OkHttpClient,
) {
    /**
     * One feed entry that decode() accepted. versionCode is compared with the installed long
     * version code, and sha256 is compared case-insensitively in verify(). sizeBytes is only the
     * fallback total for download progress when the response gives no length.
     */
    data class Release(
        val version: String,
        val versionCode: Int,
        val url: String,
        val sha256: String,
        val sizeBytes: Long,
        val date: String,
        val notes: List<String>
    )

    /**
     * Install-side progress, separate from checking. install() refuses to start while Downloading
     * or Installing, and Failed stays until resetStep() or a new install.
     */
    sealed interface Step {
        data object Idle : Step
        /**
         * progress is a fraction from 0 to 1, not a percentage.
         */
        data class Downloading(val progress: Float) : Step
        data object Installing : Step
        data class Failed(val message: String) : Step
    }

    /**
     * lastCheckedAt is epoch milliseconds, with 0 meaning never checked. checkError reflects only
     * the latest check, while available survives a failed check.
     */
    data class State(
        val available: Release? = null,
        val checking: Boolean = false,
        val lastCheckedAt: Long = 0,
        val checkError: String? = null,
        val step: Step = Step.Idle,
    )

    /**
     * Holds K_AVAILABLE, the encoded Release JSON, and K_CHECKED, the time of the last successful
     * check.
     */
    private val prefs = context.getSharedPreferences("updates", Context.MODE_PRIVATE)

    /**
     * Seeded from preferences at construction, so observers see the last known offer before any
     * network call. prefs must be declared above this line because stored() reads it.
     */
    private val _state = MutableStateFlow(State(available = stored(), lastCheckedAt = prefs.getLong(K_CHECKED, 0)))
    val state = _state.asStateFlow()

    /** Installed versionName. */
    val installedVersion: String = runCatching {
        /**
         * versionName can be null; the "?" fallback then shows up in the User-Agent and the logs.
         */
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull() ?: "?"

    /**
     * Compared against each feed versionCode. If the lookup fails it is 0, so any positive feed
     * code counts as newer.
     */
    private val installedCode: Long = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
    }.getOrNull() ?: 0

    // state.available is the source of truth; this is just the
    // auto-offer's show/dismiss flag.
    private val _prompt = MutableStateFlow(false)
    /** True when the update sheet should be up without anyone asking. */
    val prompt = _prompt.asStateFlow()

    /**
     * Raises the auto-offer only when a release is waiting; with nothing available, prompt stays
     * false.
     */
    fun showPrompt() {
        if (_state.value.available != null) _prompt.value = true
    }

    fun hidePrompt() {
        _prompt.value = false
    }

    /** App came to the foreground: check for updates when the last check
     *  is older than the interval, then offer if one is waiting. */
    suspend fun onAppOpen(hours: Int) {
        // With hours = 6 the threshold is 21,600,000 ms, so a check runs only if the last
        // successful one is older than that. Zero or negative hours disables automatic checks but
        // still re-offers a stored release. The Long literal keeps the multiplication from
        // overflowing Int.
        if (hours > 0 &&
            System.currentTimeMillis() - _state.value.lastCheckedAt > hours * 3_600_000L
        ) {
            check()
        }
        showPrompt()
    }

    /**
     * Fetch the feed and keep the newest release this install hasn't
     * caught up with (the feed is sorted best first).
     */
    suspend fun check(): Release? {
        _state.update { it.copy(checking = true) }
        // HTTP, network and JSON errors from fetch() are captured here rather than thrown, so a
        // failed check returns null to the caller.
        val result = runCatching { fetch() }
        val now = System.currentTimeMillis()
        // fetch() sorts by descending versionCode, so the first code above the installed one is
        // the newest. For example, installed 10203 and feed codes 10300, 10205, 10201 give 10300.
        val newer = result.getOrNull()?.firstOrNull { it.versionCode > installedCode }
        result.exceptionOrNull()?.let { error ->
            Log.w(TAG, "Update check failed", error)
        }
        // Only a successful fetch touches storage. Writing null removes the key, so an up-to-date
        // result clears a stale offer.
        if (result.isSuccess) {
            // Persist so a cold start knows what's waiting.
            prefs.edit()
                .putLong(K_CHECKED, now)
                .putString(K_AVAILABLE, newer?.let(::encode))
                .apply()
        }
        // On failure the previous offer and lastCheckedAt are kept, so onAppOpen's throttle lets
        // the next open try again.
        _state.update {
            it.copy(
                available = if (result.isSuccess) newer else it.available,
                checking = false,
                lastCheckedAt = if (result.isSuccess) now else it.lastCheckedAt,
                checkError = if (result.isFailure) "Couldn't reach prism-updates.example" else null
            )
        }
        Log.i(TAG, "Checked: ${newer?.version ?: "up to date"} (installed $installedVersion)")
        return newer
    }

    /**
     * The blocking OkHttp execute() runs on the IO dispatcher.
     */
    private suspend fun fetch(): List<Release> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(feedUrl())
            .header("User-Agent", "Prism/$installedVersion (updater)")
            .build()
        // use closes the response even when the status check or JSON parsing throws.
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val root = JSONObject(response.body?.string() ?: "")
            // A valid object without "releases" counts as a successful check that found nothing.
            val list = root.optJSONArray("releases") ?: return@withContext emptyList()
            buildList {
                for (index in 0 until list.length()) {
                    // Entries that decode() rejects are dropped one by one instead of failing the
                    // whole feed.
                    decode(list.getJSONObject(index))?.let(::add)
                }
            }.sortedByDescending { it.versionCode }
        }
    }

    /**
     * A non-blank file at filesDir/update-feed-override replaces the
     * feed URL.
     */
    private val override: String?
        get() = File(context.filesDir, "update-feed-override")
            .takeIf { it.exists() }?.readText()?.trim()?.takeIf { it.isNotBlank() }

    /**
     * The override file is read again on every call, so creating or deleting it affects the next
     * check without a restart.
     */
    private fun feedUrl(): String = override ?: FEED

    /** Whether the system will let us start an install. */
    fun canInstall(): Boolean = context.packageManager.canRequestPackageInstalls()

    /** Settings page where that permission gets switched on. */
    fun installPermissionIntent(): Intent =
        Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Download, verify, hand to the installer. Progress and failure
     *  surface through [state]; success has no call of its own,
     *  Android's confirmation sheet is the UI. */
    suspend fun install(release: Release) {
        // Blocks a second concurrent install; Idle and Failed both allow a fresh start.
        if (_state.value.step is Step.Downloading || _state.value.step is Step.Installing) return
        _state.update { it.copy(step = Step.Downloading(0f)) }
        try {
            val apk = download(release)
            // Verification runs before Installing is published, so a bad file ends in Failed
            // without reaching the installer.
            verify(apk, release)
            _state.update { it.copy(step = Step.Installing) }
            // Returns once the session is committed; step stays Installing until onInstallResult
            // changes it.
            commit(apk)
        } catch (error: CancellationException) {
            _state.update { it.copy(step = Step.Idle) }
            throw error
        } catch (error: Exception) {
            Log.w(TAG, "Update failed", error)
            // download() and verify() throw messages worded for the user, so they go straight into
            // Failed.
            _state.update { it.copy(step = Step.Failed(error.message ?: "The update didn't download")) }
        }
    }

    /** Back to idle, e.g. after a failed step. */
    fun resetStep() {
        _state.update { it.copy(step = Step.Idle) }
    }

    private suspend fun download(release: Release): File = withContext(Dispatchers.IO) {
        // Emptying the directory first leaves only the APK being downloaded in the cache.
        val directory = File(context.cacheDir, "updates").apply {
            mkdirs()
            // Drop earlier downloads
            listFiles()?.forEach { it.delete() }
        }
        val apk = File(directory, "prism-${release.version}.apk")
        val request = Request.Builder()
            .url(release.url)
            .header("User-Agent", "Prism/$installedVersion (updater)")
            .build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Download failed (HTTP ${response.code})")
            val body = response.body ?: throw IOException("Empty download")
            // contentLength() is -1 when unknown, so the feed's size is used instead. If that is
            // also 0, progress stays at 0 until the file is done.
            val total = body.contentLength().takeIf { it > 0 } ?: release.sizeBytes
            body.byteStream().use { input ->
                FileOutputStream(apk).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var written = 0L
                    var reported = 0f
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        written += read
                        // For example, 3,000,000 of 20,000,000 bytes gives 0.15. The clamp covers
                        // a server that sends more than the expected total.
                        val progress = if (total > 0) (written.toFloat() / total).coerceIn(0f, 1f) else 0f
                        // Emits only after at least a 1% gain, which caps state updates at about
                        // 100 however many 64 KiB reads there are.
                        if (progress - reported >= 0.01f) {
                            reported = progress
                            _state.update { it.copy(step = Step.Downloading(progress)) }
                        }
                    }
                }
            }
        }
        apk
    }

    /**
     * The bytes must hash to what the feed said AND be this app, signed
     * with the same key as this install.
     */
    private suspend fun verify(apk: File, release: Release) = withContext(Dispatchers.IO) {
        val digest = MessageDigest.getInstance("SHA-256")
        apk.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Two lowercase hex digits per byte, giving 64 characters for SHA-256, the length decode()
        // demands.
        val hash = digest.digest().joinToString("") { "%02x".format(it) }
        // The hash is compared before the archive is parsed.
        if (!hash.equals(release.sha256, ignoreCase = true)) {
            throw IOException("The download was damaged. Try again.")
        }
        val packageManager = context.packageManager
        // GET_SIGNING_CERTIFICATES fills signingInfo, which signers() reads for both the archive
        // and the installed app.
        val candidate = packageManager.getPackageArchiveInfo(apk.path, android.content.pm.PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong()))
            ?: throw IOException("That file isn't an app")
        // An archive for any other package is refused even if its hash matched.
        if (candidate.packageName != context.packageName) {
            throw IOException("That file isn't Prism")
        }
        val installed = packageManager.getPackageInfo(
            context.packageName,
            android.content.pm.PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
        )
        // Comparing sets ignores signer order. An empty candidate set is refused outright, so it
        // can never match an installed set that is also empty.
        if (signers(candidate).isEmpty() || signers(candidate) != signers(installed)) {
            throw IOException("That update isn't signed by Sam's key")
        }
    }

    /**
     * Stream the APK into a PackageInstaller session and commit. The
     * result comes back through InstallResultReceiver into
     * [onInstallResult].
     */
    private suspend fun commit(apk: File) = withContext(Dispatchers.IO) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            // Limits the session to this app's own package.
            setAppPackageName(context.packageName)
            // Asks to install without a confirmation prompt. The system can still ask the user,
            // which comes back as STATUS_PENDING_USER_ACTION.
            setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        // sessionId also serves as the PendingIntent request code, so each session gets its own
        // broadcast.
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            try {
                session.openWrite("prism.apk", 0, apk.length()).use { output ->
                    apk.inputStream().use { input -> input.copyTo(output) }
                    // fsync flushes the written bytes to storage before the session is committed.
                    session.fsync(output)
                }
                val callback = Intent(context, InstallResultReceiver::class.java)
                // Mutable so the installer can add its status extras to the broadcast intent.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                session.commit(
                    PendingIntent.getBroadcast(context, sessionId, callback, flags).intentSender
                )
            } catch (error: Exception) {
                // Abandoning drops the half-written session; the rethrow lets install() report
                // Failed.
                session.abandon()
                throw error
            }
        }
    }

    /**
     * STATUS_FAILURE_ABORTED returns to Idle just like success, so no error is shown for it. Every
     * other status becomes Failed, using the system message when it isn't blank.
     */
    internal fun onInstallResult(status: Int, message: String?) {
        Log.i(TAG, "Install status $status: $message")
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> Unit // the system sheet is up
            PackageInstaller.STATUS_SUCCESS,
            PackageInstaller.STATUS_FAILURE_ABORTED -> _state.update { it.copy(step = Step.Idle) }
            else -> _state.update { it.copy(step = Step.Failed(message?.takeIf { m -> m.isNotBlank() } ?: "Android didn't install the update")) }
        }
    }

    // ───── storage ─────

    private fun stored(): Release? {
        val raw = prefs.getString(K_AVAILABLE, null) ?: return null
        // Stored JSON that fails to parse yields no offer instead of breaking construction.
        val release = runCatching { decode(JSONObject(raw)) }.getOrNull() ?: return null
        // installedCode is declared after _state and is still 0 when stored() runs from _state's
        // initializer, so the code is looked up again here.
        val installed = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        }.getOrNull() ?: 0L
        // Drops the saved offer once the installed version has caught up, for example after the
        // update was installed.
        return release.takeIf { it.versionCode > installed }
    }

    private fun decode(o: JSONObject): Release? {
        val version = o.optString("version").takeIf { it.isNotBlank() } ?: return null
        // An explicit versionCode wins; otherwise it is derived from the name, so "2.4.1" gives
        // 20401. If both fail, the entry is rejected.
        val code = o.optInt("versionCode").takeIf { it > 0 } ?: versionCode(version) ?: return null
        val url = o.optString("url")
        // https only, except while a feed override is set
        if (!url.startsWith("https://") && !(override != null && url.startsWith("http://"))) return null
        // A digest that isn't 64 characters long is refused here; verify() compares its content.
        val sha256 = o.optString("sha256").takeIf { it.length == 64 } ?: return null
        // Blank notes are dropped, and a missing array gives an empty list.
        val notes = o.optJSONArray("notes")?.let { a -> (0 until a.length()).map { a.optString(it) }.filter { s -> s.isNotBlank() } }
            ?: emptyList()
        // A missing size or date defaults to 0 or an empty string.
        return Release(version, code, url, sha256, o.optLong("size"), o.optString("date"), notes)
    }

    /**
     * Writes the same keys decode() reads, with versionCode always explicit, so a saved release
     * decodes back the same way.
     */
    private fun encode(r: Release): String = JSONObject()
        .put("version", r.version)
        .put("versionCode", r.versionCode)
        .put("url", r.url)
        .put("sha256", r.sha256)
        .put("size", r.sizeBytes)
        .put("date", r.date)
        .put("notes", JSONArray(r.notes))
        .toString()

    /**
     * Each certificate becomes its hex string form, and null signingInfo gives an empty set.
     */
    private fun signers(info: PackageInfo): Set<String> =
        info.signingInfo?.apkContentsSigners?.map { it.toCharsString() }?.toSet().orEmpty()

    companion object {
        private const val TAG = "AppUpdater"
        private const val K_AVAILABLE = "available"
        private const val K_CHECKED = "checked_at"

        /** versionCode scheme: major*10000 + minor*100 + patch. */
        fun versionCode(name: String): Int? {
            // Any non-numeric part makes the whole function return null through the inline map.
            // "2.4" fails the size check that follows.
            val parts = name.split('.').map { it.toIntOrNull() ?: return null }
            if (parts.size != 3) return null
            return parts[0] * 10_000 + parts[1] * 100 + parts[2]
        }

        // The default feed, used whenever no override file is present.
        const val FEED = "https://www.prism-updates.example/updates/prism.json"
    }
}
