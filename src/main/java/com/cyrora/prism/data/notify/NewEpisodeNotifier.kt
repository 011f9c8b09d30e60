/*
 * Posts a system notification for a newly published episode, but only when the show has notifyNew
 * set and the POST_NOTIFICATIONS permission is granted. Each call first makes sure the
 * "new_episodes" channel exists. It then builds a notification that opens the app's launch
 * activity. The episode id's hash is both the pending-intent request code and the notification id,
 * so a repeat call for the same episode replaces the earlier notification instead of adding
 * another.
 */
package com.cyrora.prism.data.notify

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.cyrora.prism.data.R
import com.cyrora.prism.data.db.EpisodeWithShow
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Notifies newly published episodes, only for shows the user explicitly
 * opted in to (notifyNew).
 */
@Singleton
class NewEpisodeNotifier @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * readyWithSponsorBlock only changes the subtext; title, text, colour and tap action are the
     * same either way.
     */
    fun notify(ews: EpisodeWithShow, readyWithSponsorBlock: Boolean = false) {
        if (!ews.show.notifyNew) return
        val granted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) return

        ensureChannel()
        // Null when the package has no launcher activity; the notification is then posted with no
        // tap action.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pending: PendingIntent? = launch?.let {
            PendingIntent.getActivity(
                context,
                ews.episode.id.hashCode(),
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_notify_episode)
            .setContentTitle(ews.show.title)
            .setContentText(ews.episode.title)
            .setSubText(if (readyWithSponsorBlock) "Ready with SponsorBlock" else "New episode")
            .setColor(ews.show.accent ?: 0)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setGroup(GROUP)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notification = builder.build()

        // Posting failures are swallowed, so an exception from the notification manager never
        // reaches the caller.
        runCatching {
            NotificationManagerCompat.from(context)
                .notify(ews.episode.id.hashCode(), notification)
        }
    }

    private fun ensureChannel() {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Returns early once the channel exists, so its name, description and importance are set
        // only when it is first created.
        if (manager.getNotificationChannel(CHANNEL) != null) return
        val channel = NotificationChannel(
            CHANNEL,
            "New episodes",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply { description = "Shows you turned on \"Notify new episodes\" for" }
        manager.createNotificationChannel(channel)
    }

    private companion object {
        const val CHANNEL = "new_episodes"
        const val GROUP = "prism_new_episodes"
    }
}
