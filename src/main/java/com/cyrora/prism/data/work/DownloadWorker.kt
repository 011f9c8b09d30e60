/*
 * Background worker that fetches one episode's audio into the download directory, taking it either
 * from a YouTube audio stream or from the RSS enclosure over HTTP. doWork reads the episode id and
 * upgrade flag, loads the episode with its show, and then re-fetches from YouTube (upgrade), tries
 * YouTube first when the show prefers it, or streams the enclosure. Both paths write to a ".part"
 * file, rename it into place, record source, size and path through the episode DAO, enforce the
 * storage cap and enqueue the waveform and transcript workers. The state passed to setDownload is
 * 2 while bytes arrive, 3 once the file is in place, and 4 after a failed enclosure attempt.
 */
package com.cyrora.prism.data.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.repo.DownloadRepository
import com.cyrora.prism.data.source.youtube.YouTubeClient
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads a single episode's audio to app-private storage, reporting progress. */
@HiltWorker
class DownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val db: PrismDatabase,
    private val downloads: DownloadRepository,
    private val http: OkHttpClient,
    private val yt: YouTubeClient,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // A missing id or an unknown episode ends in failure with no retry.
        val episodeId = inputData.getString(KEY_EPISODE) ?: return@withContext Result.failure()
        val eps = db.episodes()
        val joined = eps.getWithShow(episodeId) ?: return@withContext Result.failure()
        val episode = joined.episode
        val upgrade = inputData.getBoolean(KEY_UPGRADE, false)

        if (upgrade) {
            // Upgrade: only episodes with a YouTube copy that are not already on it.
            val videoId = episode.youtubeVideoId ?: return@withContext Result.success()
            if (episode.downloadSource == "YOUTUBE") return@withContext Result.success()
            val ok = runCatching { downloadYouTube(episodeId, videoId, replacing = episode.localPath) }.getOrDefault(false)
            // An upgrade never reports failure: a stop, or a failed third attempt (runAttemptCount
            // 2), ends in success and leaves the existing download in place.
            return@withContext if (ok || isStopped || runAttemptCount >= 2) Result.success() else Result.retry()
        }

        // Show prefers the YouTube source.
        val videoId = episode.youtubeVideoId
        if (joined.show.sourcePref == "YOUTUBE" && videoId != null) {
            val ok = runCatching { downloadYouTube(episodeId, videoId) }.getOrDefault(false)
            if (ok) return@withContext Result.success()
            // A stopped worker does not fall back to the enclosure.
            if (isStopped) return@withContext Result.failure()
            // YouTube download failed → fall back to the RSS enclosure below
        }

        // For example, ".../ep.mp3?t=1" gives "mp3". A last path segment with no dot gives "mp3",
        // and a longer extension is cut to four characters.
        val ext = episode.enclosureUrl.substringBefore('?').substringAfterLast('/')
            .substringAfterLast('.', "mp3").take(4)
        val destination = File(downloads.directory, "$episodeId.$ext")
        // The temp name does not depend on the extension, so a retry writes over the same partial
        // file.
        val temp = File(downloads.directory, "$episodeId.part")
        try {
            val request = Request.Builder()
                .url(episode.enclosureUrl)
                .header("User-Agent", "Prism/1.0 (Android podcast app)")
                .build()
            http.newCall(request).execute().use { response ->
                check(response.isSuccessful) { "HTTP ${response.code}" }
                val body = response.body ?: error("Empty body")
                var downloaded = 0L
                var lastReported = 0L
                // State 2 is written only after the server answers successfully, so an HTTP error
                // never shows as in progress.
                eps.setDownload(episodeId, 2, 0L, null)
                body.byteStream().use { input ->
                    temp.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            // Returning here leaves the use blocks, which closes the input, the
                            // output and the response.
                            if (isStopped) return@withContext Result.failure()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            downloaded += read
                            // With full 64 KiB reads, the 16th read (1,048,576 bytes) is the first
                            // to pass the threshold, so progress is written about once per
                            // megabyte.
                            if (downloaded - lastReported > 1_000_000) {
                                lastReported = downloaded
                                eps.setDownload(episodeId, 2, downloaded, null)
                            }
                        }
                    }
                }
                // renameTo reports failure as false, and check turns that into an exception
                // handled by the catch below.
                check(temp.renameTo(destination)) { "Rename failed" }
                db.episodes().setDownloadSource(episodeId, "RSS")
                db.episodes().setDownload(episodeId, 3, downloaded, destination.absolutePath)
            }
            // The cap is enforced after the new file is recorded, and keep protects it from
            // removal.
            downloads.enforceCap(keep = episodeId)
            WaveformWorker.enqueue(applicationContext)
            TranscriptWorker.enqueue(applicationContext)
            Result.success()
        } catch (e: Exception) {
            temp.delete()
            eps.setDownload(episodeId, 4, 0L, null)
            // Attempts 0 and 1 retry. Attempt 2 fails and puts the exception message under "error"
            // in the output data.
            if (runAttemptCount >= 2) Result.failure(workDataOf("error" to e.message)) else Result.retry()
        }
    }

    private suspend fun downloadYouTube(episodeId: String, videoId: String, replacing: String? = null): Boolean {
        // With no audio stream the result is false, so the caller falls back to the enclosure or,
        // when upgrading, retries.
        val stream = yt.stream(videoId).audio ?: return false
        val ext = if (stream.mimeType.contains("webm")) "webm" else "m4a"
        val destination = File(downloads.directory, "$episodeId.yt.$ext")
        val temp = File(downloads.directory, "$episodeId.yt.part")
        return try {
            // When replacing, the stored state is left alone, so the old download stays recorded
            // as finished until the new one is in place.
            if (replacing == null) db.episodes().setDownload(episodeId, 2, 0L, null)
            val length = temp.outputStream().use { out ->
                yt.download(stream, out, { isStopped }) { total ->
                    if (replacing == null) db.episodes().setDownload(episodeId, 2, total, null)
                }
            }
            // The download may return early once the stop lambda yields true, and this check keeps
            // that partial file from being renamed.
            check(!isStopped) { "Stopped" }
            check(temp.renameTo(destination)) { "Rename failed" }
            db.episodes().setDownloadSource(episodeId, "YOUTUBE")
            db.episodes().setDownload(episodeId, 3, length, destination.absolutePath)
            // Drop the replaced file unless it is the new one.
            if (replacing != null && replacing != destination.absolutePath) File(replacing).delete()
            downloads.enforceCap(keep = episodeId)
            WaveformWorker.enqueue(applicationContext)
            TranscriptWorker.enqueue(applicationContext)
            true
        } catch (e: Exception) {
            // Any exception, including a failed rename, yields false. Unlike the enclosure path,
            // this does not set state 4.
            temp.delete()
            false
        }
    }

    companion object {
        const val KEY_EPISODE = "episode"
        /** Re-fetch an existing download from YouTube and replace it. */
        const val KEY_UPGRADE = "upgrade"
    }
}
