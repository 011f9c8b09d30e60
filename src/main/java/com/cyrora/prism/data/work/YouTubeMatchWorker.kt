package com.cyrora.prism.data.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.cyrora.prism.data.repo.YouTubeRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlin.coroutines.cancellation.CancellationException

/**
 * Resolves a show's audio to a YouTube video in the background.
 * Input: [KEY_SHOW] = show id, or [KEY_SHOWS] = several show ids. [KEY_FORCE] forces a rematch.
 * A failed single match is retried, then reported through [YouTubeRepository.matchFailed].
 */
@HiltWorker
class YouTubeMatchWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val youtube: YouTubeRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Batch form: match each show in order, tolerating individual failures.
        val multi = inputData.getStringArray(KEY_SHOWS)
        if (multi != null) {
            // Each show fails on its own; the batch always succeeds and is never retried.
            for (id in multi) runCatching { youtube.matchShow(id, force = false) }.onFailure {
                if (it is CancellationException) throw it
                youtube.matchFailed(id)
            }
            return Result.success()
        }

        // Without a show id, retrying cannot help.
        val showId = inputData.getString(KEY_SHOW) ?: return Result.failure()
        return try {
            val force = inputData.getBoolean(KEY_FORCE, false)
            youtube.matchShow(showId, force)
            Result.success()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // runAttemptCount starts at 0, so attempts 0 and 1 retry. The third failure reports
            // and stops: three tries in all.
            if (runAttemptCount < 2) Result.retry()
            else { youtube.matchFailed(showId); Result.failure(workDataOf("error" to e.message)) }
        }
    }

    companion object {
        const val KEY_SHOW = "show"
        const val KEY_SHOWS = "shows"
        const val KEY_FORCE = "force"
    }
}
