package com.cyrora.prism.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Schema steps before version 9. Nothing in the sources records those schemas, so these steps
 * can't carry such a database forward; each fails the open the same way a missing migration would.
 */
private class UnknownSchemaMigration(from: Int) : Migration(from, from + 1) {
    override fun migrate(db: SupportSQLiteDatabase) {
        error("No record of database version $startVersion: it can't be upgraded")
    }
}

val MIGRATION_1_2: Migration = UnknownSchemaMigration(1)
val MIGRATION_2_3: Migration = UnknownSchemaMigration(2)
val MIGRATION_3_4: Migration = UnknownSchemaMigration(3)
val MIGRATION_4_5: Migration = UnknownSchemaMigration(4)
val MIGRATION_5_6: Migration = UnknownSchemaMigration(5)
val MIGRATION_6_7: Migration = UnknownSchemaMigration(6)
val MIGRATION_7_8: Migration = UnknownSchemaMigration(7)
val MIGRATION_8_9: Migration = UnknownSchemaMigration(8)

/**
 * Version 9 named its tables and columns as the entity and DAO sources did before version 12:
 * `queue_items`, `youtube_waits` (foreign key to episodes), snake_case columns in clips (foreign
 * key, index on episode_id), folders, listening_stats and episodes, and unique/plain indices on
 * shows. Each table is rebuilt under the names and shape it has from version 10 on; rows are
 * copied, a NULL in a column that is NOT NULL now takes the column's default.
 */
val MIGRATION_9_10 = object : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("DROP INDEX IF EXISTS `index_shows_rssUrl`")
        db.execSQL("DROP INDEX IF EXISTS `index_shows_youtubeChannelId`")
        db.execSQL("ALTER TABLE `queue_items` RENAME TO `queue`")
        // Tables that point at episodes go first, so their foreign keys are gone before episodes
        // is dropped.
        db.rebuild(
            "youtube_wait", "youtube_waits",
            "CREATE TABLE IF NOT EXISTS `youtube_wait` (`episodeId` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `origin` TEXT NOT NULL, `matchedAt` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))",
            "episodeId, addedAt, origin, matchedAt",
            "episodeId, addedAt, origin, matchedAt",
        )
        db.rebuild(
            "clips", "clips",
            "CREATE TABLE IF NOT EXISTS `clips` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `episodeId` TEXT NOT NULL, `startSec` INTEGER NOT NULL, `endSec` INTEGER NOT NULL, `text` TEXT, `createdAt` INTEGER NOT NULL)",
            "id, episodeId, startSec, endSec, text, createdAt",
            "id, episode_id, start_sec, end_sec, text, created_at",
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_clips_episodeId` ON `clips` (`episodeId`)")
        db.rebuild(
            "folders", "folders",
            "CREATE TABLE IF NOT EXISTS `folders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncId` TEXT NOT NULL, `syncAt` INTEGER NOT NULL)",
            "id, name, position, createdAt, syncId, syncAt",
            "id, name, position, created_at, sync_id, sync_at",
        )
        db.rebuild(
            "listening_stats", "listening_stats",
            "CREATE TABLE IF NOT EXISTS `listening_stats` (`day` TEXT NOT NULL, `showId` TEXT NOT NULL, `listenedMs` INTEGER NOT NULL, `speedSavedMs` INTEGER NOT NULL, `silenceSavedMs` INTEGER NOT NULL, `sponsorSavedMs` INTEGER NOT NULL, PRIMARY KEY(`day`, `showId`))",
            "day, showId, listenedMs, speedSavedMs, silenceSavedMs, sponsorSavedMs",
            "day, show_id, listened_ms, speed_saved_ms, silence_saved_ms, sponsor_saved_ms",
        )
        // download_completed_at has no column any more; yt_matched_at becomes the check time.
        db.rebuild(
            "episodes", "episodes",
            "CREATE TABLE IF NOT EXISTS `episodes` (`id` TEXT NOT NULL, `showId` TEXT NOT NULL, `guid` TEXT NOT NULL, `number` INTEGER, `season` INTEGER, `title` TEXT NOT NULL, `publishedAt` INTEGER NOT NULL, `durationSec` INTEGER NOT NULL, `enclosureUrl` TEXT NOT NULL, `enclosureType` TEXT, `enclosureLength` INTEGER NOT NULL, `artUrl` TEXT, `showNotesHtml` TEXT NOT NULL, `chaptersUrl` TEXT, `chaptersData` TEXT, `transcriptUrl` TEXT, `youtubeVideoId` TEXT, `youtubeCheckedAt` INTEGER NOT NULL, `youtubeLocked` INTEGER NOT NULL, `youtubeRejected` TEXT, `resolvedSource` TEXT NOT NULL, `positionSec` INTEGER NOT NULL, `played` INTEGER NOT NULL, `lastPlayedAt` INTEGER, `downloadState` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, `localPath` TEXT, `downloadSource` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `syncAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "id, showId, guid, number, season, title, publishedAt, durationSec, enclosureUrl, " +
                "enclosureType, enclosureLength, artUrl, showNotesHtml, chaptersUrl, chaptersData, " +
                "transcriptUrl, youtubeVideoId, youtubeCheckedAt, youtubeLocked, youtubeRejected, " +
                "resolvedSource, positionSec, played, lastPlayedAt, downloadState, downloadedBytes, " +
                "localPath, downloadSource, addedAt, syncAt",
            "id, show_id, guid, number, season, title, pub_date, duration_sec, enclosureUrl, " +
                "enclosureType, enclosureLength, artUrl, showNotesHtml, chaptersUrl, chapters_data, " +
                "transcriptUrl, yt_video_id, COALESCE(yt_matched_at, 0), COALESCE(yt_matches_locked, 0), " +
                "yt_rejected_video_id, COALESCE(resolved_source, 'RSS'), position_sec, played, " +
                "last_played_at, download_state, local_bytes, local_path, " +
                "COALESCE(download_source, 'RSS'), addedAt, sync_at",
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_showId` ON `episodes` (`showId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_publishedAt` ON `episodes` (`publishedAt`)")
    }
}

/**
 * The sync bookkeeping tables: delete tombstones, per-key stamps (the queue's) and pulled states
 * parked until their episode exists. Version 9's sync table (SyncWatermarkEntity) is recorded
 * nowhere, so nothing of it is carried over.
 */
val MIGRATION_10_11 = object : Migration(10, 11) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_tombstones` (`kind` TEXT NOT NULL, `id` TEXT NOT NULL, `at` INTEGER NOT NULL, PRIMARY KEY(`kind`, `id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_meta` (`key` TEXT NOT NULL, `at` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_parked` (`episodeId` TEXT NOT NULL, `showId` TEXT NOT NULL, `positionSec` INTEGER NOT NULL, `played` INTEGER NOT NULL, `youtubeVideoId` TEXT, `at` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))")
    }
}

/** Creates [table] from [create] beside [from], copies the rows across and replaces [from]. */
private fun SupportSQLiteDatabase.rebuild(table: String, from: String, create: String, columns: String, select: String) {
    execSQL(create.replace("`$table`", "`${table}_new`"))
    execSQL("INSERT INTO `${table}_new` ($columns) SELECT $select FROM `$from`")
    execSQL("DROP TABLE `$from`")
    execSQL("ALTER TABLE `${table}_new` RENAME TO `$table`")
}
