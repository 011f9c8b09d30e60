/*
 * Runs queued transcript generation as a foreground service. onStartCommand promotes the service
 * and launches a single drain loop. The loop passes each waiting episode to the generator, then
 * suspends on the generator's state flow until that episode leaves its working states. It records
 * failures and refreshes the queue before picking the next episode. When nothing untried is left,
 * the service stops itself; onDestroy cancels the scope and ends any pending wait.
 */
package com.cyrora.prism.transcripts

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.transcript.GenerationState
import com.cyrora.prism.data.transcript.TranscriptGenerator
import com.cyrora.prism.data.transcript.TranscriptQueue
import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.designsystem.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Foreground service that works through [TranscriptQueue.waiting] with the
 * [TranscriptGenerator], one episode at a time, then stops. An episode that fails
 * is counted against it, so the queue lets it go after a few tries.
 */
@AndroidEntryPoint
class TranscriptService : Hilt_TranscriptService() {
    @Inject
    lateinit var queue: TranscriptQueue

    @Inject
    lateinit var generator: TranscriptGenerator

    @Inject
    lateinit var transcripts: TranscriptRepository

    @Inject
    lateinit var db: PrismDatabase

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var job: Job? = null
    private val notifications by lazy { NotificationManagerCompat.from(this) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called on every start command, including a repeat one during a drain, so each
        // startForegroundService call is answered; the first notification has no episode title.
        startForeground(NOTIFICATION_ID, notification(null), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        // A start that arrives while a drain is running reuses that loop instead of launching a
        // second one.
        if (job?.isActive != true) {
            job = scope.launch {
                drain()
                stopSelf()
            }
        }
        // If the process is killed, the service is not restarted; queued work waits for the next
        // start.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private suspend fun drain() {
        // Each episode is tried once per run: one whose transcript doesn't last comes back on the
        // next refresh.
        val tried = HashSet<String>()
        while (true) {
            // Picks the first waiting episode not yet tried in this run; null ends the drain.
            val id = queue.waiting.value.firstOrNull { it !in tried } ?: return
            tried += id
            notifications.notify(NOTIFICATION_ID, notification(db.episodes().get(id)?.title))
            generator.start(id)
            // Suspends until the entry is neither PreparingModel nor Running. A missing entry
            // matches too: cancel removes it, and the lookup gives null.
            val end = generator.state.first { it[id] !is GenerationState.PreparingModel && it[id] !is GenerationState.Running }[id]
            // Cancelled from the transcript screen: leave the rest for later.
            if (end == null) return
            if (end is GenerationState.Failed) transcripts.noteAutoFailure(id)
            // Refreshed after each episode, so the next pick reads an up-to-date waiting list.
            queue.refresh()
        }
    }

    private fun notification(title: String?): Notification {
        // Creates the channel the first time only; later calls find it and skip creation.
        if (notifications.getNotificationChannel(CHANNEL) == null) {
            notifications.createNotificationChannel(
                NotificationChannel(CHANNEL, "Transcripts", NotificationManager.IMPORTANCE_LOW),
            )
        }
        return NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_transcribe)
            .setContentTitle("Making transcripts")
            .setContentText(title)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL = "transcripts"
        private const val NOTIFICATION_ID = 7

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, TranscriptService::class.java))
        }
    }
}
