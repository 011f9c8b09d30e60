/*
 * Stores and reads rows of the youtube_wait table, each keyed by an episode id and carrying
 * addedAt, origin and matchedAt, on the RoomDatabase passed to the constructor. Single-row writes
 * and one-shot reads run as suspend calls through performSuspending. The observing methods return
 * Flows from createFlow that re-run their query whenever one of the listed tables changes. observe
 * joins wait rows to episodes, leaves out episodes that sit in the queue table, and attaches each
 * episode's show. It does this in two passes over one statement: first it collects the distinct
 * show ids into an ArrayMap, then it fills that map with a separate batched IN query and builds
 * the results from it.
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

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNNECESSARY_TYPE_CHECK", "USELESS_IS_CHECK"])
class WaitDao_Impl(
  __db: RoomDatabase,
) : WaitDao {
  /**
   * The single database handle every method and both adapters run against; it is assigned once in
   * init.
   */
  private val __db: RoomDatabase

  /**
   * Pairs an insert statement with an update statement so that upsert can write a whole
   * YouTubeWaitEntity whether or not a row for its episodeId already exists.
   */
  private val __upsertAdapterOfYouTubeWaitEntity: EntityUpsertAdapter<YouTubeWaitEntity>
  init {
    this.__db = __db
    // Room's EntityUpsertAdapter tries the insert first and falls back to the update when the
    // insert hits a uniqueness conflict, so an existing row is overwritten field by field instead
    // of failing.
    this.__upsertAdapterOfYouTubeWaitEntity = EntityUpsertAdapter<YouTubeWaitEntity>(object : EntityInsertAdapter<YouTubeWaitEntity>() {
      // Placeholders are filled by position, so the four bind calls below must follow this column
      // order exactly.
      protected override fun createQuery(): String = "INSERT INTO `youtube_wait` (`episodeId`,`addedAt`,`origin`,`matchedAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: YouTubeWaitEntity) {
        statement.bindText(1, entity.episodeId)
        statement.bindLong(2, entity.addedAt)
        statement.bindText(3, entity.origin)
        // matchedAt is bound as a plain long, so the entity always writes a number here and never
        // SQL NULL.
        statement.bindLong(4, entity.matchedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<YouTubeWaitEntity>() {
      // Rewrites all four columns of the row whose episodeId matches, which is how the upsert
      // fallback replaces an existing entry's addedAt, origin and matchedAt.
      protected override fun createQuery(): String = "UPDATE `youtube_wait` SET `episodeId` = ?,`addedAt` = ?,`origin` = ?,`matchedAt` = ? WHERE `episodeId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: YouTubeWaitEntity) {
        statement.bindText(1, entity.episodeId)
        statement.bindLong(2, entity.addedAt)
        statement.bindText(3, entity.origin)
        statement.bindLong(4, entity.matchedAt)
        // The fifth placeholder is the WHERE key; it gets the same episodeId as the first, so an
        // update never moves a row to another key.
        statement.bindText(5, entity.episodeId)
      }
    })
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true), so the insert attempt and any
   * update fallback happen under one transaction.
   */
  public override suspend fun upsert(item: YouTubeWaitEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfYouTubeWaitEntity.upsert(_connection, item)
  }

  /**
   * Emits the episodes that are waiting but not yet queued, each paired with its show, and emits
   * again after any change to shows, episodes, youtube_wait or queue.
   */
  public override fun observe(): Flow<List<EpisodeWithShow>> {
    // The inner join drops wait rows that have no matching episode, and NOT IN drops episodes
    // already in the queue. The oldest addedAt comes first: wait rows A (addedAt 10), B (5) and C
    // (20), with B queued, give [A, C].
    val _sql: String = """
            |SELECT episodes.* FROM episodes INNER JOIN youtube_wait ON youtube_wait.episodeId = episodes.id
            |           WHERE youtube_wait.episodeId NOT IN (SELECT episodeId FROM queue) ORDER BY youtube_wait.addedAt
    """.trimMargin()
    // The second argument runs each query in a transaction, so the episode pass and the show
    // lookup see the same data. shows is in the watched table list because the show half of each
    // pair is read from it.
    return createFlow(__db, true, arrayOf("shows", "episodes", "youtube_wait", "queue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each OrThrow lookup fails the emission if the episodes.* projection lacks that column,
        // so these names must match the episodes table schema.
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
        // Keys are show ids with null values at first; a show shared by several waiting episodes
        // collapses to one key, so it is fetched only once.
        val _collectionShow: ArrayMap<String, ShowEntity?> = ArrayMap<String, ShowEntity?>()
        while (_stmt.step()) {
          val _key: String = _stmt.getText(_columnIndexOfShowId)
          _collectionShow[_key] = null
        }
        // Rewinds the same statement so that the second loop re-reads the same rows from the start
        // after the first loop has used them up.
        _stmt.reset()
        // Fills the map's values in place; it must run before the second pass, which reads the
        // shows back out of the map.
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _collectionShow)
        val _result: MutableList<EpisodeWithShow> = mutableListOf<EpisodeWithShow>()
        while (_stmt.step()) {
          val _item: EpisodeEntity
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
            // The column is read as a 64-bit long and narrowed with toInt, which keeps only the
            // low 32 bits of a larger stored value.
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
          // Booleans are stored as integers; any non-zero value reads as true, so 1 and 2 both
          // give true and only 0 gives false.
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
          // Arguments are positional, so their order must match EpisodeEntity's constructor
          // parameters one for one.
          _item = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          val _tmpShow: ShowEntity?
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfShowId)
          // The lookup uses the same showId text that was used as a key in the first pass, so
          // every row has an entry; its value is null only if the shows query found no row with
          // that id.
          val _tmpShow_1: ShowEntity? = _collectionShow[_tmpKey]
          // An episode whose showId has no row in shows makes error throw IllegalStateException,
          // which fails this emission for the collector instead of dropping that one episode.
          if (_tmpShow_1 == null) {
            error("Relationship item 'show' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'showId' and entityColumn named 'id'.")
          }
          _tmpShow = _tmpShow_1
          _result.add(EpisodeWithShow(_item,_tmpShow))
        }
        // The lambda returns this list as the emitted value; with no matching rows it is an empty
        // list, not null.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or the
        // missing-show check throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits every wait row, including ones whose episode is queued or missing, ordered by addedAt.
   * It re-runs only when youtube_wait changes, and passes false so it does not open a transaction.
   */
  public override fun observeRows(): Flow<List<YouTubeWaitEntity>> {
    val _sql: String = "SELECT * FROM youtube_wait ORDER BY addedAt"
    // Only youtube_wait is watched, so changes to episodes or queue do not cause a new emission
    // here.
    return createFlow(__db, false, arrayOf("youtube_wait")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfMatchedAt: Int = getColumnIndexOrThrow(_stmt, "matchedAt")
        val _result: MutableList<YouTubeWaitEntity> = mutableListOf<YouTubeWaitEntity>()
        while (_stmt.step()) {
          val _item: YouTubeWaitEntity
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpMatchedAt: Long
          _tmpMatchedAt = _stmt.getLong(_columnIndexOfMatchedAt)
          _item = YouTubeWaitEntity(_tmpEpisodeId,_tmpAddedAt,_tmpOrigin,_tmpMatchedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of the same query as observeRows. It runs read-only (true) and outside a
   * transaction (false), and returns an empty list when the table is empty.
   */
  public override suspend fun all(): List<YouTubeWaitEntity> {
    val _sql: String = "SELECT * FROM youtube_wait ORDER BY addedAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfMatchedAt: Int = getColumnIndexOrThrow(_stmt, "matchedAt")
        val _result: MutableList<YouTubeWaitEntity> = mutableListOf<YouTubeWaitEntity>()
        while (_stmt.step()) {
          val _item: YouTubeWaitEntity
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpMatchedAt: Long
          _tmpMatchedAt = _stmt.getLong(_columnIndexOfMatchedAt)
          _item = YouTubeWaitEntity(_tmpEpisodeId,_tmpAddedAt,_tmpOrigin,_tmpMatchedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row for one episode id, or null when none exists.
   */
  public override suspend fun get(episodeId: String): YouTubeWaitEntity? {
    val _sql: String = "SELECT * FROM youtube_wait WHERE episodeId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single placeholder is at index 1; SQLite parameter indices start at 1, not 0.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, episodeId)
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfMatchedAt: Int = getColumnIndexOrThrow(_stmt, "matchedAt")
        val _result: YouTubeWaitEntity?
        if (_stmt.step()) {
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpMatchedAt: Long
          _tmpMatchedAt = _stmt.getLong(_columnIndexOfMatchedAt)
          _result = YouTubeWaitEntity(_tmpEpisodeId,_tmpAddedAt,_tmpOrigin,_tmpMatchedAt)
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
   * Changes only matchedAt and leaves addedAt and origin as they are. If no row has that
   * episodeId, nothing changes and no error is raised.
   */
  public override suspend fun setMatchedAt(episodeId: String, at: Long) {
    val _sql: String = "UPDATE youtube_wait SET matchedAt = ? WHERE episodeId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // at fills the first placeholder (SET) and episodeId fills the second (WHERE), matching
        // their order in the SQL.
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindText(_argIndex, episodeId)
        // A single step runs the UPDATE; there are no result rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the wait row for one episode. A missing id affects no rows and is not reported.
   */
  public override suspend fun remove(episodeId: String) {
    val _sql: String = "DELETE FROM youtube_wait WHERE episodeId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, episodeId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fills each key of _map with the ShowEntity whose id equals that key, using one IN query per
   * batch of keys; keys with no matching show keep their null value.
   */
  private fun __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection: SQLiteConnection, _map: ArrayMap<String, ShowEntity?>) {
    val _keySet: Set<String> = _map.keys
    // An empty map would produce IN (), so the method returns without querying.
    if (_keySet.isEmpty()) {
      return
    }
    // SQLite's default limit on bound parameters is 999. A larger key set, for example 1500
    // distinct show ids, is split by recursiveFetchArrayMap into smaller maps, each passed back
    // into this method, and their results are merged into _map.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _tmpMap)
      }
      return
    }
    // Builds one ? per key inside the IN list, so three keys give IN (?,?,?).
    val _sql: String = buildString {
      append("SELECT `id`,`title`,`author`,`description`,`artUrl`,`rssUrl`,`link`,`accent`,`accent2`,`deep`,`avgL`,`paletteFromTitle`,`youtubeChannelId`,`youtubeChannelName`,`sourcePref`,`sourcePrefUserSet`,`youtubeMatchedAt`,`speedOverride`,`skipIntroSec`,`skipOutroSec`,`sponsorBlockEnabled`,`autoDownloadCount`,`autoQueueNew`,`waitForYouTube`,`notifyNew`,`folderId`,`following`,`subscribedAt`,`lastRefreshedAt`,`syncAt` FROM `shows` WHERE `id` IN (")
      val _inputSize: Int = _keySet.size
      appendPlaceholders(this, _inputSize)
      append(")")
    }
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in the key set's iteration order from index 1 upward; their order does not
    // matter because matches are looked up by id below.
    for (_item: String in _keySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // If the result has no id column, the method returns and leaves every value null, which
      // observe then reports through its missing-show error.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      // These fixed indices are valid only because the SELECT names the columns explicitly in this
      // same order; adding or reordering a column in the SQL means renumbering them.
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
        // Only ids that are keys in the map are stored, so unexpected rows are ignored.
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
          _item_1 = ShowEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpDescription,_tmpArtUrl,_tmpRssUrl,_tmpLink,_tmpAccent,_tmpAccent2,_tmpDeep,_tmpAvgL,_tmpPaletteFromTitle,_tmpYoutubeChannelId,_tmpYoutubeChannelName,_tmpSourcePref,_tmpSourcePrefUserSet,_tmpYoutubeMatchedAt,_tmpSpeedOverride,_tmpSkipIntroSec,_tmpSkipOutroSec,_tmpSponsorBlockEnabled,_tmpAutoDownloadCount,_tmpAutoQueueNew,_tmpWaitForYouTube,_tmpNotifyNew,_tmpFolderId,_tmpFollowing,_tmpSubscribedAt,_tmpLastRefreshedAt,_tmpSyncAt)
          // Replaces the null placeholder for this id with the built show, which is the value
          // observe later reads back.
          _map[_key] = _item_1
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * This DAO needs no type converters, so the list of required converter classes is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
