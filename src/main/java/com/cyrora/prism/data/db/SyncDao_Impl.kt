/*
 * Runs each SyncDao query against the RoomDatabase: it prepares the SQL on a connection, binds
 * arguments by 1-based position, steps the statement, and maps the result rows into entities or
 * scalars. Reads go through performSuspending flagged read-only. Writes go through it inside a
 * transaction. The two multi-step operations reuse the interface's own bodies inside
 * performInTransactionSuspending, so their steps commit together. Folder and show rows from
 * several queries share two private converters that look columns up by name. Pull writes compare a
 * remote stamp with syncAt, while push reads select rows stamped past a cursor.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Holds the database and two adapters built once in init; every other method prepares, uses and
 * closes a fresh statement per call, so no statement outlives its method.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class SyncDao_Impl(
  __db: RoomDatabase,
) : SyncDao {
  /**
   * The database all methods run through, assigned in init from the constructor parameter of the
   * same name.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused for each insertQueue call; its OR IGNORE clause skips a row that hits a
   * constraint instead of failing the whole list.
   */
  private val __insertAdapterOfQueueItemEntity: EntityInsertAdapter<QueueItemEntity>

  /**
   * Backs park, pairing an insert adapter with an update adapter for SyncParkedEntity rows.
   */
  private val __upsertAdapterOfSyncParkedEntity: EntityUpsertAdapter<SyncParkedEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfQueueItemEntity = object : EntityInsertAdapter<QueueItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `queue` (`episodeId`,`position`) VALUES (?,?)"

      // Positions match the column list: 1 is episodeId and 2 is position, widened to Long because
      // SQLite integers bind as 64-bit values.
      protected override fun bind(statement: SQLiteStatement, entity: QueueItemEntity) {
        statement.bindText(1, entity.episodeId)
        statement.bindLong(2, entity.position.toLong())
      }
    }
    // The insert runs first; a row already parked for the episode is updated instead.
    this.__upsertAdapterOfSyncParkedEntity =
        EntityUpsertAdapter<SyncParkedEntity>(SyncParkedInsertAdapter(), SyncParkedUpdateAdapter())
  }

  /**
   * Stores a remote play state for an episode not stored here yet; parkedReady returns it once the
   * episode row exists, and unpark removes it.
   */
  public override suspend fun park(row: SyncParkedEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfSyncParkedEntity.upsert(_connection, row)
  }

  /**
   * Inserts the items in list order inside one write transaction, so an error rolls back the rows
   * already added by this call.
   */
  public override suspend fun insertQueue(items: List<QueueItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfQueueItemEntity.insert(_connection, items)
  }

  /**
   * Runs unfileFolder, deleteFolder and stampTombstone as one transaction, so a failure in any
   * step rolls back the others instead of, for example, deleting the folder but leaving its
   * tombstone with the local stamp.
   */
  public override suspend fun deleteFolderFromRemote(syncId: String, at: Long): Unit =
      performInTransactionSuspending(__db) {
    // super@SyncDao_Impl calls the interface's default body, which dispatches back to this class's
    // overrides of the three steps.
    super@SyncDao_Impl.deleteFolderFromRemote(syncId, at)
  }

  /**
   * Clears and refills the queue and sets its stamp in one transaction, so other connections see
   * either the old queue or the new one. For example, ids [a, b, c] with at 500 gives rows (a, 0),
   * (b, 1), (c, 2) and a sync_meta queue stamp of 500. An empty ids list still empties the queue
   * and stores the stamp.
   */
  public override suspend fun replaceQueue(ids: List<String>, at: Long): Unit =
      performInTransactionSuspending(__db) {
    super@SyncDao_Impl.replaceQueue(ids, at)
  }

  /**
   * The default now comes from the interface declaration, since an override can't redeclare it.
   * Rows already stamped fail syncAt = 0, so a second call leaves the first stamps in place.
   */
  public override suspend fun stampExistingShows(now: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "UPDATE shows SET syncAt = ? WHERE syncAt = 0 AND following = 1"
    // use closes the statement even when step throws; a single step runs the whole UPDATE, since
    // it returns no rows.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, now)
      _stmt.step()
    }
  }

  /**
   * An episode with played = 0 and positionSec = 0 keeps syncAt 0 and stays out of the first push.
   */
  public override suspend fun stampExistingEpisodes(now: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String =
        "UPDATE episodes SET syncAt = ? WHERE syncAt = 0 AND (played = 1 OR positionSec > 0)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, now)
      _stmt.step()
    }
  }

  /**
   * Every unstamped folder is stamped, with no extra condition like the ones on shows and
   * episodes.
   */
  public override suspend fun stampExistingFolders(now: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE folders SET syncAt = ? WHERE syncAt = 0"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, now)
      _stmt.step()
    }
  }

  /**
   * The SELECT yields a row only when queue has any row, so an empty queue inserts nothing and
   * leaves sync_meta as it was. Otherwise OR REPLACE overwrites the stamp under the 'queue' key.
   */
  public override suspend fun stampExistingQueue(now: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String =
        "INSERT OR REPLACE INTO sync_meta(`key`, at) SELECT 'queue', ? WHERE EXISTS (SELECT 1 FROM queue)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, now)
      _stmt.step()
    }
  }

  /**
   * Has no syncAt = 0 filter, so episodes stamped before are restamped to now as well; now has no
   * default here.
   */
  public override suspend fun stampMatchedEpisodes(now: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET syncAt = ? WHERE youtubeVideoId IS NOT NULL"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, now)
      _stmt.step()
    }
  }

  /**
   * Returns null both when no row matches and when the stored at is NULL.
   */
  public override suspend fun metaAt(key: String): Long? {
    val _sql: String = "SELECT at FROM sync_meta WHERE `key` = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, key)
        val _result: Long?
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = _stmt.getLong(0)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * OR REPLACE turns a conflicting insert into a replacement, so writing a key again changes its
   * at instead of failing.
   */
  public override suspend fun setMeta(key: String, at: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "INSERT OR REPLACE INTO sync_meta(`key`, at) VALUES (?, ?)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, key)
      _stmt.bindLong(2, at)
      _stmt.step()
    }
  }

  /**
   * The comparison is strictly greater: with since = 100, a folder stamped 100 is left out and one
   * stamped 101 is returned. Ascending order puts the highest stamp last.
   */
  public override suspend fun foldersChangedSince(since: Long): List<FolderEntity> {
    val _sql: String = "SELECT * FROM folders WHERE syncAt > ? ORDER BY syncAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, since)
        val _result: MutableList<FolderEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_comCyroraPrismDataDbFolderEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Column indexes are resolved once before the loop and reused for each row; the same strict >
   * applies to at, within one kind.
   */
  public override suspend fun tombstonesSince(kind: String, since: Long): List<SyncTombstoneEntity> {
    val _sql: String = "SELECT * FROM sync_tombstones WHERE kind = ? AND at > ? ORDER BY at"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, kind)
        _stmt.bindLong(2, since)
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAt: Int = getColumnIndexOrThrow(_stmt, "at")
        val _result: MutableList<SyncTombstoneEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(SyncTombstoneEntity(_stmt.getText(_columnIndexOfKind),
              _stmt.getText(_columnIndexOfId), _stmt.getLong(_columnIndexOfAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same cursor rule as foldersChangedSince, applied to shows.syncAt, with full rows mapped by the
   * show converter.
   */
  public override suspend fun showsChangedSince(since: Long): List<ShowEntity> {
    val _sql: String = "SELECT * FROM shows WHERE syncAt > ? ORDER BY syncAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, since)
        val _result: MutableList<ShowEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_comCyroraPrismDataDbShowEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No cursor: returns every folder in position order.
   */
  public override suspend fun allFolders(): List<FolderEntity> {
    val _sql: String = "SELECT * FROM folders ORDER BY position"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<FolderEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_comCyroraPrismDataDbFolderEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT caps one batch. With since = 0, limit = 2 and stamps 5, 7 and 9, it returns 5 and 7; a
   * following call with since = 7 returns 9.
   */
  public override suspend fun episodesChangedSince(since: Long, limit: Int): List<EpisodeSyncRow> {
    val _sql: String =
        "SELECT id, showId, positionSec, durationSec, played, youtubeVideoId, syncAt FROM episodes WHERE syncAt > ? ORDER BY syncAt LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, since)
        _stmt.bindLong(2, limit.toLong())
        // Fixed indexes follow the SELECT column order.
        val _result: MutableList<EpisodeSyncRow> = mutableListOf()
        while (_stmt.step()) {
          val _tmpYoutubeVideoId: String?
          if (_stmt.isNull(5)) {
            _tmpYoutubeVideoId = null
          } else {
            _tmpYoutubeVideoId = _stmt.getText(5)
          }
          // Integer columns come back as Long and are narrowed; played is true for any nonzero
          // value.
          _result.add(EpisodeSyncRow(_stmt.getText(0), _stmt.getText(1),
              _stmt.getLong(2).toInt(), _stmt.getLong(3).toInt(), _stmt.getLong(4).toInt() != 0,
              _tmpYoutubeVideoId, _stmt.getLong(6)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only the ids, in position order; the positions themselves aren't returned.
   */
  public override suspend fun queueIds(): List<String> {
    val _sql: String = "SELECT episodeId FROM queue ORDER BY position"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first row stepped, or null when no show has this id.
   */
  public override suspend fun show(id: String): ShowEntity? {
    val _sql: String = "SELECT * FROM shows WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        val _result: ShowEntity?
        if (_stmt.step()) {
          _result = __entityStatementConverter_comCyroraPrismDataDbShowEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * If several folders shared a syncId, only the first row stepped is returned.
   */
  public override suspend fun folderBySyncId(syncId: String): FolderEntity? {
    val _sql: String = "SELECT * FROM folders WHERE syncId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, syncId)
        val _result: FolderEntity?
        if (_stmt.step()) {
          _result = __entityStatementConverter_comCyroraPrismDataDbFolderEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites every listed column and syncAt with no stamp comparison, unlike applyFolder and
   * applyEpisode; a showId with no row changes nothing and reports nothing.
   */
  public override suspend fun applyShow(
    showId: String,
    following: Boolean,
    speed: Float?,
    skipIntro: Int,
    skipOutro: Int,
    sponsorBlock: Boolean,
    autoDownload: Int,
    autoQueue: Boolean,
    waitForYouTube: Boolean,
    notifyNew: Boolean,
    sourcePref: String,
    sourcePrefUserSet: Boolean,
    ytChannelId: String?,
    ytChannelName: String?,
    folderId: Long?,
    at: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |UPDATE shows SET following = ?, speedOverride = ?, skipIntroSec = ?,
        |           skipOutroSec = ?, sponsorBlockEnabled = ?, autoDownloadCount = ?,
        |           autoQueueNew = ?, waitForYouTube = ?, notifyNew = ?,
        |           sourcePref = ?, sourcePrefUserSet = ?, youtubeChannelId = ?,
        |           youtubeChannelName = ?, folderId = ?, syncAt = ? WHERE id = ?
        """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, if (following) 1L else 0L)
      // Null clears speedOverride; a value is widened to Double because SQLite binds REAL values
      // as doubles.
      if (speed == null) {
        _stmt.bindNull(2)
      } else {
        _stmt.bindDouble(2, speed.toDouble())
      }
      _stmt.bindLong(3, skipIntro.toLong())
      _stmt.bindLong(4, skipOutro.toLong())
      _stmt.bindLong(5, if (sponsorBlock) 1L else 0L)
      _stmt.bindLong(6, autoDownload.toLong())
      _stmt.bindLong(7, if (autoQueue) 1L else 0L)
      _stmt.bindLong(8, if (waitForYouTube) 1L else 0L)
      _stmt.bindLong(9, if (notifyNew) 1L else 0L)
      _stmt.bindText(10, sourcePref)
      _stmt.bindLong(11, if (sourcePrefUserSet) 1L else 0L)
      if (ytChannelId == null) {
        _stmt.bindNull(12)
      } else {
        _stmt.bindText(12, ytChannelId)
      }
      if (ytChannelName == null) {
        _stmt.bindNull(13)
      } else {
        _stmt.bindText(13, ytChannelName)
      }
      // A null folderId stores NULL, which takes the show out of any folder.
      if (folderId == null) {
        _stmt.bindNull(14)
      } else {
        _stmt.bindLong(14, folderId)
      }
      _stmt.bindLong(15, at)
      // showId binds last, to WHERE placeholder 16, after the fifteen SET values.
      _stmt.bindText(16, showId)
      _stmt.step()
    }
  }

  /**
   * Must run before deleteFolder. The subquery finds the folder's id through its syncId row, so
   * once that row is deleted it matches nothing and the shows keep the old folderId.
   */
  public override suspend fun unfileFolder(syncId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String =
        "UPDATE shows SET folderId = NULL WHERE folderId IN (SELECT id FROM folders WHERE syncId = ?)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, syncId)
      _stmt.step()
    }
  }

  public override suspend fun deleteFolder(syncId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM folders WHERE syncId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, syncId)
      _stmt.step()
    }
  }

  /**
   * Only updates: with no tombstone for this kind and id, it changes nothing and creates none.
   */
  public override suspend fun stampTombstone(kind: String, id: String, at: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sync_tombstones SET at = ? WHERE kind = ? AND id = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, at)
      _stmt.bindText(2, kind)
      _stmt.bindText(3, id)
      _stmt.step()
    }
  }

  /**
   * at binds twice, as the new stamp and in the syncAt < at guard. With a local syncAt of 200, an
   * at of 150 or 200 changes nothing and 250 applies; an unknown syncId also changes nothing.
   */
  public override suspend fun applyFolder(syncId: String, name: String, position: Int, at: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE folders SET name = ?, position = ?, syncAt = ? WHERE syncId = ? AND syncAt < ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, name)
      _stmt.bindLong(2, position.toLong())
      _stmt.bindLong(3, at)
      _stmt.bindText(4, syncId)
      _stmt.bindLong(5, at)
      _stmt.step()
    }
  }

  /**
   * at fills both createdAt and syncAt, so the new row starts with the remote stamp as its sync
   * time.
   */
  public override suspend fun insertFolder(syncId: String, name: String, position: Int, at: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "INSERT INTO folders(name, position, createdAt, syncId, syncAt) VALUES (?, ?, ?, ?, ?)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, name)
      _stmt.bindLong(2, position.toLong())
      _stmt.bindLong(3, at)
      _stmt.bindText(4, syncId)
      _stmt.bindLong(5, at)
      _stmt.step()
    }
  }

  /**
   * Returns the number of rows the UPDATE changed: 1 when applied, 0 otherwise.
   */
  public override suspend fun applyEpisode(
    id: String,
    pos: Int,
    played: Boolean,
    ytId: String?,
    at: Long,
  ): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE episodes SET positionSec = ?, played = ?, youtubeVideoId = COALESCE(?, youtubeVideoId), syncAt = ? WHERE id = ? AND syncAt < ?"
    // With a local syncAt of 300, an at of 400 applies and returns 1; an at of 300 returns 0, as
    // does an id with no row.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, pos.toLong())
      _stmt.bindLong(2, if (played) 1L else 0L)
      if (ytId == null) {
        _stmt.bindNull(3)
      } else {
        _stmt.bindText(3, ytId)
      }
      _stmt.bindLong(4, at)
      _stmt.bindText(5, id)
      _stmt.bindLong(6, at)
      _stmt.step()
      // Reads the change count on this same connection right after step, before any other
      // statement can run on it.
      getTotalChangedRows(_connection)
    }
  }

  /**
   * Null when no episode has this id, or when its syncAt is NULL.
   */
  public override suspend fun episodeSyncAt(id: String): Long? {
    val _sql: String = "SELECT syncAt FROM episodes WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        val _result: Long?
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = _stmt.getLong(0)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The inner join drops parked rows whose episode is absent; column indexes are looked up by name
   * because of the sync_parked.* projection.
   */
  public override suspend fun parkedReady(): List<SyncParkedEntity> {
    val _sql: String =
        "SELECT sync_parked.* FROM sync_parked INNER JOIN episodes ON episodes.id = sync_parked.episodeId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfShowId: Int = getColumnIndexOrThrow(_stmt, "showId")
        val _columnIndexOfPositionSec: Int = getColumnIndexOrThrow(_stmt, "positionSec")
        val _columnIndexOfPlayed: Int = getColumnIndexOrThrow(_stmt, "played")
        val _columnIndexOfYoutubeVideoId: Int = getColumnIndexOrThrow(_stmt, "youtubeVideoId")
        val _columnIndexOfAt: Int = getColumnIndexOrThrow(_stmt, "at")
        val _result: MutableList<SyncParkedEntity> = mutableListOf()
        while (_stmt.step()) {
          val _tmpYoutubeVideoId: String?
          if (_stmt.isNull(_columnIndexOfYoutubeVideoId)) {
            _tmpYoutubeVideoId = null
          } else {
            _tmpYoutubeVideoId = _stmt.getText(_columnIndexOfYoutubeVideoId)
          }
          _result.add(SyncParkedEntity(_stmt.getText(_columnIndexOfEpisodeId),
              _stmt.getText(_columnIndexOfShowId), _stmt.getLong(_columnIndexOfPositionSec).toInt(),
              _stmt.getLong(_columnIndexOfPlayed).toInt() != 0, _tmpYoutubeVideoId,
              _stmt.getLong(_columnIndexOfAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every parked row for the episode; when there are none, it does nothing.
   */
  public override suspend fun unpark(episodeId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM sync_parked WHERE episodeId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, episodeId)
      _stmt.step()
    }
  }

  /**
   * Removes all queue rows; replaceQueue calls it first inside its transaction.
   */
  public override suspend fun clearQueue(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM queue"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Looks each column up by name, so any SELECT * column order works; getColumnIndexOrThrow throws
   * if a column is absent. Every field is read as non-null.
   */
  private fun __entityStatementConverter_comCyroraPrismDataDbFolderEntity(statement: SQLiteStatement):
      FolderEntity = FolderEntity(
      statement.getLong(getColumnIndexOrThrow(statement, "id")),
      statement.getText(getColumnIndexOrThrow(statement, "name")),
      statement.getLong(getColumnIndexOrThrow(statement, "position")).toInt(),
      statement.getLong(getColumnIndexOrThrow(statement, "createdAt")),
      statement.getText(getColumnIndexOrThrow(statement, "syncId")),
      statement.getLong(getColumnIndexOrThrow(statement, "syncAt")))

  /**
   * Resolves six nullable columns once so they can be tested with isNull; the local helpers look
   * the other columns up by name on each use.
   */
  private fun __entityStatementConverter_comCyroraPrismDataDbShowEntity(statement: SQLiteStatement):
      ShowEntity {
    val _columnIndexOfAccent: Int = getColumnIndexOrThrow(statement, "accent")
    val _columnIndexOfAccent2: Int = getColumnIndexOrThrow(statement, "accent2")
    val _columnIndexOfDeep: Int = getColumnIndexOrThrow(statement, "deep")
    val _columnIndexOfAvgL: Int = getColumnIndexOrThrow(statement, "avgL")
    val _columnIndexOfSpeedOverride: Int = getColumnIndexOrThrow(statement, "speedOverride")
    val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(statement, "folderId")
    fun text(name: String): String = statement.getText(getColumnIndexOrThrow(statement, name))
    fun textOrNull(name: String): String? = getColumnIndexOrThrow(statement, name).let {
      if (statement.isNull(it)) null else statement.getText(it)
    }
    fun long(name: String): Long = statement.getLong(getColumnIndexOrThrow(statement, name))
    fun int(name: String): Int = long(name).toInt()
    // Booleans are stored as integers; any nonzero value reads as true.
    fun bool(name: String): Boolean = long(name).toInt() != 0
    fun intOrNull(index: Int): Int? = if (statement.isNull(index)) null else statement.getLong(index).toInt()
    // SQLite REAL comes back as a double and is narrowed to Float.
    fun floatOrNull(index: Int): Float? = if (statement.isNull(index)) null else statement.getDouble(index).toFloat()
    // The arguments are positional, so their order must track ShowEntity's constructor parameters.
    return ShowEntity(text("id"), text("title"), text("author"), text("description"),
        textOrNull("artUrl"), text("rssUrl"), textOrNull("link"), intOrNull(_columnIndexOfAccent),
        intOrNull(_columnIndexOfAccent2), intOrNull(_columnIndexOfDeep),
        floatOrNull(_columnIndexOfAvgL), bool("paletteFromTitle"), textOrNull("youtubeChannelId"),
        textOrNull("youtubeChannelName"), text("sourcePref"), bool("sourcePrefUserSet"),
        long("youtubeMatchedAt"), floatOrNull(_columnIndexOfSpeedOverride), int("skipIntroSec"),
        int("skipOutroSec"), bool("sponsorBlockEnabled"), int("autoDownloadCount"),
        bool("autoQueueNew"), bool("waitForYouTube"), bool("notifyNew"),
        if (statement.isNull(_columnIndexOfFolderId)) null else statement.getLong(_columnIndexOfFolderId),
        bool("following"), long("subscribedAt"), long("lastRefreshedAt"), long("syncAt"))
  }

  /**
   * Declares no type converters, since every column read here maps to a primitive or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
