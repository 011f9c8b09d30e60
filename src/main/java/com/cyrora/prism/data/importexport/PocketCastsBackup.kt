package com.cyrora.prism.data.importexport

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Reads Pocket Casts' own SQLite database (`pocketcasts`, bare or inside a zip):
 * subscribed podcasts ([Podcast]), episode history — every played/in-progress
 * episode ([Episode]) — and the Up Next queue ([upNext], episode uuids in order).
 *
 * The read is deliberately schema-tolerant: a table/column missing on this device is
 * treated as "empty" rather than an error, so a differing schema degrades gracefully
 * instead of failing the whole import.
 */
class PocketCastsBackup private constructor(
    val podcasts: List<Podcast>,
    val episodes: List<Episode>,
    val upNext: List<String>,
) {
    data class Podcast(
        val uuid: String,
        val title: String,
        val author: String,
        /** Per-show speed where "override global" is on; null = follow the global speed. */
        val speed: Float?,
        val skipStartSec: Int,
        val skipEndSec: Int,
    )

    data class Episode(
        val uuid: String,
        val podcastUuid: String,
        val title: String,
        val url: String?,
        val publishedAt: Long,
        val durationSec: Int,
        val playedUpToSec: Int,
        /** playing_status == 2. */
        val completed: Boolean,
        /** playing_status == 1 (In Progress). */
        val inProgress: Boolean,
        val lastPlayedAt: Long?,
    )

    companion object {
        private const val DB_NAME = "pocketcasts"

        /**
         * @param input the exported file: a zip containing `pocketcasts*`, or the bare
         *   SQLite database.
         * @param workDir scratch dir the DB file is materialised into for reading.
         * @return the parsed backup, or null when [input] isn't a Pocket Casts export.
         */
        fun read(input: InputStream, workDir: File): PocketCastsBackup? {
            // Clearing the scratch dir first keeps files from an earlier read, such as a stale
            // -wal or an old database, from being mixed into this one or passing the existence
            // check below.
            workDir.deleteRecursively().also { workDir.mkdirs() }
            val stream = (input as? BufferedInputStream) ?: BufferedInputStream(input)
            // Marking before the 16-byte sniff and resetting after lets the zip or copy path read
            // the stream from byte 0 again.
            stream.mark(16)
            val head = ByteArray(16).also { stream.read(it) }
            stream.reset()

            val dbFile = File(workDir, DB_NAME)
            // A leading "PK" is the zip signature.
            if (head[0] == 'P'.code.toByte() && head[1] == 'K'.code.toByte()) {
                ZipInputStream(stream).use { zin ->
                    var entry = zin.nextEntry
                    while (entry != null) {
                        // Only the last path segment is used, so matching entries are found at any
                        // folder depth. Each is written under one of three fixed names directly
                        // inside workDir.
                        val name = entry.name.substringAfterLast('/')
                        if (!entry.isDirectory &&
                            (name == "pocketcasts" || name == "pocketcasts-wal" || name == "pocketcasts-shm")
                        ) {
                            File(workDir, name).outputStream().use { zin.copyTo(it) }
                        }
                        entry = zin.nextEntry
                    }
                }
            } else if (String(head, Charsets.US_ASCII).startsWith("SQLite format 3")) {
                dbFile.outputStream().use { stream.copyTo(it) }
            } else {
                return null
            }
            // A zip that held no `pocketcasts` entry reaches here with nothing written.
            if (!dbFile.exists()) return null
            // The copied -wal and -shm files sit beside the database under matching names, so
            // SQLite reads them as part of it.
            return SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READWRITE).use(::read)
        }

        @Suppress("LongMethod")
        private fun read(db: SQLiteDatabase): PocketCastsBackup {
            val podcastCols = columns(db, "podcasts")
            val podcasts = if (podcastCols.isEmpty()) emptyList() else {
                // Without a subscribed column, every podcast row is taken.
                val where = if ("subscribed" in podcastCols) " WHERE subscribed = 1" else ""
                db.rawQuery("SELECT * FROM podcasts$where", null).use { c ->
                    buildList {
                        while (c.moveToNext()) {
                            // The speed is kept only when the override flag is set and the value
                            // is above 0 and not exactly 1.0. Otherwise it becomes null.
                            val overrides = c.bool("override_global_effects")
                            add(Podcast(
                                uuid = c.str("uuid") ?: continue,
                                title = c.str("title").orEmpty(),
                                author = c.str("author").orEmpty(),
                                speed = c.dbl("playback_speed")?.toFloat()
                                    ?.takeIf { overrides && it > 0f && it != 1f },
                                skipStartSec = c.int_("start_from") ?: 0,
                                skipEndSec = c.int_("skip_last") ?: 0,
                            ))
                        }
                    }
                }
            }

            val episodeCols = columns(db, "podcast_episodes")
            // This is checked before the episode query because its subquery would fail if
            // up_next_episodes were absent.
            val upNextExists = columns(db, "up_next_episodes").isNotEmpty()
            val episodes = if (episodeCols.isEmpty()) emptyList() else {
                // The "what has any history" rule: anything touched, plus current Up Next
                // entries (so the queue imports whole even for unplayed episodes).
                val where = buildString {
                    // A status of 0 with no progress means the episode was never touched, so it is
                    // left out.
                    append(" WHERE playing_status != 0 OR played_up_to > 0")
                    // This subquery ignores playlistId, so episodes in any up_next row are kept.
                    if (upNextExists) append(" OR uuid IN (SELECT episodeUuid FROM up_next_episodes)")
                }
                db.rawQuery("SELECT * FROM podcast_episodes$where", null).use { c ->
                    buildList {
                        while (c.moveToNext()) {
                            val status = c.int_("playing_status") ?: 0
                            add(Episode(
                                uuid = c.str("uuid") ?: continue,
                                podcastUuid = c.str("podcast_id").orEmpty(),
                                title = c.str("title").orEmpty(),
                                url = c.str("download_url"),
                                publishedAt = c.long_("published_date") ?: 0L,
                                durationSec = c.dbl("duration")?.toInt() ?: 0,
                                playedUpToSec = c.dbl("played_up_to")?.toInt() ?: 0,
                                completed = status == 2,
                                inProgress = status == 1,
                                // Prefer explicit interaction time; fall back to when the
                                // played marker itself was written.
                                lastPlayedAt = c.long_("last_playback_interaction_date")
                                    ?: c.long_("played_up_to_modified"),
                            ))
                        }
                    }
                }
            }

            val upNextCols = columns(db, "up_next_episodes")
            val upNext = if (upNextCols.isEmpty()) emptyList() else {
                // Only the unnamed queue (playlistId IS NULL) is imported; the column
                // may be absent, in which case every row belongs to the queue.
                val playlistFilter = if ("playlistId" in upNextCols) " WHERE playlistId IS NULL" else ""
                // Rows are read in position order so the queue keeps its sequence. Null uuids are
                // dropped.
                db.rawQuery("SELECT episodeUuid FROM up_next_episodes$playlistFilter ORDER BY position", null)
                    .use { c -> buildList { while (c.moveToNext()) c.getString(0)?.let(::add) } }
            }
            return PocketCastsBackup(podcasts, episodes, upNext)
        }

        /** PRAGMA table_info — empty when the table doesn't exist on this device. */
        private fun columns(db: SQLiteDatabase, table: String): Set<String> =
            runCatching {
                db.rawQuery("PRAGMA table_info($table)", null).use { c ->
                    buildSet { while (c.moveToNext()) add(c.getString(c.getColumnIndexOrThrow("name"))) }
                }
            }.getOrDefault(emptySet())

        /**
         * A missing column and an SQL NULL both give null, so every accessor treats them the same.
         */
        private fun Cursor.idx(name: String): Int? =
            getColumnIndex(name).takeIf { it >= 0 && !isNull(it) }

        private fun Cursor.str(name: String): String? = idx(name)?.let(::getString)
        private fun Cursor.int_(name: String): Int? = idx(name)?.let(::getInt)

        /** Only positive values count; zero or negative timestamps read as absent. */
        private fun Cursor.long_(name: String): Long? = idx(name)?.let(::getLong)?.takeIf { it > 0L }
        private fun Cursor.dbl(name: String): Double? = idx(name)?.let(::getDouble)
        /**
         * A missing or NULL flag reads as false.
         */
        private fun Cursor.bool(name: String): Boolean = (int_(name) ?: 0) != 0
    }
}
