/*
 * Implements the segment queries on a Room database by binding SQLite statements directly. Writes
 * use one upsert adapter built in the constructor, which inserts a row and falls back to an update
 * keyed by video, start second and category when the insert conflicts. Reads bind arguments from
 * index 1, find columns by name and map each row into a SegmentEntity in query order. The suspend
 * methods run once on a connection, while the Flow methods pass the same work to createFlow, which
 * runs it again after changes to the segments table.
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

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_NULLABLE", "REDUNDANT_LABEL")
class SegmentDao_Impl(
  __db: RoomDatabase,
) : SegmentDao {
  /**
   * Database whose connections every method opens through performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Used by upsertAll; built once in init from an insert adapter and an update adapter.
   */
  private val __upsertAdapterOfSegmentEntity: EntityUpsertAdapter<SegmentEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfSegmentEntity = EntityUpsertAdapter<SegmentEntity>(object :
        EntityInsertAdapter<SegmentEntity>() {
      // Plain INSERT with no conflict clause, so a row whose key already exists fails and the
      // adapter retries it as the update below.
      protected override fun createQuery(): String =
          "INSERT INTO `segments` (`videoId`,`startSec`,`endSec`,`category`,`action`,`fetchedAt`) VALUES (?,?,?,?,?,?)"

      // Bind positions 1 to 6 follow the column list of the insert in the same order.
      protected override fun bind(statement: SQLiteStatement, entity: SegmentEntity) {
        statement.bindText(1, entity.videoId)
        statement.bindDouble(2, entity.startSec)
        statement.bindDouble(3, entity.endSec)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.action)
        statement.bindLong(6, entity.fetchedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<SegmentEntity>() {
      // The WHERE clause names the three primary key columns, so the update lands on the row the
      // failed insert collided with.
      protected override fun createQuery(): String =
          "UPDATE `segments` SET `videoId` = ?,`startSec` = ?,`endSec` = ?,`category` = ?,`action` = ?,`fetchedAt` = ? WHERE `videoId` = ? AND `startSec` = ? AND `category` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SegmentEntity) {
        statement.bindText(1, entity.videoId)
        statement.bindDouble(2, entity.startSec)
        statement.bindDouble(3, entity.endSec)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.action)
        statement.bindLong(6, entity.fetchedAt)
        // Positions 7 to 9 bind the key for the WHERE clause; since positions 1, 2 and 4 set the
        // same key values again, only endSec, action and fetchedAt actually change.
        statement.bindText(7, entity.videoId)
        statement.bindDouble(8, entity.startSec)
        statement.bindText(9, entity.category)
      }
    })
  }

  /**
   * Runs as a writable transaction, so an error partway through the list rolls back rows already
   * written in this call.
   */
  public override suspend fun upsertAll(segments: List<SegmentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSegmentEntity.upsert(_connection, segments)
  }

  public override suspend fun forVideo(videoId: String): List<SegmentEntity> {
    val _sql: String = "SELECT * FROM segments WHERE videoId = ? ORDER BY startSec"
    // Read-only and outside a transaction; the statement is prepared and closed within the block.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, videoId)
        // Column positions are looked up by name once before the loop and throw if a column is
        // missing, so the mapping does not depend on the table's column order.
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfStartSec: Int = getColumnIndexOrThrow(_stmt, "startSec")
        val _columnIndexOfEndSec: Int = getColumnIndexOrThrow(_stmt, "endSec")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _result: MutableList<SegmentEntity> = mutableListOf()
        // Each step moves to the next row in startSec order; no matching rows leave the list
        // empty.
        while (_stmt.step()) {
          val _item: SegmentEntity
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpStartSec: Double
          _tmpStartSec = _stmt.getDouble(_columnIndexOfStartSec)
          val _tmpEndSec: Double
          _tmpEndSec = _stmt.getDouble(_columnIndexOfEndSec)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          _item = SegmentEntity(_tmpVideoId,_tmpStartSec,_tmpEndSec,_tmpCategory,_tmpAction,_tmpFetchedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * The placeholder list is sized at call time: three ids give IN (?,?,?) and bind positions 1 to
   * 3 in list order.
   */
  public override fun observeForVideos(videoIds: List<String>): Flow<List<SegmentEntity>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM segments WHERE videoId IN (")
    val _inputSize: Int = videoIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY startSec")
    val _sql: String = _stringBuilder.toString()
    // createFlow runs this block for the first emission and again after each change to the
    // segments table, so the statement is prepared and bound anew on every run.
    return createFlow(__db, false, arrayOf("segments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Duplicate ids are bound twice, which does not duplicate rows since IN matches each row
        // at most once.
        for (_item: String in videoIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfStartSec: Int = getColumnIndexOrThrow(_stmt, "startSec")
        val _columnIndexOfEndSec: Int = getColumnIndexOrThrow(_stmt, "endSec")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _result: MutableList<SegmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: SegmentEntity
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpStartSec: Double
          _tmpStartSec = _stmt.getDouble(_columnIndexOfStartSec)
          val _tmpEndSec: Double
          _tmpEndSec = _stmt.getDouble(_columnIndexOfEndSec)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          _item_1 = SegmentEntity(_tmpVideoId,_tmpStartSec,_tmpEndSec,_tmpCategory,_tmpAction,_tmpFetchedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query as forVideo, but re-run by createFlow after changes to the segments table.
   */
  public override fun observeForVideo(videoId: String): Flow<List<SegmentEntity>> {
    val _sql: String = "SELECT * FROM segments WHERE videoId = ? ORDER BY startSec"
    return createFlow(__db, false, arrayOf("segments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, videoId)
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfStartSec: Int = getColumnIndexOrThrow(_stmt, "startSec")
        val _columnIndexOfEndSec: Int = getColumnIndexOrThrow(_stmt, "endSec")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _result: MutableList<SegmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SegmentEntity
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpStartSec: Double
          _tmpStartSec = _stmt.getDouble(_columnIndexOfStartSec)
          val _tmpEndSec: Double
          _tmpEndSec = _stmt.getDouble(_columnIndexOfEndSec)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          _item = SegmentEntity(_tmpVideoId,_tmpStartSec,_tmpEndSec,_tmpCategory,_tmpAction,_tmpFetchedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(videoId: String) {
    val _sql: String = "DELETE FROM segments WHERE videoId = ?"
    // Writable transaction around a single DELETE bound to one video id.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, videoId)
        // One step executes the DELETE; its return value is ignored because the statement yields
        // no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every SegmentEntity field maps straight to a text, real or integer column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
