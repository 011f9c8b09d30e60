/*
 * Reads and writes rows of the shows table for the ShowDao interface, using Room's connection
 * helpers and raw prepared statements. One-shot reads and every write run inside
 * performSuspending. The observe methods instead return Flows from createFlow, which re-run their
 * query whenever a watched table changes. Writes made here therefore cause those Flows to emit
 * again. Each read maps a row to a ShowEntity the same way: it looks up column indexes by name,
 * reads nullable columns behind an isNull check, and turns integer flags into Booleans. The only
 * state shared between calls is the database handle and two adapters built once in init.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Holds no mutable state beyond the three fields set in init, so one instance can serve concurrent
 * callers; any serialisation of access is left to the RoomDatabase connection handling behind
 * performSuspending and createFlow.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ShowDao_Impl(
  __db: RoomDatabase,
) : ShowDao {
  /**
   * Passed to every performSuspending and createFlow call, so all statements here use this
   * database's connections and its table-invalidation tracking, which is what lets writes in this
   * class wake the observing Flows.
   */
  private val __db: RoomDatabase

  /**
   * Created once and reused for every updateFeedFields call; which columns it writes and how it
   * matches the target row are defined by ShowFeedFieldsUpdateAdapter, not here.
   */
  private val __updateAdapterOfShowFeedFieldsAsShowEntity: EntityDeleteOrUpdateAdapter<ShowFeedFields>

  /**
   * Pairs an insert adapter with an update adapter: upsert first tries the insert and, when that
   * fails on a uniqueness conflict, runs the update instead, so upserting an existing show
   * overwrites it rather than throwing.
   */
  private val __upsertAdapterOfShowEntity: EntityUpsertAdapter<ShowEntity>
  init {
    // The adapters take no database reference; each call hands them the connection opened by
    // performSuspending, so they can be built before any connection exists.
    this.__db = __db
    this.__updateAdapterOfShowFeedFieldsAsShowEntity = ShowFeedFieldsUpdateAdapter()
    this.__upsertAdapterOfShowEntity = EntityUpsertAdapter<ShowEntity>(
        entityInsertAdapter = ShowEntityInsertAdapter(),
        updateAdapter = ShowEntityUpdateAdapter()
    )
  }

  /**
   * Runs in a read-write transaction. The Int that handle returns (rows affected) is discarded, so
   * passing fields for a show that has no row changes nothing and reports no error. A successful
   * update invalidates shows and makes every shows-watching Flow re-query.
   */
  public override suspend fun updateFeedFields(fields: ShowFeedFields): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfShowFeedFieldsAsShowEntity.handle(_connection, fields)
  }

  /**
   * Read-write transaction around a single upsert; if the insert-then-update fallback throws for
   * any other reason, the transaction is not committed and the exception reaches the caller.
   */
  public override suspend fun upsert(show: ShowEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfShowEntity.upsert(_connection, show)
  }

  /**
   * Returns a cold Flow; each collection runs the query once and again after every change to the
   * shows table, emitting a fresh list each time rather than a diff.
   */
  public override fun observeFollowing(): Flow<List<ShowEntity>> {
    // following is stored as an integer, so only rows holding exactly 1 match. COLLATE NOCASE
    // folds ASCII case for the sort: titles "apple", "Banana", "cherry" stay in that order,
    // whereas a binary sort would put "Banana" first.
    val _sql: String = "SELECT * FROM shows WHERE following = 1 ORDER BY title COLLATE NOCASE"
    // The false argument runs the query outside a transaction. Only "shows" is watched, so writes
    // to other tables never trigger a re-emission of this Flow.
    return createFlow(__db, false, arrayOf("shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved by name once per run, before any row is read, so the column order
        // of SELECT * does not matter. A column missing from the schema makes this throw before a
        // partial list is built.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfArtUrl: Int = getColumnIndexOrThrow(_stmt, "artUrl")
        val _columnIndexOfRssUrl: Int = getColumnIndexOrThrow(_stmt, "rssUrl")
        val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _columnIndexOfAccent: Int = getColumnIndexOrThrow(_stmt, "accent")
        val _columnIndexOfAccent2: Int = getColumnIndexOrThrow(_stmt, "accent2")
        val _columnIndexOfDeep: Int = getColumnIndexOrThrow(_stmt, "deep")
        val _columnIndexOfAvgL: Int = getColumnIndexOrThrow(_stmt, "avgL")
        val _columnIndexOfPaletteFromTitle: Int = getColumnIndexOrThrow(_stmt, "paletteFromTitle")
        val _columnIndexOfYoutubeChannelId: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelId")
        val _columnIndexOfYoutubeChannelName: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelName")
        val _columnIndexOfSourcePref: Int = getColumnIndexOrThrow(_stmt, "sourcePref")
        val _columnIndexOfSourcePrefUserSet: Int = getColumnIndexOrThrow(_stmt, "sourcePrefUserSet")
        val _columnIndexOfYoutubeMatchedAt: Int = getColumnIndexOrThrow(_stmt, "youtubeMatchedAt")
        val _columnIndexOfSpeedOverride: Int = getColumnIndexOrThrow(_stmt, "speedOverride")
        val _columnIndexOfSkipIntroSec: Int = getColumnIndexOrThrow(_stmt, "skipIntroSec")
        val _columnIndexOfSkipOutroSec: Int = getColumnIndexOrThrow(_stmt, "skipOutroSec")
        val _columnIndexOfSponsorBlockEnabled: Int = getColumnIndexOrThrow(_stmt,
            "sponsorBlockEnabled")
        val _columnIndexOfAutoDownloadCount: Int = getColumnIndexOrThrow(_stmt,
            "autoDownloadCount")
        val _columnIndexOfAutoQueueNew: Int = getColumnIndexOrThrow(_stmt, "autoQueueNew")
        val _columnIndexOfWaitForYouTube: Int = getColumnIndexOrThrow(_stmt, "waitForYouTube")
        val _columnIndexOfNotifyNew: Int = getColumnIndexOrThrow(_stmt, "notifyNew")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFollowing: Int = getColumnIndexOrThrow(_stmt, "following")
        val _columnIndexOfSubscribedAt: Int = getColumnIndexOrThrow(_stmt, "subscribedAt")
        val _columnIndexOfLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshedAt")
        val _columnIndexOfSyncAt: Int = getColumnIndexOrThrow(_stmt, "syncAt")
        // When no show is followed, the loop never runs and the Flow emits an empty list, never
        // null.
        val _result: MutableList<ShowEntity> = mutableListOf()
        // step advances to the next row and returns false after the last one, so the loop visits
        // every matching row exactly once.
        while (_stmt.step()) {
          val _item: ShowEntity
          val _tmpId: String
          // Non-null columns such as id are read without an isNull check. Their mapping therefore
          // relies on the table keeping them free of NULLs.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          // Nullable columns are checked first so that an SQL NULL becomes a Kotlin null instead
          // of whatever default the typed getter would return.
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
            // Integers come back as Long and toInt keeps only the low 32 bits. A value written
            // from a Kotlin Int round-trips unchanged, but a stored 4294901760 would come back as
            // -65536.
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
            // SQLite returns REAL as a double; narrowing to Float can drop precision, so a value
            // stored as 0.1234567891 reads back as roughly 0.12345679.
            _tmpAvgL = _stmt.getDouble(_columnIndexOfAvgL).toFloat()
          }
          val _tmpPaletteFromTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPaletteFromTitle).toInt()
          // Flags are stored as integers and any non-zero value reads as true, so a stored 2 maps
          // to true just like 1; only 0 maps to false.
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
          // sourcePref is read as plain text and passed through; setSourcePref is the method here
          // that changes it.
          _tmpSourcePref = _stmt.getText(_columnIndexOfSourcePref)
          val _tmpSourcePrefUserSet: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSourcePrefUserSet).toInt()
          _tmpSourcePrefUserSet = _tmp_1 != 0
          val _tmpYoutubeMatchedAt: Long
          // youtubeMatchedAt is non-null and read as a full Long with no narrowing;
          // setYouTubeChannel and setYouTubeMatchedAt are the writers in this class.
          _tmpYoutubeMatchedAt = _stmt.getLong(_columnIndexOfYoutubeMatchedAt)
          val _tmpSpeedOverride: Float?
          if (_stmt.isNull(_columnIndexOfSpeedOverride)) {
            _tmpSpeedOverride = null
          } else {
            _tmpSpeedOverride = _stmt.getDouble(_columnIndexOfSpeedOverride).toFloat()
          }
          val _tmpSkipIntroSec: Int
          // Integer settings like skipIntroSec are narrowed from Long to Int, with the same
          // low-32-bit behaviour as the accent columns.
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
            // folderId keeps the full Long, unlike the Int-typed columns, so no narrowing applies.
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
          // Arguments are positional and must follow the ShowEntity constructor's parameter order.
          // The same call appears in all seven read methods, so adding or reordering a column
          // means changing every one of them.
          _item = ShowEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpDescription,_tmpArtUrl,_tmpRssUrl,_tmpLink,_tmpAccent,_tmpAccent2,_tmpDeep,_tmpAvgL,_tmpPaletteFromTitle,_tmpYoutubeChannelId,_tmpYoutubeChannelName,_tmpSourcePref,_tmpSourcePrefUserSet,_tmpYoutubeMatchedAt,_tmpSpeedOverride,_tmpSkipIntroSec,_tmpSkipOutroSec,_tmpSponsorBlockEnabled,_tmpAutoDownloadCount,_tmpAutoQueueNew,_tmpWaitForYouTube,_tmpNotifyNew,_tmpFolderId,_tmpFollowing,_tmpSubscribedAt,_tmpLastRefreshedAt,_tmpSyncAt)
          _result.add(_item)
        }
        // The list is the block's result and becomes the value emitted by the Flow for this run.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row mapping
        // throws midway through.
        _stmt.close()
      }
    }
  }

  /**
   * Emits each followed show with three counts drawn from episodes. Because the list is sorted by
   * unplayed count, shows move position in the list as episodes are added or played.
   */
  public override fun observeFollowingWithCounts(): Flow<List<ShowWithCounts>> {
    // unplayed counts episodes with played = 0 that are either started (positionSec > 0) or
    // published no earlier than subscribedAt - 604800000. With subscribedAt 1000000000 the cutoff
    // is 395200000: an untouched episode published at 400000000 counts, one at 300000000 counts
    // only once started, and played episodes never count. total counts all of the show's episodes;
    // latestAt is the newest publishedAt.
    val _sql: String = """
        |
        |        SELECT shows.*,
        |          (SELECT COUNT(*) FROM episodes e WHERE e.showId = shows.id AND e.played = 0
        |            AND (e.positionSec > 0 OR e.publishedAt >= shows.subscribedAt - 604800000)) AS unplayed,
        |          (SELECT COUNT(*) FROM episodes e WHERE e.showId = shows.id) AS total,
        |          (SELECT MAX(publishedAt) FROM episodes e WHERE e.showId = shows.id) AS latestAt
        |        FROM shows WHERE following = 1
        |        ORDER BY unplayed DESC, title COLLATE NOCASE
        |        
        """.trimMargin()
    // Watches both tables, so any write to episodes, even one for an unrelated show, re-runs the
    // whole query with all its subqueries.
    return createFlow(__db, false, arrayOf("episodes", "shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The shows.* columns are looked up exactly as in observeFollowing; only the three aliases
        // after syncAt are specific to this query.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfArtUrl: Int = getColumnIndexOrThrow(_stmt, "artUrl")
        val _columnIndexOfRssUrl: Int = getColumnIndexOrThrow(_stmt, "rssUrl")
        val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _columnIndexOfAccent: Int = getColumnIndexOrThrow(_stmt, "accent")
        val _columnIndexOfAccent2: Int = getColumnIndexOrThrow(_stmt, "accent2")
        val _columnIndexOfDeep: Int = getColumnIndexOrThrow(_stmt, "deep")
        val _columnIndexOfAvgL: Int = getColumnIndexOrThrow(_stmt, "avgL")
        val _columnIndexOfPaletteFromTitle: Int = getColumnIndexOrThrow(_stmt, "paletteFromTitle")
        val _columnIndexOfYoutubeChannelId: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelId")
        val _columnIndexOfYoutubeChannelName: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelName")
        val _columnIndexOfSourcePref: Int = getColumnIndexOrThrow(_stmt, "sourcePref")
        val _columnIndexOfSourcePrefUserSet: Int = getColumnIndexOrThrow(_stmt, "sourcePrefUserSet")
        val _columnIndexOfYoutubeMatchedAt: Int = getColumnIndexOrThrow(_stmt, "youtubeMatchedAt")
        val _columnIndexOfSpeedOverride: Int = getColumnIndexOrThrow(_stmt, "speedOverride")
        val _columnIndexOfSkipIntroSec: Int = getColumnIndexOrThrow(_stmt, "skipIntroSec")
        val _columnIndexOfSkipOutroSec: Int = getColumnIndexOrThrow(_stmt, "skipOutroSec")
        val _columnIndexOfSponsorBlockEnabled: Int = getColumnIndexOrThrow(_stmt,
            "sponsorBlockEnabled")
        val _columnIndexOfAutoDownloadCount: Int = getColumnIndexOrThrow(_stmt,
            "autoDownloadCount")
        val _columnIndexOfAutoQueueNew: Int = getColumnIndexOrThrow(_stmt, "autoQueueNew")
        val _columnIndexOfWaitForYouTube: Int = getColumnIndexOrThrow(_stmt, "waitForYouTube")
        val _columnIndexOfNotifyNew: Int = getColumnIndexOrThrow(_stmt, "notifyNew")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFollowing: Int = getColumnIndexOrThrow(_stmt, "following")
        val _columnIndexOfSubscribedAt: Int = getColumnIndexOrThrow(_stmt, "subscribedAt")
        val _columnIndexOfLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshedAt")
        val _columnIndexOfSyncAt: Int = getColumnIndexOrThrow(_stmt, "syncAt")
        // These names must match the AS aliases in the SQL above; renaming an alias without
        // changing the lookup makes getColumnIndexOrThrow throw on the first run.
        val _columnIndexOfUnplayed: Int = getColumnIndexOrThrow(_stmt, "unplayed")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfLatestAt: Int = getColumnIndexOrThrow(_stmt, "latestAt")
        val _result: MutableList<ShowWithCounts> = mutableListOf()
        // Produces one ShowWithCounts per followed show, in the unplayed-then-title order set by
        // the SQL.
        while (_stmt.step()) {
          val _item: ShowWithCounts
          val _tmpShow: ShowEntity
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
          // The ShowEntity is built from the shows.* part of the row; the counts are read
          // afterwards from the same row and are not part of the entity.
          _tmpShow = ShowEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpDescription,_tmpArtUrl,_tmpRssUrl,_tmpLink,_tmpAccent,_tmpAccent2,_tmpDeep,_tmpAvgL,_tmpPaletteFromTitle,_tmpYoutubeChannelId,_tmpYoutubeChannelName,_tmpSourcePref,_tmpSourcePrefUserSet,_tmpYoutubeMatchedAt,_tmpSpeedOverride,_tmpSkipIntroSec,_tmpSkipOutroSec,_tmpSponsorBlockEnabled,_tmpAutoDownloadCount,_tmpAutoQueueNew,_tmpWaitForYouTube,_tmpNotifyNew,_tmpFolderId,_tmpFollowing,_tmpSubscribedAt,_tmpLastRefreshedAt,_tmpSyncAt)
          val _tmpUnplayed: Int
          // COUNT(*) yields 0 rather than NULL for a show with no matching episodes, so both
          // counts are read without an isNull check.
          _tmpUnplayed = _stmt.getLong(_columnIndexOfUnplayed).toInt()
          val _tmpTotal: Int
          _tmpTotal = _stmt.getLong(_columnIndexOfTotal).toInt()
          // MAX over no rows yields NULL, so a followed show with no episodes gets latestAt = null
          // while its counts are 0.
          val _tmpLatestAt: Long?
          if (_stmt.isNull(_columnIndexOfLatestAt)) {
            _tmpLatestAt = null
          } else {
            _tmpLatestAt = _stmt.getLong(_columnIndexOfLatestAt)
          }
          // Wraps the show together with the three counts; ShowWithCounts receives them
          // positionally in this order.
          _item = ShowWithCounts(_tmpShow,_tmpUnplayed,_tmpTotal,_tmpLatestAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the followed shows. Unlike observeFollowing, the SQL has no ORDER BY, so
   * callers must not rely on the order of the list.
   */
  public override suspend fun following(): List<ShowEntity> {
    val _sql: String = "SELECT * FROM shows WHERE following = 1"
    // The arguments (true, false) run the read on a read-only connection without a transaction,
    // whereas every write in this class passes (false, true).
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfArtUrl: Int = getColumnIndexOrThrow(_stmt, "artUrl")
        val _columnIndexOfRssUrl: Int = getColumnIndexOrThrow(_stmt, "rssUrl")
        val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _columnIndexOfAccent: Int = getColumnIndexOrThrow(_stmt, "accent")
        val _columnIndexOfAccent2: Int = getColumnIndexOrThrow(_stmt, "accent2")
        val _columnIndexOfDeep: Int = getColumnIndexOrThrow(_stmt, "deep")
        val _columnIndexOfAvgL: Int = getColumnIndexOrThrow(_stmt, "avgL")
        val _columnIndexOfPaletteFromTitle: Int = getColumnIndexOrThrow(_stmt, "paletteFromTitle")
        val _columnIndexOfYoutubeChannelId: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelId")
        val _columnIndexOfYoutubeChannelName: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelName")
        val _columnIndexOfSourcePref: Int = getColumnIndexOrThrow(_stmt, "sourcePref")
        val _columnIndexOfSourcePrefUserSet: Int = getColumnIndexOrThrow(_stmt, "sourcePrefUserSet")
        val _columnIndexOfYoutubeMatchedAt: Int = getColumnIndexOrThrow(_stmt, "youtubeMatchedAt")
        val _columnIndexOfSpeedOverride: Int = getColumnIndexOrThrow(_stmt, "speedOverride")
        val _columnIndexOfSkipIntroSec: Int = getColumnIndexOrThrow(_stmt, "skipIntroSec")
        val _columnIndexOfSkipOutroSec: Int = getColumnIndexOrThrow(_stmt, "skipOutroSec")
        val _columnIndexOfSponsorBlockEnabled: Int = getColumnIndexOrThrow(_stmt,
            "sponsorBlockEnabled")
        val _columnIndexOfAutoDownloadCount: Int = getColumnIndexOrThrow(_stmt,
            "autoDownloadCount")
        val _columnIndexOfAutoQueueNew: Int = getColumnIndexOrThrow(_stmt, "autoQueueNew")
        val _columnIndexOfWaitForYouTube: Int = getColumnIndexOrThrow(_stmt, "waitForYouTube")
        val _columnIndexOfNotifyNew: Int = getColumnIndexOrThrow(_stmt, "notifyNew")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFollowing: Int = getColumnIndexOrThrow(_stmt, "following")
        val _columnIndexOfSubscribedAt: Int = getColumnIndexOrThrow(_stmt, "subscribedAt")
        val _columnIndexOfLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshedAt")
        val _columnIndexOfSyncAt: Int = getColumnIndexOrThrow(_stmt, "syncAt")
        val _result: MutableList<ShowEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShowEntity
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
          _item = ShowEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpDescription,_tmpArtUrl,_tmpRssUrl,_tmpLink,_tmpAccent,_tmpAccent2,_tmpDeep,_tmpAvgL,_tmpPaletteFromTitle,_tmpYoutubeChannelId,_tmpYoutubeChannelName,_tmpSourcePref,_tmpSourcePrefUserSet,_tmpYoutubeMatchedAt,_tmpSpeedOverride,_tmpSkipIntroSec,_tmpSkipOutroSec,_tmpSponsorBlockEnabled,_tmpAutoDownloadCount,_tmpAutoQueueNew,_tmpWaitForYouTube,_tmpNotifyNew,_tmpFolderId,_tmpFollowing,_tmpSubscribedAt,_tmpLastRefreshedAt,_tmpSyncAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the rows whose id is in ids. Unknown ids simply produce no row, and a duplicated id
   * still matches its row only once. With no ORDER BY, the result need not follow the order of
   * ids.
   */
  public override suspend fun getMany(ids: List<String>): List<ShowEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM shows WHERE id IN (")
    val _inputSize: Int = ids.size
    // Adds one "?" per id, comma-separated: three ids give "SELECT * FROM shows WHERE id IN
    // (?,?,?)". With an empty list the clause becomes "IN ()", which SQLite accepts as matching
    // nothing, so the result is empty.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The SQL is built before the connection is taken, because its placeholder count depends on
    // ids.size.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind indexes are 1-based and follow the order of ids, so the n-th id fills the n-th
        // placeholder.
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfArtUrl: Int = getColumnIndexOrThrow(_stmt, "artUrl")
        val _columnIndexOfRssUrl: Int = getColumnIndexOrThrow(_stmt, "rssUrl")
        val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _columnIndexOfAccent: Int = getColumnIndexOrThrow(_stmt, "accent")
        val _columnIndexOfAccent2: Int = getColumnIndexOrThrow(_stmt, "accent2")
        val _columnIndexOfDeep: Int = getColumnIndexOrThrow(_stmt, "deep")
        val _columnIndexOfAvgL: Int = getColumnIndexOrThrow(_stmt, "avgL")
        val _columnIndexOfPaletteFromTitle: Int = getColumnIndexOrThrow(_stmt, "paletteFromTitle")
        val _columnIndexOfYoutubeChannelId: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelId")
        val _columnIndexOfYoutubeChannelName: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelName")
        val _columnIndexOfSourcePref: Int = getColumnIndexOrThrow(_stmt, "sourcePref")
        val _columnIndexOfSourcePrefUserSet: Int = getColumnIndexOrThrow(_stmt, "sourcePrefUserSet")
        val _columnIndexOfYoutubeMatchedAt: Int = getColumnIndexOrThrow(_stmt, "youtubeMatchedAt")
        val _columnIndexOfSpeedOverride: Int = getColumnIndexOrThrow(_stmt, "speedOverride")
        val _columnIndexOfSkipIntroSec: Int = getColumnIndexOrThrow(_stmt, "skipIntroSec")
        val _columnIndexOfSkipOutroSec: Int = getColumnIndexOrThrow(_stmt, "skipOutroSec")
        val _columnIndexOfSponsorBlockEnabled: Int = getColumnIndexOrThrow(_stmt,
            "sponsorBlockEnabled")
        val _columnIndexOfAutoDownloadCount: Int = getColumnIndexOrThrow(_stmt,
            "autoDownloadCount")
        val _columnIndexOfAutoQueueNew: Int = getColumnIndexOrThrow(_stmt, "autoQueueNew")
        val _columnIndexOfWaitForYouTube: Int = getColumnIndexOrThrow(_stmt, "waitForYouTube")
        val _columnIndexOfNotifyNew: Int = getColumnIndexOrThrow(_stmt, "notifyNew")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFollowing: Int = getColumnIndexOrThrow(_stmt, "following")
        val _columnIndexOfSubscribedAt: Int = getColumnIndexOrThrow(_stmt, "subscribedAt")
        val _columnIndexOfLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshedAt")
        val _columnIndexOfSyncAt: Int = getColumnIndexOrThrow(_stmt, "syncAt")
        val _result: MutableList<ShowEntity> = mutableListOf()
        // Rows come back in whatever order SQLite scans them, and each one is mapped exactly like
        // the rows in following().
        while (_stmt.step()) {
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
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every show that has a YouTube channel id set, whether or not it is followed, in no
   * defined order.
   */
  public override suspend fun withYouTubeChannel(): List<ShowEntity> {
    // Rows leave this result only when setYouTubeChannel stores a null channelId;
    // setYouTubeMatchedAt alone never changes membership.
    val _sql: String = "SELECT * FROM shows WHERE youtubeChannelId IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfArtUrl: Int = getColumnIndexOrThrow(_stmt, "artUrl")
        val _columnIndexOfRssUrl: Int = getColumnIndexOrThrow(_stmt, "rssUrl")
        val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _columnIndexOfAccent: Int = getColumnIndexOrThrow(_stmt, "accent")
        val _columnIndexOfAccent2: Int = getColumnIndexOrThrow(_stmt, "accent2")
        val _columnIndexOfDeep: Int = getColumnIndexOrThrow(_stmt, "deep")
        val _columnIndexOfAvgL: Int = getColumnIndexOrThrow(_stmt, "avgL")
        val _columnIndexOfPaletteFromTitle: Int = getColumnIndexOrThrow(_stmt, "paletteFromTitle")
        val _columnIndexOfYoutubeChannelId: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelId")
        val _columnIndexOfYoutubeChannelName: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelName")
        val _columnIndexOfSourcePref: Int = getColumnIndexOrThrow(_stmt, "sourcePref")
        val _columnIndexOfSourcePrefUserSet: Int = getColumnIndexOrThrow(_stmt, "sourcePrefUserSet")
        val _columnIndexOfYoutubeMatchedAt: Int = getColumnIndexOrThrow(_stmt, "youtubeMatchedAt")
        val _columnIndexOfSpeedOverride: Int = getColumnIndexOrThrow(_stmt, "speedOverride")
        val _columnIndexOfSkipIntroSec: Int = getColumnIndexOrThrow(_stmt, "skipIntroSec")
        val _columnIndexOfSkipOutroSec: Int = getColumnIndexOrThrow(_stmt, "skipOutroSec")
        val _columnIndexOfSponsorBlockEnabled: Int = getColumnIndexOrThrow(_stmt,
            "sponsorBlockEnabled")
        val _columnIndexOfAutoDownloadCount: Int = getColumnIndexOrThrow(_stmt,
            "autoDownloadCount")
        val _columnIndexOfAutoQueueNew: Int = getColumnIndexOrThrow(_stmt, "autoQueueNew")
        val _columnIndexOfWaitForYouTube: Int = getColumnIndexOrThrow(_stmt, "waitForYouTube")
        val _columnIndexOfNotifyNew: Int = getColumnIndexOrThrow(_stmt, "notifyNew")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFollowing: Int = getColumnIndexOrThrow(_stmt, "following")
        val _columnIndexOfSubscribedAt: Int = getColumnIndexOrThrow(_stmt, "subscribedAt")
        val _columnIndexOfLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshedAt")
        val _columnIndexOfSyncAt: Int = getColumnIndexOrThrow(_stmt, "syncAt")
        val _result: MutableList<ShowEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShowEntity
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
          _item = ShowEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpDescription,_tmpArtUrl,_tmpRssUrl,_tmpLink,_tmpAccent,_tmpAccent2,_tmpDeep,_tmpAvgL,_tmpPaletteFromTitle,_tmpYoutubeChannelId,_tmpYoutubeChannelName,_tmpSourcePref,_tmpSourcePrefUserSet,_tmpYoutubeMatchedAt,_tmpSpeedOverride,_tmpSkipIntroSec,_tmpSkipOutroSec,_tmpSponsorBlockEnabled,_tmpAutoDownloadCount,_tmpAutoQueueNew,_tmpWaitForYouTube,_tmpNotifyNew,_tmpFolderId,_tmpFollowing,_tmpSubscribedAt,_tmpLastRefreshedAt,_tmpSyncAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the show with this id, or null when it is absent. It emits again on every change to the
   * shows table, even changes to other shows, so collectors may see repeated equal values.
   */
  public override fun observe(id: String): Flow<ShowEntity?> {
    val _sql: String = "SELECT * FROM shows WHERE id = ?"
    return createFlow(__db, false, arrayOf("shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as a parameter rather than spliced into the SQL, so quotes or other SQL
        // syntax inside it are treated as plain text.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfArtUrl: Int = getColumnIndexOrThrow(_stmt, "artUrl")
        val _columnIndexOfRssUrl: Int = getColumnIndexOrThrow(_stmt, "rssUrl")
        val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _columnIndexOfAccent: Int = getColumnIndexOrThrow(_stmt, "accent")
        val _columnIndexOfAccent2: Int = getColumnIndexOrThrow(_stmt, "accent2")
        val _columnIndexOfDeep: Int = getColumnIndexOrThrow(_stmt, "deep")
        val _columnIndexOfAvgL: Int = getColumnIndexOrThrow(_stmt, "avgL")
        val _columnIndexOfPaletteFromTitle: Int = getColumnIndexOrThrow(_stmt, "paletteFromTitle")
        val _columnIndexOfYoutubeChannelId: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelId")
        val _columnIndexOfYoutubeChannelName: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelName")
        val _columnIndexOfSourcePref: Int = getColumnIndexOrThrow(_stmt, "sourcePref")
        val _columnIndexOfSourcePrefUserSet: Int = getColumnIndexOrThrow(_stmt, "sourcePrefUserSet")
        val _columnIndexOfYoutubeMatchedAt: Int = getColumnIndexOrThrow(_stmt, "youtubeMatchedAt")
        val _columnIndexOfSpeedOverride: Int = getColumnIndexOrThrow(_stmt, "speedOverride")
        val _columnIndexOfSkipIntroSec: Int = getColumnIndexOrThrow(_stmt, "skipIntroSec")
        val _columnIndexOfSkipOutroSec: Int = getColumnIndexOrThrow(_stmt, "skipOutroSec")
        val _columnIndexOfSponsorBlockEnabled: Int = getColumnIndexOrThrow(_stmt,
            "sponsorBlockEnabled")
        val _columnIndexOfAutoDownloadCount: Int = getColumnIndexOrThrow(_stmt,
            "autoDownloadCount")
        val _columnIndexOfAutoQueueNew: Int = getColumnIndexOrThrow(_stmt, "autoQueueNew")
        val _columnIndexOfWaitForYouTube: Int = getColumnIndexOrThrow(_stmt, "waitForYouTube")
        val _columnIndexOfNotifyNew: Int = getColumnIndexOrThrow(_stmt, "notifyNew")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFollowing: Int = getColumnIndexOrThrow(_stmt, "following")
        val _columnIndexOfSubscribedAt: Int = getColumnIndexOrThrow(_stmt, "subscribedAt")
        val _columnIndexOfLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshedAt")
        val _columnIndexOfSyncAt: Int = getColumnIndexOrThrow(_stmt, "syncAt")
        // Only the first row is read. The Flow emits null whenever the query returns nothing,
        // including after the row is deleted.
        val _result: ShowEntity?
        if (_stmt.step()) {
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
          _result = ShowEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpDescription,_tmpArtUrl,_tmpRssUrl,_tmpLink,_tmpAccent,_tmpAccent2,_tmpDeep,_tmpAvgL,_tmpPaletteFromTitle,_tmpYoutubeChannelId,_tmpYoutubeChannelName,_tmpSourcePref,_tmpSourcePrefUserSet,_tmpYoutubeMatchedAt,_tmpSpeedOverride,_tmpSkipIntroSec,_tmpSkipOutroSec,_tmpSponsorBlockEnabled,_tmpAutoDownloadCount,_tmpAutoQueueNew,_tmpWaitForYouTube,_tmpNotifyNew,_tmpFolderId,_tmpFollowing,_tmpSubscribedAt,_tmpLastRefreshedAt,_tmpSyncAt)
        } else {
          // A later insert of this id will invalidate shows and turn the next emission back into
          // an entity.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of observe with the same SQL and mapping, run read-only without a
   * transaction; returns null when no row has this id.
   */
  public override suspend fun get(id: String): ShowEntity? {
    val _sql: String = "SELECT * FROM shows WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfArtUrl: Int = getColumnIndexOrThrow(_stmt, "artUrl")
        val _columnIndexOfRssUrl: Int = getColumnIndexOrThrow(_stmt, "rssUrl")
        val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _columnIndexOfAccent: Int = getColumnIndexOrThrow(_stmt, "accent")
        val _columnIndexOfAccent2: Int = getColumnIndexOrThrow(_stmt, "accent2")
        val _columnIndexOfDeep: Int = getColumnIndexOrThrow(_stmt, "deep")
        val _columnIndexOfAvgL: Int = getColumnIndexOrThrow(_stmt, "avgL")
        val _columnIndexOfPaletteFromTitle: Int = getColumnIndexOrThrow(_stmt, "paletteFromTitle")
        val _columnIndexOfYoutubeChannelId: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelId")
        val _columnIndexOfYoutubeChannelName: Int = getColumnIndexOrThrow(_stmt, "youtubeChannelName")
        val _columnIndexOfSourcePref: Int = getColumnIndexOrThrow(_stmt, "sourcePref")
        val _columnIndexOfSourcePrefUserSet: Int = getColumnIndexOrThrow(_stmt, "sourcePrefUserSet")
        val _columnIndexOfYoutubeMatchedAt: Int = getColumnIndexOrThrow(_stmt, "youtubeMatchedAt")
        val _columnIndexOfSpeedOverride: Int = getColumnIndexOrThrow(_stmt, "speedOverride")
        val _columnIndexOfSkipIntroSec: Int = getColumnIndexOrThrow(_stmt, "skipIntroSec")
        val _columnIndexOfSkipOutroSec: Int = getColumnIndexOrThrow(_stmt, "skipOutroSec")
        val _columnIndexOfSponsorBlockEnabled: Int = getColumnIndexOrThrow(_stmt,
            "sponsorBlockEnabled")
        val _columnIndexOfAutoDownloadCount: Int = getColumnIndexOrThrow(_stmt,
            "autoDownloadCount")
        val _columnIndexOfAutoQueueNew: Int = getColumnIndexOrThrow(_stmt, "autoQueueNew")
        val _columnIndexOfWaitForYouTube: Int = getColumnIndexOrThrow(_stmt, "waitForYouTube")
        val _columnIndexOfNotifyNew: Int = getColumnIndexOrThrow(_stmt, "notifyNew")
        val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
        val _columnIndexOfFollowing: Int = getColumnIndexOrThrow(_stmt, "following")
        val _columnIndexOfSubscribedAt: Int = getColumnIndexOrThrow(_stmt, "subscribedAt")
        val _columnIndexOfLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshedAt")
        val _columnIndexOfSyncAt: Int = getColumnIndexOrThrow(_stmt, "syncAt")
        val _result: ShowEntity?
        if (_stmt.step()) {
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
          _result = ShowEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpDescription,_tmpArtUrl,_tmpRssUrl,_tmpLink,_tmpAccent,_tmpAccent2,_tmpDeep,_tmpAvgL,_tmpPaletteFromTitle,_tmpYoutubeChannelId,_tmpYoutubeChannelName,_tmpSourcePref,_tmpSourcePrefUserSet,_tmpYoutubeMatchedAt,_tmpSpeedOverride,_tmpSkipIntroSec,_tmpSkipOutroSec,_tmpSponsorBlockEnabled,_tmpAutoDownloadCount,_tmpAutoQueueNew,_tmpWaitForYouTube,_tmpNotifyNew,_tmpFolderId,_tmpFollowing,_tmpSubscribedAt,_tmpLastRefreshedAt,_tmpSyncAt)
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
   * Clears only the following flag; the row and its settings stay. Afterwards get and observe
   * still find the show, withYouTubeChannel may still list it, and the following-based queries and
   * Flows drop it.
   */
  public override suspend fun unfollow(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE shows SET following = 0 WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      // Running step once executes the UPDATE. A missing id changes zero rows without error, and
      // use closes the statement even if the step throws.
      _stmt.step()
    }
  }

  /**
   * Sets channel id, name and match time in one statement. The match time is written even when
   * both channel values are null, so clearing a channel still records when it was checked.
   */
  public override suspend fun setYouTubeChannel(
    id: String,
    channelId: String?,
    name: String?,
    at: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE shows SET youtubeChannelId = ?, youtubeChannelName = ?, youtubeMatchedAt = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // A null channelId is bound as SQL NULL, which removes the show from withYouTubeChannel
      // results; a non-null one is bound as text.
      if (channelId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, channelId)
      }
      // The indexes follow the placeholder order in the SQL: 1 channelId, 2 name, 3 at, 4 id in
      // the WHERE clause.
      _argIndex = 2
      if (name == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, name)
      }
      _argIndex = 3
      _stmt.bindLong(_argIndex, at)
      _argIndex = 4
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Updates only the match time and leaves the channel id and name untouched; an unknown id
   * changes nothing.
   */
  public override suspend fun setYouTubeMatchedAt(id: String, at: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE shows SET youtubeMatchedAt = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, at)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Writes the preference and its user-set flag together in one UPDATE, so a reader never sees one
   * changed without the other.
   */
  public override suspend fun setSourcePref(
    id: String,
    pref: String,
    userSet: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE shows SET sourcePref = ?, sourcePrefUserSet = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, pref)
      _argIndex = 2
      // Booleans are stored as 1 or 0, matching the non-zero test the read methods use to map them
      // back.
      val _tmp: Int = if (userSet) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Applies one flag value to many shows in a single UPDATE. For ids ["a","b"] the SQL is "UPDATE
   * shows SET autoQueueNew = ? WHERE id IN (?,?)" with 1 = flag, 2 = "a", 3 = "b". An empty list
   * gives "IN ()" and updates nothing.
   */
  public override suspend fun setAutoQueue(ids: List<String>, on: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE shows SET autoQueueNew = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (on) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // The ids start at index 2 because placeholder 1, ahead of the IN list, holds the new value.
      _argIndex = 2
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  /**
   * Stores count exactly as given for every listed show; this method applies no range check, so
   * any Int, including 0 or a negative one, is written as is.
   */
  public override suspend fun setAutoDownload(ids: List<String>, count: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE shows SET autoDownloadCount = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Widened to Long for binding; the read methods narrow it back with toInt, so any Int value
      // round-trips exactly.
      _stmt.bindLong(_argIndex, count.toLong())
      _argIndex = 2
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  /**
   * Same shape as setAutoQueue: placeholder 1 holds the flag as 1 or 0, and the ids fill
   * placeholders 2 onward in list order.
   */
  public override suspend fun setSponsorBlock(ids: List<String>, on: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE shows SET sponsorBlockEnabled = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (on) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      // A single step runs the whole multi-row UPDATE; ids with no matching row are skipped
      // without error.
      _stmt.step()
    }
  }

  /**
   * Every column here maps to a text, integer or real type read directly, so the DAO declares no
   * type converters.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
