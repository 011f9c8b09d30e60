package com.cyrora.prism.data.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/** SQLite triggers for sync change detection, plus tombstones.
 *
 *  The triggers maintain a `syncAt` stamp on changed rows, log a tombstone
 *  when a folder is deleted, and stamp the queue's `sync_meta` row on any
 *  queue change. */
object SyncTriggers {

  // Current time in epoch milliseconds.
  private const val NOW = "CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER)"

  /**
   * The update triggers run only when NEW.syncAt <= OLD.syncAt. A stamp from a trigger raises
   * syncAt, so that update fails the check and does not stamp again. A write that sets a higher
   * syncAt itself keeps its own value. IS NOT compares NULLs as values, so NULL to 'x' counts as a
   * change. The insert triggers stamp only rows inserted with syncAt = 0. Folder tombstones are
   * keyed on kind and syncId, so a repeat delete just refreshes at.
   */
  val all: List<String> = listOf(
    // Progress.
    """CREATE TRIGGER IF NOT EXISTS sync_episodes_changed AFTER UPDATE OF positionSec, played, youtubeVideoId ON episodes
           WHEN NEW.syncAt <= OLD.syncAt AND (NEW.positionSec IS NOT OLD.positionSec OR NEW.played IS NOT OLD.played OR NEW.youtubeVideoId IS NOT OLD.youtubeVideoId)
           BEGIN UPDATE episodes SET syncAt = $NOW WHERE id = NEW.id; END""",
    // Show config. Only the listed columns bump syncAt.
    """CREATE TRIGGER IF NOT EXISTS sync_shows_changed AFTER UPDATE ON shows
           WHEN NEW.syncAt <= OLD.syncAt AND (
             NEW.following IS NOT OLD.following OR NEW.speedOverride IS NOT OLD.speedOverride OR
             NEW.skipIntroSec IS NOT OLD.skipIntroSec OR NEW.skipOutroSec IS NOT OLD.skipOutroSec OR
             NEW.sponsorBlockEnabled IS NOT OLD.sponsorBlockEnabled OR NEW.autoDownloadCount IS NOT OLD.autoDownloadCount OR
             NEW.autoQueueNew IS NOT OLD.autoQueueNew OR NEW.waitForYouTube IS NOT OLD.waitForYouTube OR NEW.notifyNew IS NOT OLD.notifyNew OR NEW.sourcePref IS NOT OLD.sourcePref OR
             NEW.sourcePrefUserSet IS NOT OLD.sourcePrefUserSet OR NEW.youtubeChannelId IS NOT OLD.youtubeChannelId OR
             NEW.folderId IS NOT OLD.folderId)
           BEGIN UPDATE shows SET syncAt = $NOW WHERE id = NEW.id; END""",
    // A show inserted as followed gets stamped.
    """CREATE TRIGGER IF NOT EXISTS sync_shows_followed AFTER INSERT ON shows
           WHEN NEW.syncAt = 0 AND NEW.following = 1
           BEGIN UPDATE shows SET syncAt = $NOW WHERE id = NEW.id; END""",
    // Folders.
    """CREATE TRIGGER IF NOT EXISTS sync_folders_added AFTER INSERT ON folders
           WHEN NEW.syncAt = 0
           BEGIN UPDATE folders SET syncAt = $NOW WHERE id = NEW.id; END""",
    """CREATE TRIGGER IF NOT EXISTS sync_folders_changed AFTER UPDATE OF name, position ON folders
           WHEN NEW.syncAt <= OLD.syncAt
           BEGIN UPDATE folders SET syncAt = $NOW WHERE id = NEW.id; END""",
    """CREATE TRIGGER IF NOT EXISTS sync_folders_deleted AFTER DELETE ON folders
           BEGIN INSERT OR REPLACE INTO sync_tombstones(kind, id, at) VALUES ('folder', OLD.syncId, $NOW); END""",
    // Queue: any insert, update or delete stamps the queue's sync_meta row.
    """CREATE TRIGGER IF NOT EXISTS sync_queue_insert AFTER INSERT ON queue
           BEGIN INSERT OR REPLACE INTO sync_meta(`key`, at) VALUES ('queue', $NOW); END""",
    """CREATE TRIGGER IF NOT EXISTS sync_queue_update AFTER UPDATE ON queue
           BEGIN INSERT OR REPLACE INTO sync_meta(`key`, at) VALUES ('queue', $NOW); END""",
    """CREATE TRIGGER IF NOT EXISTS sync_queue_delete AFTER DELETE ON queue
           BEGIN INSERT OR REPLACE INTO sync_meta(`key`, at) VALUES ('queue', $NOW); END""",
  )

  /** Creates the triggers, if absent, on every open. */
  val callback: RoomDatabase.Callback = object : RoomDatabase.Callback() {
    // IF NOT EXISTS lets this run on every open without error. It also means a trigger that
    // already exists keeps its old body, even if its text here has changed.
    override fun onOpen(db: SupportSQLiteDatabase) {
      all.forEach(db::execSQL)
    }
  }
}
