/*
 * Reads and writes rows of the episodes table for the EpisodeDao interface, mapping each row to
 * and from EpisodeEntity on top of the RoomDatabase passed to the constructor. Bulk writes go
 * through three adapters built once in init, and the remaining writes are single UPDATE statements
 * that bind their arguments and step once. Reads prepare a SELECT, find each column's index by
 * name, step through the rows and build one EpisodeEntity per row. Reads that return
 * EpisodeWithShow take two passes: they first collect the distinct showId values, then load those
 * shows rows in one IN query through the private relationship fetcher, then rewind the statement
 * and pair each episode with its show. Suspend methods run their block through performSuspending,
 * and the observe methods return Flows from createFlow that run the block again when one of their
 * listed tables changes.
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

/**
 * The suppression covers unchecked casts and deprecated calls anywhere in the class body and has
 * no effect at run time.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class EpisodeDao_Impl(
  __db: RoomDatabase,
) : EpisodeDao {
  /**
   * Database that every performSuspending and createFlow call receives. No method keeps a
   * connection between calls; each one gets its connection as the lambda argument and uses it only
   * inside that block.
   */
  private val __db: RoomDatabase

  /**
   * Adapter used only by insertAll. It writes whole EpisodeEntity objects, and
   * EpisodeInsertOrIgnoreAdapter decides how a row whose key is already present is handled,
   * because insertAll adds no fallback of its own.
   */
  private val __insertAdapterOfEpisodeEntity: EntityInsertAdapter<EpisodeEntity>

  /**
   * Adapter used only by updateFeedFields. It takes EpisodeFeedFields values instead of whole
   * entities, so the columns it sets and the key it matches on come from
   * EpisodeFeedFieldsUpdateAdapter and not from EpisodeEntity.
   */
  private val __updateAdapterOfEpisodeFeedFieldsAsEpisodeEntity:
      EntityDeleteOrUpdateAdapter<EpisodeFeedFields>

  /**
   * Adapter used only by upsertAll. It pairs a full-row insert with a full-row update, as set up
   * at the end of init.
   */
  private val __upsertAdapterOfEpisodeEntity: EntityUpsertAdapter<EpisodeEntity>
  /**
   * The three adapters are created once for each DAO instance and reused by every write call. None
   * of them depends on another, so the order of the assignments does not matter.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfEpisodeEntity = EpisodeInsertOrIgnoreAdapter()
    this.__updateAdapterOfEpisodeFeedFieldsAsEpisodeEntity = EpisodeFeedFieldsUpdateAdapter()
    // The pair acts as an upsert. The plain INSERT runs first; when it fails on a uniqueness
    // conflict, the UPDATE is applied to the existing row instead. Unlike insertAll, this
    // replaces all 30 columns with the entity's values, including positionSec, played,
    // lastPlayedAt, downloadState, downloadedBytes and localPath.
    this.__upsertAdapterOfEpisodeEntity = EntityUpsertAdapter<EpisodeEntity>(EpisodeInsertAdapter(),
        EpisodeUpdateAdapter())
  }

  /**
   * Passes the whole list to the insert adapter inside a single write transaction (read-only
   * false, transaction true). If the adapter throws part-way through, the exception leaves
   * performSuspending and the rows this call already wrote are rolled back with the transaction.
   * An empty list opens and commits a transaction that writes nothing. Unlike upsertAll, this path
   * has no update fallback, so handling of existing keys depends entirely on the insert adapter.
   */
  public override suspend fun insertAll(episodes: List<EpisodeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEpisodeEntity.insert(_connection, episodes)
  }

  /**
   * Runs the feed-fields update once per entry inside one transaction. An empty list writes
   * nothing.
   */
  public override suspend fun updateFeedFields(fields: List<EpisodeFeedFields>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfEpisodeFeedFieldsAsEpisodeEntity.handleMultiple(_connection, fields)
  }

  /**
   * Uses the same write-transaction setup as insertAll, but each entity goes through the
   * insert-then-update pair described in init, so a batch that mixes new ids and existing ids is
   * handled in one call. Any exception the upsert adapter does not handle itself propagates and
   * rolls back the whole batch, including entities it had already written.
   */
  public override suspend fun upsertAll(episodes: List<EpisodeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfEpisodeEntity.upsert(_connection, episodes)
  }

  /**
   * Emits the given show's episodes with the newest publishedAt first, and queries again whenever
   * the episodes table is invalidated. The second createFlow argument is false, so the read runs
   * outside a transaction, which is enough for a single statement on one table. A change to shows
   * alone does not cause a new emission, and an unknown showId emits an empty list, not null.
   */
  public override fun observeByShow(showId: String): Flow<List<EpisodeEntity>> {
    // Rows with equal publishedAt have no second sort key, so their relative order is not fixed
    // and can differ from one emission to the next.
    val _sql: String = "SELECT * FROM episodes WHERE showId = ? ORDER BY publishedAt DESC"
    // The block runs again for each emission, so the statement is prepared and closed inside it
    // and never kept between runs. Only "episodes" is passed as an observed table, which matches
    // the single table this query reads.
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1. The single ? in the SQL takes showId at index 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, showId)
        // Indices are found by column name instead of being assumed from the SELECT * order, so a
        // column added to the table does not shift these reads. If any of the 30 names is absent
        // from the result, getColumnIndexOrThrow throws before any row is read and the Flow fails.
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
        // The list starts empty and stays empty when no row matches, so subscribers receive an
        // empty list for a show that has no episodes.
        val _result: MutableList<EpisodeEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one. Every column read
        // inside the loop refers to the current row through the indices above.
        while (_stmt.step()) {
          val _item: EpisodeEntity
          val _tmpId: String
          // Columns that map to non-null properties, such as id, showId, guid, title and
          // enclosureUrl, are read without an isNull check. The entity's non-null types therefore
          // rely on those columns never holding NULL in the table.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpShowId: String
          _tmpShowId = _stmt.getText(_columnIndexOfShowId)
          val _tmpGuid: String
          _tmpGuid = _stmt.getText(_columnIndexOfGuid)
          // Nullable integer columns are checked with isNull first, because getLong has no way to
          // return NULL. A NULL number becomes null here, and a stored 12 becomes 12.
          val _tmpNumber: Int?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            // getLong().toInt() keeps only the low 32 bits. A stored value above Int.MAX_VALUE
            // would wrap; for example 2147483648 reads back as -2147483648.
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
          // publishedAt stays a Long, so millisecond-scale values keep their full range, unlike
          // the columns that are narrowed with toInt().
          _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          val _tmpDurationSec: Int
          // durationSec is narrowed to Int the same way as number and season. A value that does
          // not fit in 32 bits would wrap instead of failing.
          _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          val _tmpEnclosureUrl: String
          _tmpEnclosureUrl = _stmt.getText(_columnIndexOfEnclosureUrl)
          // enclosureType may be NULL and is the first nullable text column. The isNull check
          // keeps a NULL from reaching getText.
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
          // showNotesHtml is read as non-null text. A row with NULL here would break the non-null
          // assumption that the entity's type depends on.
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
          // youtubeCheckedAt is a non-null Long, so a value of 0 is how the table marks an episode
          // that has not been checked; clearYouTubeMatches writes exactly 0 here.
          val _tmpYoutubeCheckedAt: Long
          _tmpYoutubeCheckedAt = _stmt.getLong(_columnIndexOfYoutubeCheckedAt)
          // Booleans are stored as integers and read through an Int temporary. Any nonzero value
          // reads as true, so 1 and 2 both give true and only 0 gives false.
          val _tmpYoutubeLocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfYoutubeLocked).toInt()
          // The comparison is != 0 and not == 1, which matches how setYouTubeOverride binds 1 or 0
          // and still accepts any other nonzero value written elsewhere.
          _tmpYoutubeLocked = _tmp != 0
          val _tmpYoutubeRejected: String?
          if (_stmt.isNull(_columnIndexOfYoutubeRejected)) {
            _tmpYoutubeRejected = null
          } else {
            _tmpYoutubeRejected = _stmt.getText(_columnIndexOfYoutubeRejected)
          }
          // resolvedSource is non-null text, and setResolvedSource is the only write in this class
          // that changes it apart from the adapters.
          val _tmpResolvedSource: String
          _tmpResolvedSource = _stmt.getText(_columnIndexOfResolvedSource)
          val _tmpPositionSec: Int
          // positionSec is narrowed to Int. observeResume filters on positionSec > 0, and
          // setPlayed(id, true) resets it to 0.
          _tmpPositionSec = _stmt.getLong(_columnIndexOfPositionSec).toInt()
          val _tmpPlayed: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPlayed).toInt()
          _tmpPlayed = _tmp_1 != 0
          // lastPlayedAt is nullable. Rows where it is NULL are left out of observeResume and
          // observeHistory, and they are never picked by playedDownloadsBefore.
          val _tmpLastPlayedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedAt)) {
            _tmpLastPlayedAt = null
          } else {
            _tmpLastPlayedAt = _stmt.getLong(_columnIndexOfLastPlayedAt)
          }
          // downloadState is read as a plain Int. Other queries here compare it against 0 and 3,
          // so its meaning depends on the values callers pass to setDownload.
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
          // downloadSource is non-null text and is written on its own by setDownloadSource.
          val _tmpDownloadSource: String
          _tmpDownloadSource = _stmt.getText(_columnIndexOfDownloadSource)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpSyncAt: Long
          _tmpSyncAt = _stmt.getLong(_columnIndexOfSyncAt)
          // The constructor takes its arguments by position in the entity's declared order.
          // Swapping two values of the same type, such as title and enclosureUrl, would still
          // compile but would put data into the wrong property.
          _item = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          _result.add(_item)
        }
        // The list is the block's result, and createFlow emits it. The finally below still closes
        // the statement after this value has been produced.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a getText call
        // throws in the middle of a row.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of observeByShow. It has no ORDER BY, so rows come back in whatever order
   * SQLite produces, and callers that need publishedAt order must sort the list themselves.
   */
  public override suspend fun byShow(showId: String): List<EpisodeEntity> {
    // The SQL is the same as in observeByShow without the ORDER BY, so the two methods can return
    // the same rows in a different order.
    val _sql: String = "SELECT * FROM episodes WHERE showId = ?"
    // The arguments mean read-only true and transaction false. A single SELECT sees a consistent
    // state without opening a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // showId is bound as text to the only ?. An empty string is bound as-is and simply matches
        // no row unless a show uses it as its id.
        _stmt.bindText(_argIndex, showId)
        // As in every read here, each column's index is found by name once before the loop and
        // then reused for each row.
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
        // The result is built in step order and returned as the list itself, with no copy or sort.
        val _result: MutableList<EpisodeEntity> = mutableListOf()
        // Each loop iteration creates a new EpisodeEntity, so the returned list holds independent
        // objects even when two rows hold the same values.
        while (_stmt.step()) {
          val _item: EpisodeEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpShowId: String
          _tmpShowId = _stmt.getText(_columnIndexOfShowId)
          val _tmpGuid: String
          _tmpGuid = _stmt.getText(_columnIndexOfGuid)
          // A NULL number and a NULL season each become null independently, so an episode can have
          // a season without a number or the reverse.
          val _tmpNumber: Int?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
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
          // enclosureLength is read as a Long without a null check, unlike enclosureType, so the
          // entity treats it as always present.
          val _tmpEnclosureLength: Long
          _tmpEnclosureLength = _stmt.getLong(_columnIndexOfEnclosureLength)
          val _tmpArtUrl: String?
          if (_stmt.isNull(_columnIndexOfArtUrl)) {
            _tmpArtUrl = null
          } else {
            _tmpArtUrl = _stmt.getText(_columnIndexOfArtUrl)
          }
          // showNotesHtml may be long, and it is read in full for every row, even when the caller
          // only needs a few fields.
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
          // youtubeCheckedAt is read as-is. Both setYouTubeMatch and setYouTubeOverride write it
          // from their at argument.
          val _tmpYoutubeCheckedAt: Long
          _tmpYoutubeCheckedAt = _stmt.getLong(_columnIndexOfYoutubeCheckedAt)
          val _tmpYoutubeLocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfYoutubeLocked).toInt()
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
          // downloadState is narrowed to Int with no check of its range, so any integer stored by
          // setDownload comes back unchanged.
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
          // Same positional construction as in observeByShow. When the entity's constructor
          // changes, every construction site in this class has to change with it.
          _item = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          _result.add(_item)
        }
        // Returns an empty list for an unknown showId, never null.
        _result
      } finally {
        // The finally also runs when getColumnIndexOrThrow throws, so a schema mismatch does not
        // leave the statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit unplayed episodes from shows whose following flag is 1, with the newest
   * publishedAt first, and pairs each episode with its ShowEntity. Example: limit 3 with five
   * qualifying episodes emits the three with the largest publishedAt. Because the query joins
   * shows, changing a show's following flag also re-emits.
   */
  public override fun observeLatestUnplayed(limit: Int): Flow<List<EpisodeWithShow>> {
    // trimMargin removes the "|" margins. The leftover blank lines and indentation are whitespace
    // that SQLite ignores.
    val _sql: String = """
        |
        |        SELECT episodes.* FROM episodes INNER JOIN shows ON shows.id = episodes.showId
        |        WHERE shows.following = 1 AND episodes.played = 0
        |        ORDER BY episodes.publishedAt DESC LIMIT ?
        |        
        """.trimMargin()
    // The second argument, true, runs each emission in a transaction, so the joined SELECT and the
    // later shows fetch read the same state. Both tables are observed because a change to either
    // one can change the result.
    return createFlow(__db, true, arrayOf("shows", "episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit is bound as an integer. SQLite treats a negative LIMIT as no limit, so -1 would
        // emit every match, while 0 emits an empty list.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Only episodes.* is selected, so these names refer to episode columns. In particular "id"
        // is the episode's id and not the show's, even though both tables are in the join.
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
        // Maps each showId to its ShowEntity and starts every value as null. put on a key already
        // present keeps a single entry, so ten episodes from two shows leave two keys.
        val _collectionShow: ArrayMap<String, ShowEntity?> = ArrayMap<String, ShowEntity?>()
        // First pass: only showId is read from each row, to build the set of keys. The episode
        // columns are read in the second pass.
        while (_stmt.step()) {
          val _key: String
          _key = _stmt.getText(_columnIndexOfShowId)
          _collectionShow.put(_key, null)
        }
        // reset() rewinds the statement to before its first row and keeps the bound limit, so the
        // second loop reads the same rows again from the start.
        _stmt.reset()
        // Fills the map's values in place. Afterwards each key that has a shows row holds its
        // ShowEntity, and any other key still holds null.
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _collectionShow)
        // Second pass: rows are read again in the same ORDER BY order, so the emitted list keeps
        // the newest-first ordering.
        val _result: MutableList<EpisodeWithShow> = mutableListOf()
        // Each row is mapped exactly as in observeByShow, and the show lookup follows once the
        // episode is built.
        while (_stmt.step()) {
          val _item: EpisodeWithShow
          val _tmpEpisode: EpisodeEntity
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
          _tmpEpisode = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          val _tmpShow: ShowEntity
          // The key is read again from the current row instead of being taken from the first pass,
          // because the two passes are separate walks over the rows.
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfShowId)
          // Episodes of the same show get the same ShowEntity instance from the map, because the
          // fetcher stores one object per key.
          val _tmpShow_1: ShowEntity? = _collectionShow[_tmpKey]
          // A null value means the fetch found no shows row for this id. error() then throws
          // IllegalStateException and the whole emission fails, rather than producing an episode
          // without a show. With the INNER JOIN and the transaction, every showId here had a
          // matching row when the SELECT ran.
          if (_tmpShow_1 == null) {
            error("Relationship item 'show' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'showId' and entityColumn named 'id'.")
          } else {
            _tmpShow = _tmpShow_1
          }
          // EpisodeWithShow is built from the full episode and its show. The show's columns come
          // only from the second query and not from the join.
          _item = EpisodeWithShow(_tmpEpisode,_tmpShow)
          _result.add(_item)
        }
        // The list keeps the second pass's order, which is the ORDER BY order, limited to limit
        // rows.
        _result
      } finally {
        // Closing here also covers the two step loops and the reset, because all of them run
        // inside the try.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the most recently played episode that has a saved position and is not marked played, or
   * null when no episode qualifies. Example: A with positionSec 120 and lastPlayedAt 500, and B
   * with positionSec 30 and lastPlayedAt 900, emit B; if B had played = 1, A is emitted instead.
   * There is no join, so a qualifying episode whose shows row is gone makes the emission throw.
   */
  public override fun observeResume(): Flow<EpisodeWithShow?> {
    // All three conditions must hold. A row at position 0, for example one that restorePlay set
    // back to 0, is skipped even if lastPlayedAt is set.
    val _sql: String = """
        |
        |        SELECT * FROM episodes WHERE positionSec > 0 AND played = 0 AND lastPlayedAt IS NOT NULL
        |        ORDER BY lastPlayedAt DESC LIMIT 1
        |        
        """.trimMargin()
    // shows is observed as well, even though the SELECT reads only episodes, because each emission
    // also reads the shows row through the fetcher; editing that show therefore re-emits.
    return createFlow(__db, true, arrayOf("shows", "episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        // The two-pass scheme is kept even with LIMIT 1, so at most one key enters the map and the
        // IN query has one placeholder.
        val _collectionShow: ArrayMap<String, ShowEntity?> = ArrayMap<String, ShowEntity?>()
        while (_stmt.step()) {
          val _key: String
          _key = _stmt.getText(_columnIndexOfShowId)
          _collectionShow.put(_key, null)
        }
        // The rewind is needed because the first loop has already stepped past the single row.
        _stmt.reset()
        // With no matching episode the map is empty, and the fetcher returns at once without
        // querying shows.
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _collectionShow)
        // The second pass uses if instead of while because LIMIT 1 allows at most one row.
        val _result: EpisodeWithShow?
        if (_stmt.step()) {
          val _tmpEpisode: EpisodeEntity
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
          _tmpEpisode = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          val _tmpShow: ShowEntity
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfShowId)
          // The single key was put in the map by the first pass, so this lookup finds it unless no
          // shows row had that id.
          val _tmpShow_1: ShowEntity? = _collectionShow[_tmpKey]
          // A missing shows row fails the whole Flow emission with IllegalStateException instead
          // of emitting null. Only an absent episode yields null.
          if (_tmpShow_1 == null) {
            error("Relationship item 'show' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'showId' and entityColumn named 'id'.")
          } else {
            _tmpShow = _tmpShow_1
          }
          // The result pairs the one qualifying episode with its show.
          _result = EpisodeWithShow(_tmpEpisode,_tmpShow)
        } else {
          // No qualifying row, so the Flow emits null. This happens, for example, once the last
          // partly played episode is marked played.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to 100 episodes that have a recorded lastPlayedAt, most recent first, each with its
   * show. Played and unplayed episodes both appear, and a row whose lastPlayedAt was cleared to
   * NULL through importState drops out of the next emission.
   */
  public override fun observeHistory(): Flow<List<EpisodeWithShow>> {
    // LIMIT 100 is fixed in the SQL, so the 101st most recent episode and older ones are never
    // emitted, no matter how many exist.
    val _sql: String = "SELECT * FROM episodes WHERE lastPlayedAt IS NOT NULL ORDER BY lastPlayedAt DESC LIMIT 100"
    // Observing shows means a change to any show's data re-runs this query, even when none of the
    // listed episodes belong to that show.
    return createFlow(__db, true, arrayOf("shows", "episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        // Up to 100 rows can share far fewer shows, and the map's keys de-duplicate them before
        // the IN query. For example, 100 episodes from 4 shows give 4 placeholders.
        val _collectionShow: ArrayMap<String, ShowEntity?> = ArrayMap<String, ShowEntity?>()
        // First pass over up to 100 rows, reading only showId.
        while (_stmt.step()) {
          val _key: String
          _key = _stmt.getText(_columnIndexOfShowId)
          _collectionShow.put(_key, null)
        }
        // Rewinds so the row mapping below starts again at the most recent entry.
        _stmt.reset()
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _collectionShow)
        val _result: MutableList<EpisodeWithShow> = mutableListOf()
        // Second pass builds the entries in lastPlayedAt DESC order.
        while (_stmt.step()) {
          val _item: EpisodeWithShow
          val _tmpEpisode: EpisodeEntity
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
          _tmpEpisode = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          val _tmpShow: ShowEntity
          val _tmpKey: String
          // The show key comes from the same row that was just mapped into _tmpEpisode, so the
          // pair always matches.
          _tmpKey = _stmt.getText(_columnIndexOfShowId)
          val _tmpShow_1: ShowEntity? = _collectionShow[_tmpKey]
          // A history entry whose show has been deleted makes this emission throw instead of
          // skipping the entry.
          if (_tmpShow_1 == null) {
            error("Relationship item 'show' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'showId' and entityColumn named 'id'.")
          } else {
            _tmpShow = _tmpShow_1
          }
          // The entry keeps the episode's played flag and position as stored, so history can list
          // episodes that are finished as well as ones still in progress.
          _item = EpisodeWithShow(_tmpEpisode,_tmpShow)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every episode whose downloadState is not 0, newest addedAt first, each with its show.
   * Rows in any nonzero state, 3 included, appear here, and setting a row's state back to 0
   * through setDownload removes it from the next emission.
   */
  public override fun observeDownloads(): Flow<List<EpisodeWithShow>> {
    // addedAt orders by the episode row's own timestamp and not by any download time, because this
    // table stores no download time. Ties fall in unspecified order.
    val _sql: String = "SELECT * FROM episodes WHERE downloadState != 0 ORDER BY addedAt DESC"
    // Observing both tables means a progress update written through setDownload re-emits the whole
    // list with shows attached.
    return createFlow(__db, true, arrayOf("shows", "episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        // Keys are collected only for rows with a nonzero state, so shows that have no downloads
        // are never loaded.
        val _collectionShow: ArrayMap<String, ShowEntity?> = ArrayMap<String, ShowEntity?>()
        while (_stmt.step()) {
          val _key: String
          _key = _stmt.getText(_columnIndexOfShowId)
          _collectionShow.put(_key, null)
        }
        _stmt.reset()
        // The fetch runs once for each emission. Frequent download progress writes therefore
        // repeat both the episodes query and the shows query each time.
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _collectionShow)
        val _result: MutableList<EpisodeWithShow> = mutableListOf()
        while (_stmt.step()) {
          val _item: EpisodeWithShow
          val _tmpEpisode: EpisodeEntity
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
          // downloadState is read back unchanged. The filter above has already left out rows where
          // it is 0.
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
          _tmpEpisode = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          val _tmpShow: ShowEntity
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfShowId)
          // Looks up the show that was loaded for this row's showId.
          val _tmpShow_1: ShowEntity? = _collectionShow[_tmpKey]
          if (_tmpShow_1 == null) {
            error("Relationship item 'show' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'showId' and entityColumn named 'id'.")
          } else {
            _tmpShow = _tmpShow_1
          }
          // The show is attached to each download entry, so the list carries show data along with
          // episode data.
          _item = EpisodeWithShow(_tmpEpisode,_tmpShow)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the episode with this id together with its show, or null when no such id exists. It
   * emits again after any change to either table, even a change to unrelated rows, because
   * invalidation works per table.
   */
  public override fun observeWithShow(id: String): Flow<EpisodeWithShow?> {
    // id is matched exactly, and the later if reads at most the first returned row.
    val _sql: String = "SELECT * FROM episodes WHERE id = ?"
    // Runs in a transaction so the episode row and the shows row it is paired with come from the
    // same state.
    return createFlow(__db, true, arrayOf("shows", "episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id parameter is bound to the single ?. An unknown id produces no row, and the
        // emission is null.
        _stmt.bindText(_argIndex, id)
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
        // The map receives at most one key here, the showId of the matched episode.
        val _collectionShow: ArrayMap<String, ShowEntity?> = ArrayMap<String, ShowEntity?>()
        while (_stmt.step()) {
          val _key: String
          _key = _stmt.getText(_columnIndexOfShowId)
          _collectionShow.put(_key, null)
        }
        _stmt.reset()
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _collectionShow)
        // Only the first row is read. The result is null when the id did not match.
        val _result: EpisodeWithShow?
        if (_stmt.step()) {
          val _tmpEpisode: EpisodeEntity
          // _tmpId_1 holds the row's id, just as _tmpId does in the other methods.
          val _tmpId_1: String
          _tmpId_1 = _stmt.getText(_columnIndexOfId)
          val _tmpShowId: String
          _tmpShowId = _stmt.getText(_columnIndexOfShowId)
          val _tmpGuid: String
          _tmpGuid = _stmt.getText(_columnIndexOfGuid)
          val _tmpNumber: Int?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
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
          _tmpEpisode = EpisodeEntity(_tmpId_1,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          val _tmpShow: ShowEntity
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfShowId)
          // The episode's own showId selects which loaded ShowEntity is attached.
          val _tmpShow_1: ShowEntity? = _collectionShow[_tmpKey]
          if (_tmpShow_1 == null) {
            error("Relationship item 'show' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'showId' and entityColumn named 'id'.")
          } else {
            _tmpShow = _tmpShow_1
          }
          _result = EpisodeWithShow(_tmpEpisode,_tmpShow)
        } else {
          // null here means the episode row is absent. An absent show throws above instead.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeWithShow. It runs read-only inside a transaction (true, true), so the
   * episode and the shows row paired with it come from one consistent state, whereas get skips
   * both the show and the transaction.
   */
  public override suspend fun getWithShow(id: String): EpisodeWithShow? {
    val _sql: String = "SELECT * FROM episodes WHERE id = ?"
    // The transaction matters because two statements run in sequence: the SELECT on episodes and
    // then the IN query on shows.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // id is bound once. The reset below keeps this binding for the second pass.
        _stmt.bindText(_argIndex, id)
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
        // At most one key is collected because the lookup is by a single id value and only the
        // first row is read later.
        val _collectionShow: ArrayMap<String, ShowEntity?> = ArrayMap<String, ShowEntity?>()
        while (_stmt.step()) {
          val _key: String
          _key = _stmt.getText(_columnIndexOfShowId)
          _collectionShow.put(_key, null)
        }
        _stmt.reset()
        // The shows query runs on the same connection, inside the same transaction as the episodes
        // SELECT.
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _collectionShow)
        // The if reads at most one row. Any further rows, if the id were not unique, would be
        // ignored.
        val _result: EpisodeWithShow?
        if (_stmt.step()) {
          val _tmpEpisode: EpisodeEntity
          val _tmpId_1: String
          _tmpId_1 = _stmt.getText(_columnIndexOfId)
          val _tmpShowId: String
          _tmpShowId = _stmt.getText(_columnIndexOfShowId)
          val _tmpGuid: String
          _tmpGuid = _stmt.getText(_columnIndexOfGuid)
          val _tmpNumber: Int?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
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
          _tmpEpisode = EpisodeEntity(_tmpId_1,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          val _tmpShow: ShowEntity
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfShowId)
          // The lookup uses the showId that the first pass stored as a key, so it is present
          // unless the fetch found no shows row.
          val _tmpShow_1: ShowEntity? = _collectionShow[_tmpKey]
          if (_tmpShow_1 == null) {
            error("Relationship item 'show' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'showId' and entityColumn named 'id'.")
          } else {
            _tmpShow = _tmpShow_1
          }
          // The result is one episode and its show, read in one transaction.
          _result = EpisodeWithShow(_tmpEpisode,_tmpShow)
        } else {
          // null for an unknown id. The show fetch did nothing in that case because the key set
          // was empty.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads a single episode by id without its show, and returns null for an unknown id. There is no
   * relation step, so an episode whose show is gone is still returned here, whereas getWithShow
   * would throw for it.
   */
  public override suspend fun get(id: String): EpisodeEntity? {
    val _sql: String = "SELECT * FROM episodes WHERE id = ?"
    // Read-only and outside a transaction, because only one statement runs.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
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
        // Only the first stepped row is mapped. With no row the result is null.
        val _result: EpisodeEntity?
        if (_stmt.step()) {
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
          // The entity is built directly as the result, with no list or map in between.
          _result = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
        } else {
          // null tells the caller the id is absent. No exception is thrown.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the ids of rows with downloadState 3 and a non-null localPath. Played rows come first,
   * most recently played first, followed by never-played rows newest published first. Example: X
   * (lastPlayedAt 900), Y (NULL, publishedAt 50), Z (400) and W (NULL, publishedAt 80) come back
   * as X, Z, W, Y.
   */
  public override suspend fun downloadedIds(): List<String> {
    // "lastPlayedAt IS NULL" evaluates to 0 or 1, so sorting on it ascending puts rows with a
    // lastPlayedAt before rows without one. Within each group the next two keys decide the order.
    val _sql: String = "SELECT id FROM episodes WHERE downloadState = 3 AND localPath IS NOT NULL ORDER BY lastPlayedAt IS NULL, lastPlayedAt DESC, publishedAt DESC"
    // Read-only and outside a transaction, because only one statement runs. Only ids are returned,
    // so callers must load the rows separately if they need more.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Ids are collected in the ORDER BY order. An empty list means no row has state 3 with a
        // local path.
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is used directly because the SELECT names one column, so no name lookup is
          // needed.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the episodes of one show whose youtubeVideoId equals videoId, as a list that can hold
   * several rows with the same id. A row with a NULL youtubeVideoId never equals the bound text,
   * so unmatched episodes are never returned.
   */
  public override suspend fun byVideo(showId: String, videoId: String): List<EpisodeEntity> {
    // Both conditions must hold, so the same video id under another show does not match.
    val _sql: String = "SELECT * FROM episodes WHERE showId = ? AND youtubeVideoId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, showId)
        // The second ? takes videoId. The bind order must follow the order of the ? marks in the
        // SQL.
        _argIndex = 2
        _stmt.bindText(_argIndex, videoId)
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
        // The list is in the order SQLite produces, because the SQL has no ORDER BY.
        val _result: MutableList<EpisodeEntity> = mutableListOf()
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
          // For every returned row this value equals the videoId argument, because the WHERE
          // clause requires it.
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
          _item = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many of the show's episodes have a non-null youtubeVideoId, and counts again after
   * each change to episodes. Only episodes is observed, because the count reads no other table.
   * setYouTubeMatch with a null videoId, or clearYouTubeMatches, lowers the count on the next
   * emission.
   */
  public override fun observeMatchedCount(showId: String): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM episodes WHERE showId = ? AND youtubeVideoId IS NOT NULL"
    // The false argument means no transaction, which is enough for a single aggregate statement.
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, showId)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, with the value 0, so the first step
        // normally succeeds. The else branch still gives 0 if it does not.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is narrowed to Int, which holds any count this table could reasonably reach.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // 0 is emitted when no row could be read, which is the same value an empty match gives.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot list of every episode with a nonzero downloadState, in no particular order. It uses
   * the same filter as observeDownloads but has no sort and no shows.
   */
  public override suspend fun withDownloads(): List<EpisodeEntity> {
    // Rows in state 0 are the only ones left out. Every other state value is returned.
    val _sql: String = "SELECT * FROM episodes WHERE downloadState != 0"
    // Read-only and outside a transaction, because only one statement runs.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        val _result: MutableList<EpisodeEntity> = mutableListOf()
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
          // The state is returned as stored, so callers can tell the nonzero states apart from the
          // entity.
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
          _item = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the sum of downloadedBytes over rows with downloadState 3. Rows in other nonzero states,
   * which observeDownloads does list, are not counted. Example: rows with 100 and 250 bytes in
   * state 3 and one with 40 bytes in state 1 emit 350.
   */
  public override fun observeDownloadedBytes(): Flow<Long> {
    // SUM over no rows gives NULL in SQL, and COALESCE turns that into 0, so getLong below always
    // reads a number.
    val _sql: String = "SELECT COALESCE(SUM(downloadedBytes), 0) FROM episodes WHERE downloadState = 3"
    // Only episodes is observed. Any setDownload call re-runs the sum, even one that does not
    // change a state-3 row.
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        // An aggregate always returns one row, so the else branch is a fallback that gives 0L.
        if (_stmt.step()) {
          val _tmp: Long
          // The total stays a Long, so sums beyond the Int range do not wrap the way the toInt()
          // columns would.
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists episodes in downloadState 3 that are marked played and whose lastPlayedAt is earlier
   * than before. For example, before = 1000 picks a row at 999 but not one at 1000. A NULL
   * lastPlayedAt never passes the < test in SQL, so such rows are not returned even when played
   * and in state 3.
   */
  public override suspend fun playedDownloadsBefore(before: Long): List<EpisodeEntity> {
    // All three conditions are ANDed. Unplayed state-3 rows are left out however old their
    // lastPlayedAt is.
    val _sql: String = "SELECT * FROM episodes WHERE downloadState = 3 AND played = 1 AND lastPlayedAt < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // before is bound as a Long in the same units that updatePosition and importState store in
        // lastPlayedAt.
        _stmt.bindLong(_argIndex, before)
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
        val _result: MutableList<EpisodeEntity> = mutableListOf()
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
          // played must be 1 in the table for a row to reach this loop, so every returned entity
          // has played true.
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
          _item = EpisodeEntity(_tmpId,_tmpShowId,_tmpGuid,_tmpNumber,_tmpSeason,_tmpTitle,_tmpPublishedAt,_tmpDurationSec,_tmpEnclosureUrl,_tmpEnclosureType,_tmpEnclosureLength,_tmpArtUrl,_tmpShowNotesHtml,_tmpChaptersUrl,_tmpChaptersData,_tmpTranscriptUrl,_tmpYoutubeVideoId,_tmpYoutubeCheckedAt,_tmpYoutubeLocked,_tmpYoutubeRejected,_tmpResolvedSource,_tmpPositionSec,_tmpPlayed,_tmpLastPlayedAt,_tmpDownloadState,_tmpDownloadedBytes,_tmpLocalPath,_tmpDownloadSource,_tmpAddedAt,_tmpSyncAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Saves the playback position and stamps lastPlayedAt with now in the same statement, so every
   * position save also updates the ordering used by observeResume and observeHistory. An unknown
   * id matches no row, and the call returns without error.
   */
  public override suspend fun updatePosition(
    id: String,
    positionSec: Int,
    now: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET positionSec = ?, lastPlayedAt = ? WHERE id = ?"
    // use closes the statement after step, and also when a bind throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // positionSec is widened to Long for binding, and the reads narrow it back to Int.
      _stmt.bindLong(_argIndex, positionSec.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, now)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // step() runs the UPDATE. Its result is not checked, so a call that changes zero rows is not
      // reported to the caller.
      _stmt.step()
    }
  }

  /**
   * Writes played and positionSec together and leaves lastPlayedAt alone, so restoring an earlier
   * state keeps the episode's place in history and resume ordering. Passing positionSec 0 removes
   * the row from observeResume even when played is false.
   */
  public override suspend fun restorePlay(
    id: String,
    played: Boolean,
    positionSec: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET played = ?, positionSec = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // SQLite has no boolean type, so played is bound as 1 or 0, which matches the != 0 test on
      // read.
      val _tmp: Int = if (played) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, positionSec.toLong())
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Marks an episode played or unplayed. The CASE takes the same flag as the played column, so
   * true sets played = 1 and positionSec = 0, while false sets played = 0 and keeps positionSec.
   * Example: at position 300, setPlayed(id, false) leaves 300 and setPlayed(id, true) stores 0.
   * lastPlayedAt is not touched.
   */
  public override suspend fun setPlayed(id: String, played: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET played = ?, positionSec = CASE WHEN ? THEN 0 ELSE positionSec END WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (played) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      // The flag is bound a second time because each ? in the SQL has its own parameter slot, even
      // though both carry the same value.
      val _tmp_1: Int = if (played) 1 else 0
      _stmt.bindLong(_argIndex, _tmp_1.toLong())
      _argIndex = 3
      // id fills the third slot. The WHERE clause is last in the SQL, so it is bound last.
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Stores durationSec only when it differs from the saved value. The extra durationSec != ? test
   * means a repeated call with the same number matches no row and changes nothing. Example: with
   * 3600 stored, calling with 3600 does nothing and calling with 3610 updates the row.
   */
  public override suspend fun updateDuration(id: String, durationSec: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET durationSec = ? WHERE id = ? AND durationSec != ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, durationSec.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _argIndex = 3
      // Slot 3 repeats durationSec for the inequality test, so both binds must carry the same
      // value.
      _stmt.bindLong(_argIndex, durationSec.toLong())
      _stmt.step()
    }
  }

  /**
   * Overwrites chaptersData with the given text. The parameter is a non-null String, so this
   * method cannot set the column back to NULL.
   */
  public override suspend fun setChapters(id: String, data: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET chaptersData = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, data)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Sets state, byte count and local path in one UPDATE, so they are written together. Passing
   * state 3 with a non-null path puts the row into the results of downloadedIds,
   * observeDownloadedBytes and playedDownloadsBefore, while state 0 drops it from observeDownloads
   * and withDownloads.
   */
  public override suspend fun setDownload(
    id: String,
    state: Int,
    bytes: Long,
    path: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET downloadState = ?, downloadedBytes = ?, localPath = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, state.toLong())
      _argIndex = 2
      // bytes is bound as a Long, and observeDownloadedBytes sums it only for rows whose state is
      // 3.
      _stmt.bindLong(_argIndex, bytes)
      _argIndex = 3
      // A null path binds SQL NULL. downloadedIds then skips the row even when its state is 3.
      if (path == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, path)
      }
      _argIndex = 4
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Records a YouTube match result along with when it was checked. A null videoId stores NULL,
   * which records a checked but unmatched episode: youtubeCheckedAt still gets at, and
   * observeMatchedCount stops counting the row. youtubeLocked and youtubeRejected keep their
   * values.
   */
  public override suspend fun setYouTubeMatch(
    id: String,
    videoId: String?,
    at: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET youtubeVideoId = ?, youtubeCheckedAt = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // bindNull keeps a null videoId as SQL NULL, which is what the IS NOT NULL filter in
      // observeMatchedCount tests.
      if (videoId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, videoId)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, at)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Replaces played, positionSec and lastPlayedAt in one statement. Unlike updatePosition,
   * lastPlayedAt comes from the caller and may be null, which removes the episode from
   * observeHistory and observeResume.
   */
  public override suspend fun importState(
    id: String,
    played: Boolean,
    positionSec: Int,
    lastPlayedAt: Long?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET played = ?, positionSec = ?, lastPlayedAt = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (played) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, positionSec.toLong())
      _argIndex = 3
      // A null lastPlayedAt binds NULL, so playedDownloadsBefore also stops selecting the row.
      if (lastPlayedAt == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, lastPlayedAt)
      }
      _argIndex = 4
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Clears the video id and resets youtubeCheckedAt to 0 for each episode of the show whose
   * youtubeLocked is 0. Rows with a nonzero lock keep their match, and youtubeRejected is not
   * cleared. Example: with three matched episodes, one of them locked, two lose their match and
   * observeMatchedCount drops to 1.
   */
  public override suspend fun clearYouTubeMatches(showId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET youtubeVideoId = NULL, youtubeCheckedAt = 0 WHERE showId = ? AND youtubeLocked = 0"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // showId is the only bound value. Every unlocked row of that show is updated in one
      // statement.
      _stmt.bindText(_argIndex, showId)
      _stmt.step()
    }
  }

  /**
   * Sets the video id, lock flag, rejected value and check time together. A true locked keeps the
   * row out of clearYouTubeMatches. A null videoId or rejected stores NULL in that column, so
   * calling with (null, false, null, at) leaves a row that clearYouTubeMatches and later matching
   * treat like any other unlocked row.
   */
  public override suspend fun setYouTubeOverride(
    id: String,
    videoId: String?,
    locked: Boolean,
    rejected: String?,
    at: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET youtubeVideoId = ?, youtubeLocked = ?, youtubeRejected = ?, youtubeCheckedAt = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      if (videoId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, videoId)
      }
      _argIndex = 2
      // locked is bound as 1 or 0, and clearYouTubeMatches compares against 0 exactly.
      val _tmp: Int = if (locked) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 3
      // rejected is stored as text or NULL and is passed back unchanged in the youtubeRejected
      // field when read.
      if (rejected == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, rejected)
      }
      _argIndex = 4
      // at is written to youtubeCheckedAt, the same column that setYouTubeMatch sets.
      _stmt.bindLong(_argIndex, at)
      _argIndex = 5
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Overwrites resolvedSource for one episode. The value is stored exactly as given, and nothing
   * here checks what it contains.
   */
  public override suspend fun setResolvedSource(id: String, source: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET resolvedSource = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, source)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Overwrites downloadSource for one episode. It leaves downloadState, downloadedBytes and
   * localPath unchanged, so those are written only through setDownload.
   */
  public override suspend fun setDownloadSource(id: String, source: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE episodes SET downloadSource = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, source)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Fills the values of _map in place with the ShowEntity whose id equals each key, and leaves
   * keys without a row as null. Callers must put every key into the map before calling and must
   * read the values afterwards, because nothing is returned.
   */
  private fun __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection: SQLiteConnection, _map: ArrayMap<String, ShowEntity?>) {
    // The keys are a live view of the map, and each one becomes one bound parameter of the IN
    // query.
    val _keySet: Set<String> = _map.keys
    // With no keys there is nothing to load, so no statement is prepared. This happens when the
    // episode query returned no rows.
    if (_keySet.isEmpty()) {
      return
    }
    // More than 999 keys are split up. recursiveFetchArrayMap cuts the map into chunks of at most
    // 999, calls this method on each chunk and copies the values back into _map, which keeps each
    // IN list within SQLite's classic 999-parameter limit. Example: 2500 keys run as 999, 999 and
    // 502.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        __fetchRelationshipshowsAscomCyroraPrismDataDbShowEntity(_connection, _tmpMap)
      }
      return
    }
    // The columns are named one by one in a fixed order because the reads below use positions 0 to
    // 29. The list and the positions must change together.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT ")
    _stringBuilder.append("`id`")
    _stringBuilder.append(",")
    _stringBuilder.append("`title`")
    _stringBuilder.append(",")
    _stringBuilder.append("`author`")
    _stringBuilder.append(",")
    _stringBuilder.append("`description`")
    _stringBuilder.append(",")
    _stringBuilder.append("`artUrl`")
    _stringBuilder.append(",")
    _stringBuilder.append("`rssUrl`")
    _stringBuilder.append(",")
    _stringBuilder.append("`link`")
    _stringBuilder.append(",")
    _stringBuilder.append("`accent`")
    _stringBuilder.append(",")
    _stringBuilder.append("`accent2`")
    _stringBuilder.append(",")
    _stringBuilder.append("`deep`")
    _stringBuilder.append(",")
    _stringBuilder.append("`avgL`")
    _stringBuilder.append(",")
    _stringBuilder.append("`paletteFromTitle`")
    _stringBuilder.append(",")
    _stringBuilder.append("`youtubeChannelId`")
    _stringBuilder.append(",")
    _stringBuilder.append("`youtubeChannelName`")
    _stringBuilder.append(",")
    _stringBuilder.append("`sourcePref`")
    _stringBuilder.append(",")
    _stringBuilder.append("`sourcePrefUserSet`")
    _stringBuilder.append(",")
    _stringBuilder.append("`youtubeMatchedAt`")
    _stringBuilder.append(",")
    _stringBuilder.append("`speedOverride`")
    _stringBuilder.append(",")
    _stringBuilder.append("`skipIntroSec`")
    _stringBuilder.append(",")
    _stringBuilder.append("`skipOutroSec`")
    _stringBuilder.append(",")
    _stringBuilder.append("`sponsorBlockEnabled`")
    _stringBuilder.append(",")
    _stringBuilder.append("`autoDownloadCount`")
    _stringBuilder.append(",")
    _stringBuilder.append("`autoQueueNew`")
    _stringBuilder.append(",")
    _stringBuilder.append("`waitForYouTube`")
    _stringBuilder.append(",")
    _stringBuilder.append("`notifyNew`")
    _stringBuilder.append(",")
    _stringBuilder.append("`folderId`")
    _stringBuilder.append(",")
    _stringBuilder.append("`following`")
    _stringBuilder.append(",")
    _stringBuilder.append("`subscribedAt`")
    _stringBuilder.append(",")
    _stringBuilder.append("`lastRefreshedAt`")
    _stringBuilder.append(",")
    _stringBuilder.append("`syncAt`")
    // The shows are selected by id, with one placeholder for each distinct key.
    _stringBuilder.append(" FROM `shows` WHERE `id` IN (")
    // The placeholder count equals the number of distinct keys, at most 999 after the split above.
    val _inputSize: Int = _keySet.size
    // Example: three keys append "?,?,?", so the query ends with IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The SQL text depends on the key count, so the statement is prepared for each call instead of
    // being reused.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    // Keys are bound in key-set order starting at 1. The order does not matter to IN.
    var _argIndex: Int = 1
    for (_item: String in _keySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    // The try starts after binding, and its finally closes the statement once the rows have been
    // read.
    try {
      // getColumnIndex returns -1 instead of throwing. Because id is in the column list it is
      // found; if it were not, the method would return with every value still null, and each
      // caller's error() would then fire.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      // These positions are fixed and match the SELECT list above; they are not looked up by name.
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
      // Every returned row is a shows row whose id is one of the keys.
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // containsKey skips any row whose key is not in the map. Given the IN filter, every
        // returned id is one of the keys.
        if (_map.containsKey(_tmpKey)) {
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
          // accent, accent2 and deep are nullable integers, so each one is checked with isNull
          // before being narrowed to Int.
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
            // REAL columns are read as Double and narrowed to Float, which keeps only about seven
            // significant digits.
            _tmpAvgL = _stmt.getDouble(_columnIndexOfAvgL).toFloat()
          }
          // Like the episode flags, each boolean column reads true for any nonzero value.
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
          // folderId stays a nullable Long, so a show in no folder reads as null instead of 0.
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
          // The arguments are positional in the order of ShowEntity's constructor, just as the
          // column positions follow the SELECT list.
          _item_1 = ShowEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpDescription,_tmpArtUrl,_tmpRssUrl,_tmpLink,_tmpAccent,_tmpAccent2,_tmpDeep,_tmpAvgL,_tmpPaletteFromTitle,_tmpYoutubeChannelId,_tmpYoutubeChannelName,_tmpSourcePref,_tmpSourcePrefUserSet,_tmpYoutubeMatchedAt,_tmpSpeedOverride,_tmpSkipIntroSec,_tmpSkipOutroSec,_tmpSponsorBlockEnabled,_tmpAutoDownloadCount,_tmpAutoQueueNew,_tmpWaitForYouTube,_tmpNotifyNew,_tmpFolderId,_tmpFollowing,_tmpSubscribedAt,_tmpLastRefreshedAt,_tmpSyncAt)
          // put replaces the null placeholder for this key. If two shows rows shared one id, the
          // one read later would win.
          _map.put(_tmpKey, _item_1)
        }
      }
    } finally {
      // Closes the statement even when a getText or constructor call throws while mapping a show.
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because this class uses no type converters: every column is read and
     * bound as text, an integer, a real number or NULL.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
