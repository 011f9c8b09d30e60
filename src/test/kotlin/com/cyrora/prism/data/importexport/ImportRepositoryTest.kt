/*
 * Tests ImportRepository's two import paths and its OPML export, with input files served at
 * document URIs by the shadow content resolver. importAndWait starts an import and waits on the
 * state flow until it reaches Done or Failed, and only Done lets the test continue. One test
 * imports OPML whose feeds come from AppGraph's local server, then exports the followed shows and
 * parses the file back. The other builds a zipped SQLite database in place and checks which shows,
 * progress values and up-next order come out of it.
 */
package com.cyrora.prism.data.importexport

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.cyrora.prism.data.repo.AppGraph
import com.cyrora.prism.data.repo.PodcastRepository
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImportRepositoryTest {
    private val app = AppGraph()
    private val resolver = shadowOf(app.ctx.contentResolver)

    @After fun close() = app.close()

    /** Serves [bytes] at a document URI, the way the system file picker hands files over. */
    private fun document(name: String, bytes: ByteArray): Uri =
        Uri.parse("content://documents/$name").also { uri -> resolver.registerInputStreamSupplier(uri) { bytes.inputStream() } }

    /**
     * Starts an import and waits up to 30 000 ms for it to reach Done or Failed; Failed or a
     * timeout throws.
     */
    private suspend fun importAndWait(uri: Uri): ImportState.Done {
        app.imports.import(listOf(uri))
        // first suspends until the flow emits a terminal state; withTimeout turns a hang into a
        // test failure.
        val end = withTimeout(30_000) { app.imports.state.first { it is ImportState.Done || it is ImportState.Failed } }
        return end as? ImportState.Done ?: error("import failed: $end")
    }

    @Test fun opmlImportFollowsItsFeedsAndExportWritesTheFollowedShows() = runBlocking {
        val opml = """
            <?xml version="1.0" encoding="UTF-8"?>
            <opml version="2.0"><body>
              <outline text="Quiet Hours" xmlUrl="${app.standIn.feed("quiet-hours")}"/>
              <outline text="Shows"><outline title="The Ledger Hour" xmlUrl="${app.standIn.feed("ledger-hour")}"/></outline>
              <outline text="Gone Show" xmlUrl="${app.standIn.feed("gone")}"/>
            </body></opml>
            """.trimIndent()
        // The nested outline is imported too. Only the outline named Gone Show is reported
        // missing, and it is reported by its text.
        val done = importAndWait(document("subs.opml", opml.toByteArray()))
        assertEquals(listOf("Gone Show"), done.missing)
        assertEquals(setOf("Quiet Hours", "The Ledger Hour"), app.db.shows().following().map { it.title }.toSet())

        val out = ByteArrayOutputStream()
        val target = Uri.parse("content://documents/export.opml").also { resolver.registerOutputStream(it, out) }
        // exportOpml returns 2, the two followed shows; the missing one was never followed.
        assertEquals(2, app.imports.exportOpml(target))
        // Parsing the written file gives back the title and feed pairs in this order.
        assertEquals(
            listOf(OpmlFeed("Quiet Hours", app.standIn.feed("quiet-hours")), OpmlFeed("The Ledger Hour", app.standIn.feed("ledger-hour"))),
            Opml.parse(out.toByteArray().inputStream()),
        )
    }

    @Test fun pocketCastsExportRestoresShowsProgressAndUpNext() = runBlocking {
        val done = importAndWait(document("export.zip", pocketCastsExport()))
        // p2 is reported missing. p3 is not subscribed, so it is not listed at all.
        assertEquals(listOf("Unknown Show"), done.missing)

        // The feed is found through the directory by title and author.
        val id = app.standIn.feed("deep-field")
        val show = app.db.shows().get(id)!!
        assertEquals(true, show.following)
        // p1 overrides effects with speed 1.5 and start_from 30, which become speedOverride 1.5
        // and skipIntroSec 30.
        assertEquals(1.5f to 30, show.speedOverride to show.skipIntroSec)
        // Episode ids are derived from the show id and the feed guid.
        suspend fun ep(n: Int) = app.db.episodes().get(PodcastRepository.episodeId(id, "deep-field-$n"))!!
        // e1 has playing_status 2 and was played up to its full 3120, so it comes back played with
        // position 0.
        assertEquals(true to 0, ep(1).played to ep(1).positionSec)
        // e2 has status 1 and 600 played, so it stays unplayed at 600.
        assertEquals(false to 600, ep(2).played to ep(2).positionSec)
        // Only up-next rows with a null playlistId count: e3 at 0, then e2 at 1. The e1 row
        // belongs to playlist 7 and is left out.
        assertEquals(listOf(ep(3).id, ep(2).id), app.queue.order())
    }

    /** A Pocket Casts export: a zip holding its `pocketcasts` SQLite database. */
    private fun pocketCastsExport(): ByteArray {
        val file = File(app.ctx.cacheDir, "pc/pocketcasts").apply { parentFile!!.mkdirs() }
        // use closes the database before its file bytes are read into the zip.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE podcasts(uuid TEXT, title TEXT, author TEXT, subscribed INTEGER, override_global_effects INTEGER, playback_speed REAL, start_from INTEGER, skip_last INTEGER)")
            db.execSQL("INSERT INTO podcasts VALUES ('p1', 'Deep Field Radio', 'Ada North', 1, 1, 1.5, 30, 0), ('p2', 'Unknown Show', 'Nobody', 1, 0, 1.0, 0, 0), ('p3', 'Dropped', '', 0, 0, 1.0, 0, 0)")
            db.execSQL("CREATE TABLE podcast_episodes(uuid TEXT, podcast_id TEXT, title TEXT, download_url TEXT, published_date INTEGER, duration REAL, played_up_to REAL, playing_status INTEGER, last_playback_interaction_date INTEGER, played_up_to_modified INTEGER)")
            db.execSQL(
                "INSERT INTO podcast_episodes VALUES " +
                    "('e1', 'p1', '#1: The Edge of the Observable Universe', 'https://cdn.example/df/1.mp3', 0, 3120, 3120, 2, 1736150400000, 0), " +
                    "('e2', 'p1', '#2: Why Neutrinos Keep Surprising Us', 'https://cdn.example/df/2.mp3', 0, 2880, 600, 1, 1737360000000, 0), " +
                    "('e3', 'p1', '#3: Dark Matter Hunters', 'https://cdn.example/df/3.mp3', 0, 3300, 0, 0, 0, 0)",
            )
            db.execSQL("CREATE TABLE up_next_episodes(episodeUuid TEXT, position INTEGER, playlistId INTEGER)")
            db.execSQL("INSERT INTO up_next_episodes VALUES ('e3', 0, NULL), ('e2', 1, NULL), ('e1', 0, 7)")
        }
        return ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                zip.putNextEntry(ZipEntry("backup/pocketcasts"))
                zip.write(file.readBytes())
                zip.closeEntry()
            }
        }.toByteArray()
    }
}
