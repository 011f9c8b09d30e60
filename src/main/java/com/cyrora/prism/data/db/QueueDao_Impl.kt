/*
 * Implements QueueDao on a Room database whose queue table holds one row per queued episode with
 * an integer position. Its methods insert, upsert, list, count, delete and observe those rows.
 * Writes and one-shot reads run through performSuspending. observe returns a Flow from createFlow
 * that re-runs its query whenever the shows, episodes or queue tables change. Queued episodes are
 * read in two passes over one statement: the first pass gathers show ids, a helper fills an
 * ArrayMap with those shows, and the second pass pairs each episode row with its show from the
 * map. Both entity adapters are built once in init and reused by every call.
 */
package com.cyrora.prism.data.db

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class QueueDao_Impl(
  __db: RoomDatabase,
) : QueueDao {
  /**
   * Database handle passed to every performSuspending and createFlow call; assigned in init before
   * any adapter is used.
   */
  private val __db: RoomDatabase

  /**
   * Adapter used by insert. Its statement ignores rows that would break a constraint, so inserting
   * an already-queued episode can leave the existing row and its position unchanged instead of
   * throwing.
   */
  private val __insertAdapterOfQueueItemEntity: EntityInsertAdapter<QueueItemEntity>

  /**
   * Adapter used by upsertAll. It pairs a plain INSERT with an UPDATE keyed by episodeId.
   */
  private val __upsertAdapterOfQueueItemEntity: EntityUpsertAdapter<QueueItemEntity>
  init {
    this.__db = __db
    // OR IGNORE makes SQLite skip a conflicting row silently, so insert reports no error for a
    // duplicate.
    this.__insertAdapterOfQueueItemEntity = object : EntityInsertAdapter<QueueItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `queue` (`episodeId`,`position`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: QueueItemEntity) {
        // Bind indexes are 1-based and follow the column list order: episodeId is 1 and position
        // is 2.
        statement.bindText(1, entity.episodeId)
        statement.bindLong(2, entity.position.toLong())
      }
    }
    // Room's upsert adapter runs the insert first. If that hits a unique-constraint conflict, it
    // runs the update for the same entity, so new rows are added and existing ones are rewritten.
    this.__upsertAdapterOfQueueItemEntity = EntityUpsertAdapter<QueueItemEntity>(object :
        EntityInsertAdapter<QueueItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `queue` (`episodeId`,`position`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: QueueItemEntity) {
        statement.bindText(1, entity.episodeId)
        statement.bindLong(2, entity.position.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<QueueItemEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `queue` SET `episodeId` = ?,`position` = ? WHERE `episodeId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: QueueItemEntity) {
        statement.bindText(1, entity.episodeId)
        statement.bindLong(2, entity.position.toLong())
        // episodeId is bound twice: once as the value to write and once as the WHERE key. The
        // update therefore finds the existing row by its id and in effect only changes its
        // position.
        statement.bindText(3, entity.episodeId)
      }
    })
  }

  /**
   * The arguments false and true request a writable connection inside a transaction.
   */
  public override suspend fun insert(item: QueueItemEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfQueueItemEntity.insert(_connection, item)
  }

  /**
   * All items are upserted inside one transaction. If one item fails, the exception propagates and
   * the batch is rolled back as a whole, not left half-applied.
   */
  public override suspend fun upsertAll(items: List<QueueItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfQueueItemEntity.upsert(_connection, items)
  }

  public override fun observe(): Flow<List<EpisodeWithShow>> {
    // The inner join drops any queue row whose episodeId has no matching episode. Results follow
    // queue.position ascending. For example, positions 2, 0, 5 come back in the order 0, 2, 5.
    val _sql: String = "SELECT episodes.* FROM episodes INNER JOIN queue ON queue.episodeId = episodes.id ORDER BY queue.position"
    // shows is in the watched tables even though the SQL does not name it, because each result row
    // also carries a show loaded by the helper. A change to a show must re-emit the list. The true
    // argument runs each query pass in a transaction.
    return createFlow(__db, true, arrayOf("shows", "episodes", "queue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // getColumnIndexOrThrow throws if the column is missing from episodes.*, so a column-name
        // mismatch fails the query instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShowId: Int = getColumnIndexOrThrow(_stmt, "showId")
        val _columnIndexOfGuid: Int = getColumnIndexOrThrow(_stmt, "guid")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "publishedAt")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "durationSec")
        val _columnIndexOfEnclosureUrl: Int = getColumnIndexOrThrow(_stmt, "enclosureUrl")
        val _columnIndexOfEnclosureType: Int = getColumnIndexOrThrow(_stmt, "enclosureType")
        val _columnIndexOfEnclosureLength: Int = getColumnIndexOrThrow(_stmt, "enclosureLength")
        val _columnIndexOfArtUrl: Int = getColumnIndexOrThrow(_stmt, "artUrl")
        val _columnIndexOfShowNotesHtml: Int = getColumnIndexOrThrow(_stmt, "showNotesHtml")
        val _columnIndexOfChaptersUrl: Int = getColumnIndexOrThrow(_stmt, "chaptersUrl")
        val _columnIndexOfChaptersData: Int = getColumnIndexOrThrow(_stmt, "chaptersData")
        val _columnIndexOfTranscriptUrl: Int = getColumnIndexOrThrow(_stmt, "transcriptUrl")
        val _columnIndexOfYoutubeVideoId: Int = getColumnIndexOrThrow(_stmt, "youtubeVideoId")
        val _columnIndexOfYoutubeCheckedAt: Int = getColumnIndexOrThrow(_stmt, "youtubeCheckedAt")
        val _columnIndexOfYoutubeLocked: Int = getColumnIndexOrThrow(_stmt, "youtubeLocked")
        val _columnIndexOfYoutubeRejected: Int = getColumnIndexOrThrow(_stmt, "youtubeRejected")
        val _columnIndexOfResolvedSource: Int = getColumnIndexOrThrow(_stmt, "resolvedSource")
        val _columnIndexOfPositionSec: Int = getColumnIndexOrThrow(_stmt, "positionSec")
        val _columnIndexOfPlayed: Int = getColumnIndexOrThrow(_stmt, "played")
        val _columnIndexOfLastPlayedAt: Int = getColumnIndexOrThrow(_stmt, "lastPlayedAt")
        val _columnIndexOfDownloadState: Int = getColumnIndexOrThrow(_stmt, "downloadState")
        val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfDownloadSource: Int = getColumnIndexOrThrow(_stmt, "downloadSource")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfSyncAt: Int = getColumnIndexOrThrow(_stmt, "syncAt")
        // Values start as null placeholders. Because ArrayMap keys are unique, five queued
        // episodes from two shows produce only two keys, and each show is fetched once.
        val _collectionrelationMap: ArrayMap<String, ShowEntity?> = ArrayMap<String, ShowEntity?>()
        while (_stmt.step()) {
          val _key: String = _stmt.getText(_columnIndexOfShowId)
          _collectionrelationMap.put(_key, null)
        }
        // Resetting rewinds the statement so the second loop reads the same rows again from the
        // start, after the shows have been loaded.
        _stmt.reset()
        // Fills the map in place, replacing each null with the matching ShowEntity. Any show id
        // with no row stays null.
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection,
            _collectionrelationMap)
        val _result: MutableList<EpisodeWithShow> = mutableListOf<EpisodeWithShow>()
        while (_stmt.step()) {
          val _tmpFirst: EpisodeEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpShowId: String
          _tmpShowId = _stmt.getText(_columnIndexOfShowId)
          val _tmpGuid: String
          _tmpGuid = _stmt.getText(_columnIndexOfGuid)
          val _tmpNumber: Int?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            // Integers come back from SQLite as Long and are narrowed to Int. Values outside the
            // Int range would wrap.
            _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          }
          val _tmpSeason: Int?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPublishedAt: Long
          _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          val _tmpDurationSec: Int
          _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          val _tmpEnclosureUrl: String
          _tmpEnclosureUrl = _stmt.getText(_columnIndexOfEnclosureUrl)
          val _tmpEnclosureType: String?
          if (_stmt.isNull(_columnIndexOfEnclosureType)) {
            _tmpEnclosureType = null
          } else {
            _tmpEnclosureType = _stmt.getText(_columnIndexOfEnclosureType)
          }
          val _tmpEnclosureLength: Long
          _tmpEnclosureLength = _stmt.getLong(_columnIndexOfEnclosureLength)
          val _tmpArtUrl: String?
          if (_stmt.isNull(_columnIndexOfArtUrl)) {
            _tmpArtUrl = null
          } else {
            _tmpArtUrl = _stmt.getText(_columnIndexOfArtUrl)
          }
          val _tmpShowNotesHtml: String
          _tmpShowNotesHtml = _stmt.getText(_columnIndexOfShowNotesHtml)
          val _tmpChaptersUrl: String?
          if (_stmt.isNull(_columnIndexOfChaptersUrl)) {
            _tmpChaptersUrl = null
          } else {
            _tmpChaptersUrl = _stmt.getText(_columnIndexOfChaptersUrl)
          }
          val _tmpChaptersData: String?
          if (_stmt.isNull(_columnIndexOfChaptersData)) {
            _tmpChaptersData = null
          } else {
            _tmpChaptersData = _stmt.getText(_columnIndexOfChaptersData)
          }
          val _tmpTranscriptUrl: String?
          if (_stmt.isNull(_columnIndexOfTranscriptUrl)) {
            _tmpTranscriptUrl = null
          } else {
            _tmpTranscriptUrl = _stmt.getText(_columnIndexOfTranscriptUrl)
          }
          val _tmpYoutubeVideoId: String?
          if (_stmt.isNull(_columnIndexOfYoutubeVideoId)) {
            _tmpYoutubeVideoId = null
          } else {
            _tmpYoutubeVideoId = _stmt.getText(_columnIndexOfYoutubeVideoId)
          }
          val _tmpYoutubeCheckedAt: Long
          _tmpYoutubeCheckedAt = _stmt.getLong(_columnIndexOfYoutubeCheckedAt)
          val _tmpYoutubeLocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfYoutubeLocked).toInt()
          // Booleans are stored as integers. Any nonzero value reads as true, and only 0 reads as
          // false.
          _tmpYoutubeLocked = _tmp != 0
          val _tmpYoutubeRejected: String?
          if (_stmt.isNull(_columnIndexOfYoutubeRejected)) {
            _tmpYoutubeRejected = null
          } else {
            _tmpYoutubeRejected = _stmt.getText(_columnIndexOfYoutubeRejected)
          }
          val _tmpResolvedSource: String
          _tmpResolvedSource = _stmt.getText(_columnIndexOfResolvedSource)
          val _tmpPositionSec: Int
          _tmpPositionSec = _stmt.getLong(_columnIndexOfPositionSec).toInt()
          val _tmpPlayed: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPlayed).toInt()
          _tmpPlayed = _tmp_1 != 0
          val _tmpLastPlayedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedAt)) {
            _tmpLastPlayedAt = null
          } else {
            _tmpLastPlayedAt = _stmt.getLong(_columnIndexOfLastPlayedAt)
          }
          val _tmpDownloadState: Int
          _tmpDownloadState = _stmt.getLong(_columnIndexOfDownloadState).toInt()
          val _tmpDownloadedBytes: Long
          _tmpDownloadedBytes = _stmt.getLong(_columnIndexOfDownloadedBytes)
          val _tmpLocalPath: String?
          if (_stmt.isNull(_columnIndexOfLocalPath)) {
            _tmpLocalPath = null
          } else {
            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          }
          val _tmpDownloadSource: String
          _tmpDownloadSource = _stmt.getText(_columnIndexOfDownloadSource)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpSyncAt: Long
          _tmpSyncAt = _stmt.getLong(_columnIndexOfSyncAt)
          // Constructor arguments are positional, so their order must match EpisodeEntity's
          // parameter list exactly.
          _tmpFirst =
              EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          val _tmpSecond: ShowEntity
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfShowId)
          // The show is looked up by the same showId that was used as a key in the first pass.
          val _tmpShowEntity: ShowEntity? = _collectionrelationMap.get(_tmpKey)
          // A queued episode whose show row is missing makes error throw IllegalStateException.
          // The whole emission fails rather than yielding a partial list, and the Flow collector
          // receives the exception.
          if (_tmpShowEntity == null) {
            error("Relationship item 'show' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'showId' and entityColumn named 'id'.")
          }
          _tmpSecond = _tmpShowEntity
          _result.add(EpisodeWithShow(_tmpFirst,_tmpSecond))
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released whether the rows are read fully or
        // an exception is thrown midway.
        _stmt.close()
      }
    }
  }

  public override suspend fun all(): List<QueueItemEntity> {
    // Returns raw queue rows ordered by position, including rows whose episode no longer exists,
    // unlike observe.
    val _sql: String = "SELECT * FROM queue ORDER BY position"
    // The arguments true and false request a read-only connection without a transaction, which is
    // enough for a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _result: MutableList<QueueItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: QueueItemEntity
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _item = QueueItemEntity(_tmpEpisodeId,_tmpPosition)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun maxPosition(): Int {
    // MAX over an empty table is NULL, and COALESCE turns that into -1. A caller that appends at
    // maxPosition() + 1 therefore starts an empty queue at position 0, and a queue with max 4 gets
    // 5.
    val _sql: String = "SELECT COALESCE(MAX(position), -1) FROM queue"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The aggregate is the only column, so it is read by index 0 rather than by name.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row for this episode. Nothing fails if the episode is not queued. Positions of the
   * remaining rows are left as they are, so gaps can appear.
   */
  public override suspend fun remove(episodeId: String): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM queue WHERE episodeId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, episodeId)
      _stmt.step()
    }
  }

  /**
   * Removes every queue row in one statement inside a write transaction. Episodes themselves are
   * untouched.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM queue"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Only rows whose episode has played = 1 are removed. Queue rows whose episode is missing from
   * episodes are not matched by the subquery and stay.
   */
  public override suspend fun clearPlayed(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String =
        "DELETE FROM queue WHERE episodeId IN (SELECT id FROM episodes WHERE played = 1)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  private
      /**
       * Loads shows for every key in _map and writes each one back under its id. Keys that match
       * no show keep their null value, and the caller treats that as an error.
       */
      fun __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection: SQLiteConnection,
      _map: ArrayMap<String, ShowEntity?>) {
    val __mapKeySet: Set<String> = _map.keys
    // With no keys there is nothing to bind, and an empty IN () list would be invalid SQL, so it
    // returns early.
    if (__mapKeySet.isEmpty()) return
    // Large key sets are fetched in chunks to stay within the bind-argument limit.
    if (_map.size > 999) {
      // recursiveFetchArrayMap splits the map into smaller maps and calls this method on each one.
      // The results are then copied back into _map.
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _tmpMap)
      }
      return
    }
    val _sb: StringBuilder = StringBuilder()
    _sb.append("SELECT `id`,`title`,`author`,`description`,`artUrl`,`rssUrl`,`link`,`accent`,`accent2`,`deep`,`avgL`,`paletteFromTitle`,`youtubeChannelId`,`youtubeChannelName`,`sourcePref`,`sourcePrefUserSet`,`youtubeMatchedAt`,`speedOverride`,`skipIntroSec`,`skipOutroSec`,`sponsorBlockEnabled`,`autoDownloadCount`,`autoQueueNew`,`waitForYouTube`,`notifyNew`,`folderId`,`following`,`subscribedAt`,`lastRefreshedAt`,`syncAt` FROM `shows` WHERE `id` IN (")
    val _inputSize: Int = __mapKeySet.size
    // Appends one ? per key, separated by commas. Three keys give IN (?,?,?).
    appendPlaceholders(_sb, _inputSize)
    _sb.append(")")
    val _sql: String = _sb.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in key-set iteration order starting at 1. The order does not matter, because
    // results are matched back by id, not by position.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // If the id column cannot be found, rows cannot be matched to keys, so the method returns
      // and leaves every value null.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      // Column indexes are fixed from the explicit SELECT list above. The list and these numbers
      // must change together, or fields will be read from the wrong columns.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfTitle: Int = 1
      val _columnIndexOfAuthor: Int = 2
      val _columnIndexOfDescription: Int = 3
      val _columnIndexOfArtUrl: Int = 4
      val _columnIndexOfRssUrl: Int = 5
      val _columnIndexOfLink: Int = 6
      val _columnIndexOfAccent: Int = 7
      val _columnIndexOfAccent2: Int = 8
      val _columnIndexOfDeep: Int = 9
      val _columnIndexOfAvgL: Int = 10
      val _columnIndexOfPaletteFromTitle: Int = 11
      val _columnIndexOfYoutubeChannelId: Int = 12
      val _columnIndexOfYoutubeChannelName: Int = 13
      val _columnIndexOfSourcePref: Int = 14
      val _columnIndexOfSourcePrefUserSet: Int = 15
      val _columnIndexOfYoutubeMatchedAt: Int = 16
      val _columnIndexOfSpeedOverride: Int = 17
      val _columnIndexOfSkipIntroSec: Int = 18
      val _columnIndexOfSkipOutroSec: Int = 19
      val _columnIndexOfSponsorBlockEnabled: Int = 20
      val _columnIndexOfAutoDownloadCount: Int = 21
      val _columnIndexOfAutoQueueNew: Int = 22
      val _columnIndexOfWaitForYouTube: Int = 23
      val _columnIndexOfNotifyNew: Int = 24
      val _columnIndexOfFolderId: Int = 25
      val _columnIndexOfFollowing: Int = 26
      val _columnIndexOfSubscribedAt: Int = 27
      val _columnIndexOfLastRefreshedAt: Int = 28
      val _columnIndexOfSyncAt: Int = 29
      while (_stmt.step()) {
        val _key: String
        _key = _stmt.getText(_itemKeyIndex)
        // Only rows for requested keys are stored. The query already filters by id, so this check
        // just guards against keys outside the map.
        if (_map.containsKey(_key)) {
          val _item_1: ShowEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpArtUrl: String?
          if (_stmt.isNull(_columnIndexOfArtUrl)) {
            _tmpArtUrl = null
          } else {
            _tmpArtUrl = _stmt.getText(_columnIndexOfArtUrl)
          }
          val _tmpRssUrl: String
          _tmpRssUrl = _stmt.getText(_columnIndexOfRssUrl)
          val _tmpLink: String?
          if (_stmt.isNull(_columnIndexOfLink)) {
            _tmpLink = null
          } else {
            _tmpLink = _stmt.getText(_columnIndexOfLink)
          }
          val _tmpAccent: Int?
          if (_stmt.isNull(_columnIndexOfAccent)) {
            _tmpAccent = null
          } else {
            _tmpAccent = _stmt.getLong(_columnIndexOfAccent).toInt()
          }
          val _tmpAccent2: Int?
          if (_stmt.isNull(_columnIndexOfAccent2)) {
            _tmpAccent2 = null
          } else {
            _tmpAccent2 = _stmt.getLong(_columnIndexOfAccent2).toInt()
          }
          val _tmpDeep: Int?
          if (_stmt.isNull(_columnIndexOfDeep)) {
            _tmpDeep = null
          } else {
            _tmpDeep = _stmt.getLong(_columnIndexOfDeep).toInt()
          }
          val _tmpAvgL: Float?
          if (_stmt.isNull(_columnIndexOfAvgL)) {
            _tmpAvgL = null
          } else {
            // REAL columns are read as Double and narrowed to Float, which can lose precision.
            _tmpAvgL = _stmt.getDouble(_columnIndexOfAvgL).toFloat()
          }
          val _tmpPaletteFromTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPaletteFromTitle).toInt()
          _tmpPaletteFromTitle = _tmp != 0
          val _tmpYoutubeChannelId: String?
          if (_stmt.isNull(_columnIndexOfYoutubeChannelId)) {
            _tmpYoutubeChannelId = null
          } else {
            _tmpYoutubeChannelId = _stmt.getText(_columnIndexOfYoutubeChannelId)
          }
          val _tmpYoutubeChannelName: String?
          if (_stmt.isNull(_columnIndexOfYoutubeChannelName)) {
            _tmpYoutubeChannelName = null
          } else {
            _tmpYoutubeChannelName = _stmt.getText(_columnIndexOfYoutubeChannelName)
          }
          val _tmpSourcePref: String
          _tmpSourcePref = _stmt.getText(_columnIndexOfSourcePref)
          val _tmpSourcePrefUserSet: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSourcePrefUserSet).toInt()
          _tmpSourcePrefUserSet = _tmp_1 != 0
          val _tmpYoutubeMatchedAt: Long
          _tmpYoutubeMatchedAt = _stmt.getLong(_columnIndexOfYoutubeMatchedAt)
          val _tmpSpeedOverride: Float?
          if (_stmt.isNull(_columnIndexOfSpeedOverride)) {
            _tmpSpeedOverride = null
          } else {
            _tmpSpeedOverride = _stmt.getDouble(_columnIndexOfSpeedOverride).toFloat()
          }
          val _tmpSkipIntroSec: Int
          _tmpSkipIntroSec = _stmt.getLong(_columnIndexOfSkipIntroSec).toInt()
          val _tmpSkipOutroSec: Int
          _tmpSkipOutroSec = _stmt.getLong(_columnIndexOfSkipOutroSec).toInt()
          val _tmpSponsorBlockEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSponsorBlockEnabled).toInt()
          _tmpSponsorBlockEnabled = _tmp_2 != 0
          val _tmpAutoDownloadCount: Int
          _tmpAutoDownloadCount = _stmt.getLong(_columnIndexOfAutoDownloadCount).toInt()
          val _tmpAutoQueueNew: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAutoQueueNew).toInt()
          _tmpAutoQueueNew = _tmp_3 != 0
          val _tmpWaitForYouTube: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfWaitForYouTube).toInt()
          _tmpWaitForYouTube = _tmp_4 != 0
          val _tmpNotifyNew: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfNotifyNew).toInt()
          _tmpNotifyNew = _tmp_5 != 0
          val _tmpFolderId: Long?
          if (_stmt.isNull(_columnIndexOfFolderId)) {
            _tmpFolderId = null
          } else {
            _tmpFolderId = _stmt.getLong(_columnIndexOfFolderId)
          }
          val _tmpFollowing: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfFollowing).toInt()
          _tmpFollowing = _tmp_6 != 0
          val _tmpSubscribedAt: Long
          _tmpSubscribedAt = _stmt.getLong(_columnIndexOfSubscribedAt)
          val _tmpLastRefreshedAt: Long
          _tmpLastRefreshedAt = _stmt.getLong(_columnIndexOfLastRefreshedAt)
          val _tmpSyncAt: Long
          _tmpSyncAt = _stmt.getLong(_columnIndexOfSyncAt)
          // Arguments are positional, so their order must match ShowEntity's constructor
          // parameters exactly.
          _item_1 =
              ShowEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpDescription,_tmpArtUrl,_tmpRssUrl,_tmpLink,_tmpAccent,_tmpAccent2,_tmpDeep,_tmpAvgL,_tmpPaletteFromTitle,_tmpYoutubeChannelId,_tmpYoutubeChannelName,_tmpSourcePref,_tmpSourcePrefUserSet,_tmpYoutubeMatchedAt,_tmpSpeedOverride,_tmpSkipIntroSec,_tmpSkipOutroSec,_tmpSponsorBlockEnabled,_tmpAutoDownloadCount,_tmpAutoQueueNew,_tmpWaitForYouTube,_tmpNotifyNew,_tmpFolderId,_tmpFollowing,_tmpSubscribedAt,_tmpLastRefreshedAt,_tmpSyncAt)
          // Replaces the null placeholder for this key. If two rows share an id, the later one
          // wins.
          _map.put(_key, _item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column here maps to a built-in type, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
