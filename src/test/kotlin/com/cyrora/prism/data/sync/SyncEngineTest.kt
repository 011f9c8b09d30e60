/*
 * Runs the sync engine against the StandIn backend, with one AppGraph per simulated device. The
 * first test has one device push a library, progress, a queue and a playback pause. It then wipes
 * the local database and sync preferences, signs a second graph into the same account, and checks
 * what that graph pulls and the handoff it is offered. The second test checks that a first sign-in
 * pushes 600 played episodes, which is more than one 500-row page.
 */
package com.cyrora.prism.data.sync

import android.app.Application
import android.content.Context
import android.os.Build
import com.cyrora.prism.data.repo.AppGraph
import com.cyrora.prism.data.repo.StandIn
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncEngineTest {
    private val standIn = StandIn()

    @After fun stop() = standIn.stop()

    @Test fun aSecondDeviceSignedInToTheSameAccountPullsWhatTheFirstPushedAndIsOfferedItsPlayback() = runBlocking {
        // Device one: a followed show filed in a folder, progress and a queue, then sign in.
        val one = AppGraph(standIn)
        val (show, e) = one.follow("deep-field")
        one.podcasts.createFolder("Space", listOf(show))
        one.podcasts.setPlayed(e[0], true)
        one.podcasts.savePosition(e[1], 600)
        one.queue.add(e[2])
        assertTrue(one.sync.signIn("ada@example.org", "any password", create = false).isSuccess)
        assertEquals("ada@example.org" to null, one.sync.status.value.email to one.sync.status.value.error)

        // It pauses episode 2 at 95 s; the push runs in the background. Then it leaves.
        one.sync.onPlayback(e[1], 95_000, isPlaying = false)
        val reader = SyncModule.supabase(one.http, one.ctx)
        // The now_playing push runs in the background, so the test polls the backend every 50 ms,
        // for at most 10 s, until the row exists before signing out.
        withTimeout(10_000) { while (reader.single("now_playing") == null) delay(50) }
        one.sync.signOut()
        one.db.close()

        // Device two: a fresh install (no library, no sync state) on the same account.
        val ctx = one.ctx
        ctx.deleteDatabase("prism.db")
        // commit writes synchronously, so the second graph starts with no sync state.
        listOf("sync", "sync_session").forEach { ctx.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit() }
        val two = AppGraph(standIn)
        assertNull(two.db.shows().get(show))
        // Sign-in succeeds here with a different password than the one device one used.
        assertTrue(two.sync.signIn("ada@example.org", "another password", create = false).isSuccess)
        assertNull(two.sync.status.value.error)

        val pulled = two.db.shows().get(show)!!
        assertTrue(pulled.following)
        assertEquals("Space", two.db.folders().observeAll().first().single { it.id == pulled.folderId }.name)
        assertTrue(two.db.episodes().get(e[0])!!.played)
        // The pulled position is the 600 s saved earlier; the 95 s pause reaches device two only
        // as the handoff.
        assertEquals(600, two.db.episodes().get(e[1])!!.positionSec)
        assertEquals(listOf(e[2]), two.queue.order())

        // Coming to the foreground, it is offered the other device's playback.
        val handoff = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { two.sync.handoffs.first() } }
        two.sync.onForeground()
        assertEquals(Handoff(e[1], 95_000, Build.MODEL), handoff.await())
        two.db.close()
    }

    @Test fun aFirstSignInPushesEveryPlayedEpisodeThoughMoreThanAPageShareOneStamp() = runBlocking {
        // Sign-in stamps all 600 played episodes with one time, more than a 500-row page holds.
        val g = AppGraph(standIn)
        val (_, e) = g.follow("deep-field")
        val first = g.db.episodes().get(e[0])!!
        g.db.episodes().insertAll((1..600).map { first.copy(id = "bulk-$it", guid = "bulk-$it", played = true) })
        assertTrue(g.sync.signIn("bulk@example.org", "any password", create = false).isSuccess)

        // A limit of 1,000 reads back every changed row in one call, so all 600 bulk rows can be
        // counted.
        val pushed = SyncModule.supabase(g.http, g.ctx).changedSince("episode_states", null, 1000)
        assertEquals(600, (0 until pushed.length()).count { pushed.getJSONObject(it).getString("episode_id").startsWith("bulk-") })
        g.db.close()
    }
}
