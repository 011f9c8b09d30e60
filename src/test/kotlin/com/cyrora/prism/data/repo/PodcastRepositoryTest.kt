/*
 * Tests PodcastRepository against feeds from AppGraph's local server. The first test subscribes,
 * edits the feed file on disk to add a sixth item, and refreshes. It expects the new episode to be
 * stored, queued and announced, while a second refresh adds nothing. The second test covers folder
 * creation, filing, renaming and deletion, plus adding and deleting a clip.
 */
package com.cyrora.prism.data.repo

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PodcastRepositoryTest {
    private val app = AppGraph()

    @After fun close() = app.close()

    @Test fun subscribeThenARefreshStoresQueuesAndNotifiesTheNewEpisode() = runBlocking {
        // Grants POST_NOTIFICATIONS so the notifier is able to post.
        shadowOf(app.ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val (id, episodes) = app.follow("deep-field")
        val show = app.db.shows().get(id)!!
        assertTrue(show.following)
        assertEquals("Deep Field Radio", show.title)
        // The feed file holds five items.
        assertEquals(5, episodes.size)
        // A first import neither queues nor announces its back catalogue.
        assertTrue(app.queue.order().isEmpty())
        // Turns notifyNew on so the next refresh announces new episodes.
        app.podcasts.updateShow(show.copy(notifyNew = true))

        // The feed's next version carries episode 6.
        val file = app.standIn.feedFile("deep-field")
        // Puts EPISODE_6 in front of the first item, so the refreshed feed carries it as an extra
        // entry.
        file.writeText(file.readText().replaceFirst("<item>", EPISODE_6 + "<item>"))
        app.podcasts.refresh(id)

        val newId = PodcastRepository.episodeId(id, "deep-field-6")
        assertEquals("#6: Radio Skies", app.db.episodes().get(newId)!!.title)
        // A refresh queues the new episode, unlike the first import.
        assertEquals(listOf(newId), app.queue.order())
        val posted = shadowOf(app.ctx.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("#6: Radio Skies", posted.extras.getString(Notification.EXTRA_TEXT))
        // An unchanged feed (answered 304) adds nothing.
        app.podcasts.refresh(id)
        // 5 + 1 episodes; the second refresh stored nothing more.
        assertEquals(6, app.db.episodes().byShow(id).size)
    }

    @Test fun foldersFileShowsAndClipsAreKept() = runBlocking {
        val (a, episodes) = app.follow("quiet-hours")
        val (b, _) = app.follow("ledger-hour")

        // The surrounding spaces are trimmed to Calm. Folders take positions 0 and 1 in creation
        // order.
        val first = app.podcasts.createFolder(" Calm ", listOf(a, b))
        val second = app.podcasts.createFolder("Money")
        assertEquals(listOf("Calm" to 0, "Money" to 1), app.podcasts.observeFolders().first().map { it.name to it.position })
        assertEquals(first, app.db.shows().get(a)!!.folderId)
        app.podcasts.fileShows(listOf(b), second)
        app.podcasts.renameFolder(second, "Finance ")
        // The trailing space is trimmed here as well.
        assertEquals("Finance", app.podcasts.observeFolders().first().single { it.id == second }.name)
        // Deleting a folder files its shows out first.
        app.podcasts.deleteFolder(first)
        assertNull(app.db.shows().get(a)!!.folderId)
        assertEquals(second, app.db.shows().get(b)!!.folderId)

        // addClip returns the id that deleteClip needs.
        val clip = app.podcasts.addClip(episodes[0], 30, 60, "a quiet line")
        assertEquals(1, app.podcasts.observeClipCount().first())
        assertEquals("a quiet line", app.podcasts.observeClips().first().single().clip.text)
        app.podcasts.deleteClip(clip)
        assertEquals(0, app.podcasts.observeClipCount().first())
    }

    private companion object {
        /**
         * The trailing newline and four spaces keep the original first <item> indented after the
         * inserted text.
         */
        val EPISODE_6 = """
            <item>
              <title>#6: Radio Skies</title>
              <guid isPermaLink="false">deep-field-6</guid>
              <pubDate>Mon, 17 Mar 2025 06:00:00 +0000</pubDate>
              <enclosure url="{base}/files/audio/tone.wav" length="16044" type="audio/wav"/>
              <itunes:duration>45:00</itunes:duration>
            </item>
            """.trimIndent() + "\n    "
    }
}
