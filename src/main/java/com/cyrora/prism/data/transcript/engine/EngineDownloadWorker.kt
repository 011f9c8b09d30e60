package com.cyrora.prism.data.transcript.engine

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream

/**
 * Downloads a speech-recognition engine in the background.
 *  - **`.part` partials.** A failed attempt keeps its progress in the file, so a
 *    retry looks at the existing size and asks again from there with a `Range`
 *    header. The output stream is opened in append mode only when the server
 *    answers "206 Partial Content"; any other success starts the file over.
 *  - **256 KB buffer, progress every 2 MB.**
 *
 * A component is either a plain file or a `.tar.bz2` archive; for archives,
 * [SpeechEngine.Remote.inArchive] names the files to extract, and they are
 * streamed out of the archive with commons-compress.
 */
@HiltWorker
class EngineDownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val engine: SpeechEngine,
    private val http: OkHttpClient,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // An unknown model name fails at once because a retry cannot change the input.
        val model = inputData.getString(KEY_MODEL)
            ?.let { runCatching { SpeechEngine.Model.valueOf(it) }.getOrNull() }
            ?: return@withContext Result.failure()
        val dir = engine.dir(model).apply { mkdirs() }
        val files = model.files + SpeechEngine.VAD  // model files, then the detector
        // Progress is bytes settled plus bytes received over this total, e.g. (40 MB + 10 MB) /
        // 100 MB = 0.5.
        val total = model.totalBytes.toFloat()
        try {
            var settled = 0L
            for (file in files) {
                val dest = if (file == SpeechEngine.VAD) engine.vadFile else File(dir, file.name)
                val have = when {
                    // An archived component counts as present once every file
                    // it unpacks to is already in `dir`.
                    file.inArchive.isNotEmpty() -> file.inArchive.all { File(dir, it).exists() }
                    else -> dest.exists()
                }
                if (!have) {
                    val part = File(dest.path + ".part")
                    downloadTo(file.url, part) { received ->
                        engine.onDownloadProgress(model, ((settled + received) / total).coerceAtMost(0.99f))
                    }
                    // The .part may be incomplete after a stop, so it is neither renamed nor
                    // unpacked.
                    if (isStopped) return@withContext Result.retry()
                    if (file.inArchive.isNotEmpty()) {
                        unpack(part, dir, file.inArchive)
                        part.delete()
                    } else {
                        check(part.renameTo(dest)) { "Rename failed" }
                    }
                }
                // Adds the declared size even for skipped components, so files already present
                // still count toward progress.
                settled += file.bytes
                // Capped at 0.99 so that only onDownloaded marks completion.
                engine.onDownloadProgress(model, (settled / total).coerceAtMost(0.99f))
            }
            // The marker is written only after every component is in place.
            File(dir, "ready").writeText("1")
            engine.onDownloaded(model)
            Log.i(TAG, "${model.name} installed")
            // Let the transcript worker pick up the newly installed engine.
            TranscriptEngineWorker.enqueueFromWorker(applicationContext)
            Result.success()
        } catch (e: Exception) {
            Log.w(TAG, "Download failed", e)
            // A stopped run is retried without reporting a failure.
            if (isStopped) return@withContext Result.retry()
            // runAttemptCount starts at 0, so this allows five runs before giving up.
            if (runAttemptCount < 4) Result.retry()
            else {
                engine.onDownloadFailed(model, e.message)
                Result.failure(workDataOf("error" to e.message))
            }
        }
    }

    private fun downloadTo(url: String, part: File, progress: (Long) -> Unit) {
        var offset = if (part.exists()) part.length() else 0L
        val request = Request.Builder().url(url)
            .header("User-Agent", "Prism/1.0 (Android podcast app)")
            .apply { if (offset > 0) header("Range", "bytes=$offset-") }
            .build()
        http.newCall(request).execute().use { response ->
            // 416 means the partial already reaches the end, so it is dropped and fetched whole.
            if (response.code == 416 && offset > 0) {
                part.delete()
                return downloadTo(url, part, progress)
            }
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${url.substringAfterLast('/')}")
            // Append only when the server honoured the Range with 206; a plain 200 resends the
            // whole file, so the partial is overwritten.
            val resuming = offset > 0 && response.code == 206
            val body = response.body ?: throw IOException("Empty response")
            // Progress then counts from zero, matching a file that starts over.
            if (!resuming) offset = 0L
            var reported = 0L
            FileOutputStream(part, resuming).use { out ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(256 * 1024)
                    // A stop leaves the bytes written so far in the .part file for the next
                    // attempt to resume from.
                    while (!isStopped) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        offset += read
                        // Reports at most once per 2 MB, e.g. at 2,000,001 and then after
                        // 4,000,002 bytes.
                        if (offset - reported > 2_000_000) {
                            reported = offset
                            progress(offset)
                        }
                    }
                }
            }
        }
    }

    private fun unpack(archive: File, dir: File, wanted: List<String>) {
        TarArchiveInputStream(BZip2CompressorInputStream(archive.inputStream().buffered(64 * 1024))).use { tar ->
            while (true) {
                val entry = tar.nextEntry ?: break
                // Entries are matched by base name and written flat into dir.
                val name = entry.name.substringAfterLast('/')
                if (entry.isDirectory || name !in wanted) continue
                // Writing to .tmp first means a file under its real name, which the presence check
                // relies on, is always complete.
                val tmp = File(dir, "$name.tmp")
                tmp.outputStream().use { out -> tar.copyTo(out, bufferSize = 64 * 1024) }
                tmp.renameTo(File(dir, name))  // real files only, never half a blob
            }
        }
        // Fails if the archive lacked any wanted file.
        wanted.filterNot { File(dir, it).exists() }.let { missing ->
            if (missing.isNotEmpty()) throw IOException("The download is missing ${missing}")
        }
    }

    companion object {
        const val KEY_MODEL = "model"
        private const val NAME = "speech-engine-download"
        private const val TAG = "EngineDownload"

        /** REPLACE keeps only one download running; retries back off linearly from 30 seconds. */
        fun enqueue(context: Context, model: SpeechEngine.Model) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<EngineDownloadWorker>()
                    .setInputData(workDataOf(KEY_MODEL to model.name))
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
                    .build(),
            )
        }

        fun cancel(context: Context) =
            WorkManager.getInstance(context).cancelUniqueWork(NAME)
    }
}
