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
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class WaveformDao_Impl(
  __db: RoomDatabase,
) : WaveformDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfWaveformEntity: EntityUpsertAdapter<WaveformEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfWaveformEntity = EntityUpsertAdapter<WaveformEntity>(object :
        EntityInsertAdapter<WaveformEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `waveforms` (`episodeId`,`source`,`durationMs`,`levels`,`complete`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WaveformEntity) {
        statement.bindText(1, entity.episodeId)
        statement.bindText(2, entity.source)
        statement.bindLong(3, entity.durationMs)
        statement.bindBlob(4, entity.levels)
        val _tmp: Int = if (entity.complete) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<WaveformEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `waveforms` SET `episodeId` = ?,`source` = ?,`durationMs` = ?,`levels` = ?,`complete` = ?,`updatedAt` = ? WHERE `episodeId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: WaveformEntity) {
        statement.bindText(1, entity.episodeId)
        statement.bindText(2, entity.source)
        statement.bindLong(3, entity.durationMs)
        statement.bindBlob(4, entity.levels)
        val _tmp: Int = if (entity.complete) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.updatedAt)
        statement.bindText(7, entity.episodeId)
      }
    })
  }

  public override suspend fun put(w: WaveformEntity): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfWaveformEntity.upsert(_connection, w)
  }

  public override fun observe(id: String): Flow<WaveformEntity?> {
    val _sql: String = "SELECT * FROM waveforms WHERE episodeId = ?"
    return createFlow(__db, false, arrayOf("waveforms")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfLevels: Int = getColumnIndexOrThrow(_stmt, "levels")
        val _columnIndexOfComplete: Int = getColumnIndexOrThrow(_stmt, "complete")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: WaveformEntity?
        if (_stmt.step()) {
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpLevels: ByteArray
          _tmpLevels = _stmt.getBlob(_columnIndexOfLevels)
          val _tmpComplete: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfComplete).toInt()
          _tmpComplete = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              WaveformEntity(_tmpEpisodeId,_tmpSource,_tmpDurationMs,_tmpLevels,_tmpComplete,_tmpUpdatedAt)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun get(id: String): WaveformEntity? {
    val _sql: String = "SELECT * FROM waveforms WHERE episodeId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfLevels: Int = getColumnIndexOrThrow(_stmt, "levels")
        val _columnIndexOfComplete: Int = getColumnIndexOrThrow(_stmt, "complete")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: WaveformEntity?
        if (_stmt.step()) {
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpLevels: ByteArray
          _tmpLevels = _stmt.getBlob(_columnIndexOfLevels)
          val _tmpComplete: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfComplete).toInt()
          _tmpComplete = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              WaveformEntity(_tmpEpisodeId,_tmpSource,_tmpDurationMs,_tmpLevels,_tmpComplete,_tmpUpdatedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun nextToDecodeExcept(skip: List<String>): String? {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT e.id FROM episodes e LEFT JOIN waveforms w ON w.episodeId = e.id")
    _stringBuilder.append("\n           WHERE e.downloadState = 3 AND e.localPath IS NOT NULL")
    _stringBuilder.append("\n             AND (w.episodeId IS NULL OR w.complete = 0 OR w.source != e.downloadSource)")
    _stringBuilder.append("\n             AND e.id NOT IN (")
    val _inputSize: Int = skip.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("           ORDER BY e.lastPlayedAt IS NULL, e.lastPlayedAt DESC, e.publishedAt DESC LIMIT 1")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in skip) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM waveforms WHERE episodeId = ?"
    _connection.prepare(_sql).apply {
      try {
        var _argIndex: Int = 1
        bindText(_argIndex, id)
        step()
      } finally {
        close()
      }
    }
  }

  public override suspend fun deleteOrphans(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM waveforms WHERE episodeId NOT IN (SELECT id FROM episodes) AND episodeId NOT IN (SELECT id || '#live' FROM episodes)"
    _connection.prepare(_sql).apply {
      try {
        step()
      } finally {
        close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
