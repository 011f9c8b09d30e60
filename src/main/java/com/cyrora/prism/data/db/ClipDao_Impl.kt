/*
 * Reads and writes the clips table through Room's connection API and pairs each clip with its
 * episode row. insert and delete are suspending writes run through performSuspending; observeAll
 * and observeCount are flows from createFlow that run their query again whenever a table they name
 * changes. observeAll steps through its result set twice: the first pass collects the episode ids
 * into a map, the helper fills that map from the episodes table, and the second pass builds each
 * ClipWithEpisode by looking its episode up in the map. The helper handles maps of more than 999
 * keys by calling itself on smaller batches.
 */
package com.cyrora.prism.data.db

import androidx.collection.ArrayMap
import androidx.room.EntityInsertAdapter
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
public class ClipDao_Impl(
  __db: RoomDatabase,
) : ClipDao {
  /**
   * Set once in init; every query and write below goes through this database.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert; it binds a ClipEntity to the six placeholders
   * of its INSERT.
   */
  private val __insertAdapterOfClipEntity: EntityInsertAdapter<ClipEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfClipEntity = object : EntityInsertAdapter<ClipEntity>() {
      // id autoincrements: nullif turns the default id 0 into NULL, so SQLite assigns the next
      // rowid. A nonzero id is stored as given.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `clips` (`id`,`episodeId`,`startSec`,`endSec`,`text`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // Placeholder numbers follow the column list in createQuery. startSec and endSec are Ints
      // widened to Long, because the statement binds integers only as Long.
      protected override fun bind(statement: SQLiteStatement, entity: ClipEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.episodeId)
        statement.bindLong(3, entity.startSec.toLong())
        statement.bindLong(4, entity.endSec.toLong())
        // text is the only nullable column, so a null value is bound as SQL NULL rather than as
        // text.
        val _tmpText: String? = entity.text
        if (_tmpText == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpText)
        }
        statement.bindLong(6, entity.createdAt)
      }
    }
  }

  /**
   * Runs in its own write transaction and returns the rowid SQLite assigned.
   */
  public override suspend fun insert(clip: ClipEntity): Long = performSuspending(__db, false, true)
      { _connection ->
    val _result: Long = __insertAdapterOfClipEntity.insertAndReturnId(_connection, clip)
    _result
  }

  /**
   * Emits the whole list, newest first, when collected and again after each change to clips or
   * episodes. The true argument runs the query in a transaction, so both passes over the statement
   * see the same rows.
   */
  public override fun observeAll(): Flow<List<ClipWithEpisode>> {
    val _sql: String = "SELECT * FROM clips ORDER BY createdAt DESC"
    // "episodes" is watched too, because each clip carries its episode.
    return createFlow(__db, true, arrayOf("episodes", "clips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each index is looked up by name once before stepping; a missing column throws rather
        // than reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfStartSec: Int = getColumnIndexOrThrow(_stmt, "startSec")
        val _columnIndexOfEndSec: Int = getColumnIndexOrThrow(_stmt, "endSec")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // First pass: the distinct episode ids of the clips.
        val _collectionEpisode: ArrayMap<String, EpisodeEntity?> = ArrayMap<String, EpisodeEntity?>()
        // Keys repeat across clips of one episode, so ten clips of the same episode leave a single
        // entry.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfEpisodeId)
          _collectionEpisode.put(_tmpKey, null)
        }
        // Rewinds the statement, so the second loop steps over the same rows from the first one.
        _stmt.reset()
        // Has to run between the two passes, because the second loop reads the episode values this
        // call fills in.
        __fetchRelationshipepisodesAscomCyroraPrismDataDbEpisodeEntity(_connection,
            _collectionEpisode)
        val _result: MutableList<ClipWithEpisode> = mutableListOf()
        while (_stmt.step()) {
          val _tmpClip: ClipEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpStartSec: Int
          // The column holds an integer that is read as Long and narrowed to the entity's Int.
          _tmpStartSec = _stmt.getLong(_columnIndexOfStartSec).toInt()
          val _tmpEndSec: Int
          _tmpEndSec = _stmt.getLong(_columnIndexOfEndSec).toInt()
          val _tmpText: String?
          if (_stmt.isNull(_columnIndexOfText)) {
            _tmpText = null
          } else {
            _tmpText = _stmt.getText(_columnIndexOfText)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpClip = ClipEntity(_tmpId,_tmpEpisodeId,_tmpStartSec,_tmpEndSec,_tmpText,_tmpCreatedAt)
          // A clip whose episode row is gone gets a null episode; the relation is nullable.
          val _tmpEpisode: EpisodeEntity? = _collectionEpisode.get(_tmpEpisodeId)
          _result.add(ClipWithEpisode(_tmpClip,_tmpEpisode))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of clips and watches only the clips table, so changes to episodes don't rerun
   * it. The false argument means no transaction, since the statement is stepped only once.
   */
  public override fun observeCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM clips"
    return createFlow(__db, false, arrayOf("clips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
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
   * Deleting an absent id is a no-op.
   */
  public override suspend fun delete(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM clips WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // Runs the delete; no row count is read, so the caller can't tell whether a row was removed.
      _stmt.step()
    }
  }

  private
      /**
       * Fills the values of the given map from the episodes table, keyed by episode id. Keys whose
       * episode is gone keep a null value.
       */
      fun __fetchRelationshipepisodesAscomCyroraPrismDataDbEpisodeEntity(_connection: SQLiteConnection,
      _map: ArrayMap<String, EpisodeEntity?>) {
    val __mapKeySet: Set<String> = _map.keys
    // An empty map returns before any SQL is built.
    if (__mapKeySet.isEmpty()) return
    // Large key sets are fetched in chunks to stay within the bind-argument limit.
    if (_map.size > 999) {
      // Each batch goes to a recursive call of this same method, and the episodes it finds are
      // merged back into the full map.
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        __fetchRelationshipepisodesAscomCyroraPrismDataDbEpisodeEntity(_connection, _tmpMap)
      }
      return
    }
    val _sb: StringBuilder = StringBuilder()
    _sb.append("SELECT `id`,`showId`,`guid`,`number`,`season`,`title`,`publishedAt`,`durationSec`,`enclosureUrl`,`enclosureType`,`enclosureLength`,`artUrl`,`showNotesHtml`,`chaptersUrl`,`chaptersData`,`transcriptUrl`,`youtubeVideoId`,`youtubeCheckedAt`,`youtubeLocked`,`youtubeRejected`,`resolvedSource`,`positionSec`,`played`,`lastPlayedAt`,`downloadState`,`downloadedBytes`,`localPath`,`downloadSource`,`addedAt`,`syncAt` FROM `episodes` WHERE `id` IN (")
    val _inputSize: Int = __mapKeySet.size
    // Appends one placeholder per key, separated by commas; three keys give "?,?,?".
    appendPlaceholders(_sb, _inputSize)
    _sb.append(")")
    val _sql: String = _sb.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys bind from index 1 in the map's iteration order; for IN the order doesn't matter.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    // The early return below is inside this try, so the statement is still closed when it is
    // taken.
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      // With no id column in the result nothing can be matched, so every key keeps its null.
      if (_itemKeyIndex == -1) {
        return
      }
      // These fixed indexes follow the order of the explicit SELECT column list above.
      while (_stmt.step()) {
        val _key: String
        _key = _stmt.getText(_itemKeyIndex)
        // Only rows whose id was asked for are stored.
        if (_map.containsKey(_key)) {
          // youtubeLocked (index 18) and played (index 22) are stored as integers, so any nonzero
          // value reads as true.
          val _item_1: EpisodeEntity = EpisodeEntity(
              _stmt.getText(0),
              _stmt.getText(1),
              _stmt.getText(2),
              if (_stmt.isNull(3)) null else _stmt.getLong(3).toInt(),
              if (_stmt.isNull(4)) null else _stmt.getLong(4).toInt(),
              _stmt.getText(5),
              _stmt.getLong(6),
              _stmt.getLong(7).toInt(),
              _stmt.getText(8),
              if (_stmt.isNull(9)) null else _stmt.getText(9),
              _stmt.getLong(10),
              if (_stmt.isNull(11)) null else _stmt.getText(11),
              _stmt.getText(12),
              if (_stmt.isNull(13)) null else _stmt.getText(13),
              if (_stmt.isNull(14)) null else _stmt.getText(14),
              if (_stmt.isNull(15)) null else _stmt.getText(15),
              if (_stmt.isNull(16)) null else _stmt.getText(16),
              _stmt.getLong(17),
              _stmt.getLong(18).toInt() != 0,
              if (_stmt.isNull(19)) null else _stmt.getText(19),
              _stmt.getText(20),
              _stmt.getLong(21).toInt(),
              _stmt.getLong(22).toInt() != 0,
              if (_stmt.isNull(23)) null else _stmt.getLong(23),
              _stmt.getLong(24).toInt(),
              _stmt.getLong(25),
              if (_stmt.isNull(26)) null else _stmt.getText(26),
              _stmt.getText(27),
              _stmt.getLong(28),
              _stmt.getLong(29))
          // Replaces the null placed there during the first pass of observeAll.
          _map.put(_key, _item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * This DAO needs no type converters, so the list is always empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
