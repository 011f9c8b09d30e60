package com.cyrora.prism.data.importexport

import android.content.Context
import android.net.Uri
import android.util.Log
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.repo.QueueRepository
import com.cyrora.prism.data.source.DirectorySearch
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// ─────────────────────────────────────────────────────────────────────────────
//  OPML + Pocket Casts importer / exporter
// ─────────────────────────────────────────────────────────────────────────────

@Singleton
class ImportRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    internal val podcasts: PodcastRepository,
    private val queue: QueueRepository,
    private val directory: DirectorySearch,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val _state = MutableStateFlow<ImportState>(ImportState.Idle)
    val state: StateFlow<ImportState> = _state.asStateFlow()

    /** Back to [ImportState.Idle] once the user has read the result. */
    fun dismiss() {
        if (_state.value !is ImportState.Running) _state.value = ImportState.Idle
    }

    fun import(uris: List<Uri>) {
        if (_state.value is ImportState.Running) return
        _state.value = ImportState.Running("Reading files", 0, 0)
        scope.launch {
            _state.value = try {
                run(uris)
            } catch (t: Throwable) {
                Log.w(TAG, "Import failed", t)
                ImportState.Failed(t.message ?: "Import failed")
            }
        }
    }

    /**
     * Writes the followed shows to [uri] as OPML. Returns how many were written.
     */
    suspend fun exportOpml(uri: Uri): Int = withContext(Dispatchers.IO) {
        val shows = db.shows().following()
            .sortedWith(ShowTitleComparator())
            .map { OpmlFeed(title = it.title, url = it.rssUrl) }
        context.contentResolver.openOutputStream(uri, "")?.bufferedWriter()?.use { out ->
            Opml.write(shows, out)
        } ?: error("Couldn't write the file")
        shows.size
    }

    private suspend fun run(uris: List<Uri>): ImportState {
        val opmlShows = mutableListOf<OpmlFeed>()
        var backup: PocketCastsBackup? = null

        for (uri in uris) {
            // Try it as a Pocket Casts backup first.
            val cache = File(context.cacheDir, "import")
            val read = context.contentResolver.openInputStream(uri)?.use { PocketCastsBackup.read(it, cache) }
            if (read != null) {
                backup = read
                continue
            }
            runCatching {
                context.contentResolver.openInputStream(uri)
                    ?.use { Opml.parse(it) }
                    ?.let { opmlShows += it }
            }
        }
        File(context.cacheDir, "import").deleteRecursively()

        if (opmlShows.isEmpty() && backup == null) {
            return ImportState.Failed("Those files aren't OPML or a Pocket Casts export.")
        }

        // ── Figure out which feed each backup podcast is ──
        //
        // OPML gives title + feed URL, and the backup gives title + author + a uuid
        // we'll want later for matching episodes. So: match by title where the OPML
        // knows the show, and for the ones it doesn't ask the directory.
        val urlByTitle = opmlShows.associateBy { it.title.norm() }
        val feedByUuid = HashMap<String, String>()
        val unmatched = mutableListOf<String>()

        val pcastPodcasts = backup?.podcasts.orEmpty()
        pcastPodcasts.forEachIndexed { i, podcast ->
            _state.value = ImportState.Running("Finding feeds", i, pcastPodcasts.size)
            val feedUrl = urlByTitle[podcast.title.norm()]?.url ?: lookUp(podcast)
            if (feedUrl != null) feedByUuid[podcast.uuid] = feedUrl else unmatched += podcast.title
        }

        // ── Follow ──
        val feedUrls = buildSet {
            addAll(feedByUuid.values)
            opmlShows.forEach { add(it.url) }
        }.toList()

        val before = db.shows().following().map { it.id }.toHashSet()
        val progress = AtomicInteger(0)
        val failed = Collections.synchronizedList(mutableListOf<String>())
        coroutineScope {
            followAllUrls(feedUrls, before, this@ImportRepository, progress, failed, opmlShows, pcastPodcasts, feedByUuid)
        }
        // Anything we couldn't resolve is worth showing the user by name rather
        // than by URL.
        unmatched += failed

        val added = feedUrls.size - failed.size

        // ── Restore the backup's state ──
        var restored = 0
        var queued = 0
        if (backup != null) {
            // Per-podcast overrides. These need the show row to exist, which it now
            // does for everything followed.
            for (podcast in pcastPodcasts) {
                val url = feedByUuid[podcast.uuid] ?: continue
                val show = db.shows().get(url) ?: continue
                if (podcast.speed != null || podcast.skipStartSec > 0 || podcast.skipEndSec > 0) {
                    podcasts.updateShow(
                        show.copy(
                            speedOverride = podcast.speed ?: show.speedOverride,
                            skipIntroSec = podcast.skipStartSec.takeIf { it > 0 } ?: show.skipIntroSec,
                            skipOutroSec = podcast.skipEndSec.takeIf { it > 0 } ?: show.skipOutroSec,
                        ),
                    )
                }
            }

            // Episodes. Match them to rows the app has now (which exist once a
            // show has been refreshed) and stamp the backup's state onto them.
            val cache = HashMap<String, List<EpisodeEntity>>()
            suspend fun episodesFor(feedUrl: String) =
                cache.getOrPut(feedUrl) { db.episodes().byShow(feedUrl) }

            // backup episode uuid → app episode id, for rebuilding Up Next afterwards.
            val appIdByBackupUuid = HashMap<String, String>()

            backup.episodes.forEachIndexed { i, ep ->
                if (i % 50 == 0) {
                    _state.value = ImportState.Running("Restoring history", i, backup.episodes.size)
                }
                val feedUrl = feedByUuid[ep.podcastUuid] ?: return@forEachIndexed
                val appEp = episodesFor(feedUrl).match(ep) ?: return@forEachIndexed
                appIdByBackupUuid[ep.uuid] = appEp.id

                if (ep.completed || ep.inProgress || ep.playedUpToSec > 0) {
                    db.episodes().importState(
                        appEp.id,
                        ep.completed,
                        if (ep.completed) 0 else ep.playedUpToSec,
                        ep.lastPlayedAt
                            ?: if (ep.completed || ep.inProgress) ep.publishedAt else null,
                    )
                    restored++
                }
            }

            // Up Next. In order, so the queue reads the same way it did before.
            if (backup.upNext.isNotEmpty()) {
                _state.value = ImportState.Running("Rebuilding Up Next", 0, backup.upNext.size)
                for (uuid in backup.upNext) {
                    val appId = appIdByBackupUuid[uuid] ?: continue
                    queue.add(appId)
                    queued++
                }
            }
        }

        val summary = buildString {
            append("$added show${if (added == 1) "" else ""} followed")
            if (backup != null) {
                append("$restored episodes' progress restored")
                if (backup.upNext.isNotEmpty()) append("$queued${""}${backup.upNext.size} Up Next episodes queued")
            }
        }
        return ImportState.Done(summary, unmatched.distinct())
    }

    /** Asks the directory about a show the OPML didn't mention. */
    private suspend fun lookUp(podcast: PocketCastsBackup.Podcast): String? {
        return runCatching {
            val results = directory.search(podcast.title, null, 10)
            results
                .firstOrNull {
                    it.title.norm() == podcast.title.norm() &&
                        (podcast.author.isBlank() || it.author.norm() == podcast.author.norm())
                }?.feedUrl
                // A looser second pass for shows whose feed lists the author differently.
                ?: results
                    .firstOrNull { it.title.norm() == podcast.title.norm() }?.feedUrl
        }.getOrNull()
    }

    /**
     * Finds the app's copy of a backup episode. Matches on the audio file first,
     * then on title, then on publish date with duration agreeing.
     */
    private fun List<EpisodeEntity>.match(ep: PocketCastsBackup.Episode): EpisodeEntity? {
        // The audio URL is the one identifier both sides can carry. Compare on the
        // path, not the whole URL: hosts and query strings vary between exports.
        ep.url?.pathKey()?.let { key ->
            firstOrNull { it.enclosureUrl.pathKey() == key }?.let { return it }
        }
        val title = ep.title.norm()
        if (title.isNotEmpty()) {
            firstOrNull { it.title.norm() == title }?.let { return it }
        }
        // Last resort: published within a day and a half, similar length.
        return firstOrNull {
            ep.publishedAt > 0 &&
                abs(it.publishedAt - ep.publishedAt) < 36 * 60 * 60 * 1000 &&
                ep.durationSec > 0 &&
                abs(it.durationSec - ep.durationSec) <= maxOf(60, ep.durationSec / 20)
        }
    }

    private fun String.pathKey(): String? {
        val parts = substringBefore('?').substringBefore('#').trimEnd(*charArrayOf())
            .split(*charArrayOf()).filter { it.isNotBlank() }
        return if (parts.size >= 2) "${parts[parts.size - 2]}/${parts.last()}".lowercase()
        else null
    }

    private fun String.norm(): String = lowercase().filter(Char::isLetterOrDigit)

    private companion object {
        const val TAG = "Import"
    }
}
