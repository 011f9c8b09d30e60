package com.cyrora.prism.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Write methods run on a writable connection inside a transaction, and each observe method re-runs
 * its query whenever listening_stats changes.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
class StatsDao_Impl(
    __db: RoomDatabase,
) : StatsDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfListeningStatEntity: EntityInsertAdapter<ListeningStatEntity>

    init {
        this.__db = __db
        this.__insertAdapterOfListeningStatEntity = object : EntityInsertAdapter<ListeningStatEntity>() {
            // OR IGNORE drops a row that breaks a constraint without error, keeping the existing
            // row's totals.
            protected override fun createQuery(): String = "INSERT OR IGNORE INTO `listening_stats` (`day`,`showId`,`listenedMs`,`speedSavedMs`,`silenceSavedMs`,`sponsorSavedMs`) VALUES (?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: ListeningStatEntity) {
                // Indices are 1-based and follow the column list in the insert statement.
                statement.bindText(1, entity.day)
                statement.bindText(2, entity.showId)
                statement.bindLong(3, entity.listenedMs)
                statement.bindLong(4, entity.speedSavedMs)
                statement.bindLong(5, entity.silenceSavedMs)
                statement.bindLong(6, entity.sponsorSavedMs)
            }
        }
    }

    /**
     * Returns Unit, so callers can't tell whether the row was inserted or skipped.
     */
    public override suspend fun insertIgnore(row: ListeningStatEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfListeningStatEntity.insert(_connection, row)
    }

    public override suspend fun add(
        day: String,
        showId: String,
        listened: Long,
        speed: Long,
        silence: Long,
        sponsor: Long,
    ): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE listening_stats SET listenedMs = listenedMs + ?, speedSavedMs = speedSavedMs + ?, silenceSavedMs = silenceSavedMs + ?, sponsorSavedMs = sponsorSavedMs + ? WHERE day = ? AND showId = ?"
        // use closes the statement even when step throws.
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            // Amounts take placeholders 1 to 4 and the keys 5 and 6, following the SQL's order
            // rather than the parameter order.
            _stmt.bindLong(_argIndex, listened)
            _argIndex = 2
            _stmt.bindLong(_argIndex, speed)
            _argIndex = 3
            _stmt.bindLong(_argIndex, silence)
            _argIndex = 4
            _stmt.bindLong(_argIndex, sponsor)
            _argIndex = 5
            _stmt.bindText(_argIndex, day)
            _argIndex = 6
            _stmt.bindText(_argIndex, showId)
            // Matching zero rows is not an error; the update just changes nothing.
            _stmt.step()
        }
    }

    public override fun observeByShow(since: String): Flow<List<ShowStat>> {
        val _sql: String =
            "SELECT showId, SUM(listenedMs) AS listenedMs, SUM(speedSavedMs) AS speedSavedMs, SUM(silenceSavedMs) AS silenceSavedMs, SUM(sponsorSavedMs) AS sponsorSavedMs FROM listening_stats WHERE day >= ? GROUP BY showId ORDER BY listenedMs DESC"
        // Emits a fresh list after every write to listening_stats.
        return createFlow(__db, false, arrayOf("listening_stats"), { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, since)
                // Fixed indices follow the SELECT column order, so reordering the SQL means
                // updating these.
                val _columnIndexOfShowId: Int = 0
                val _columnIndexOfListenedMs: Int = 1
                val _columnIndexOfSpeedSavedMs: Int = 2
                val _columnIndexOfSilenceSavedMs: Int = 3
                val _columnIndexOfSponsorSavedMs: Int = 4
                val _result: MutableList<ShowStat> = mutableListOf()
                // With no rows on or after since, the result is an empty list.
                while (_stmt.step()) {
                    val _item: ShowStat
                    val _tmpShowId: String
                    _tmpShowId = _stmt.getText(_columnIndexOfShowId)
                    val _tmpListenedMs: Long
                    _tmpListenedMs = _stmt.getLong(_columnIndexOfListenedMs)
                    val _tmpSpeedSavedMs: Long
                    _tmpSpeedSavedMs = _stmt.getLong(_columnIndexOfSpeedSavedMs)
                    val _tmpSilenceSavedMs: Long
                    _tmpSilenceSavedMs = _stmt.getLong(_columnIndexOfSilenceSavedMs)
                    val _tmpSponsorSavedMs: Long
                    _tmpSponsorSavedMs = _stmt.getLong(_columnIndexOfSponsorSavedMs)
                    // Argument order must match ShowStat: listened, then speed, silence and
                    // sponsor savings.
                    _item = ShowStat(_tmpShowId,_tmpListenedMs,_tmpSpeedSavedMs,_tmpSilenceSavedMs,_tmpSponsorSavedMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    public override fun observeByDay(since: String): Flow<List<DayStat>> {
        val _sql: String =
            "SELECT day, SUM(listenedMs) AS listenedMs, SUM(speedSavedMs + silenceSavedMs + sponsorSavedMs) AS savedMs FROM listening_stats WHERE day >= ? GROUP BY day ORDER BY day"
        return createFlow(__db, false, arrayOf("listening_stats"), { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, since)
                val _columnIndexOfDay: Int = 0
                val _columnIndexOfListenedMs: Int = 1
                // A row with speed 1000, silence 500 and sponsor 200 adds 1700 to that day's
                // savedMs.
                val _columnIndexOfSavedMs: Int = 2
                val _result: MutableList<DayStat> = mutableListOf()
                while (_stmt.step()) {
                    val _item: DayStat
                    val _tmpDay: String
                    _tmpDay = _stmt.getText(_columnIndexOfDay)
                    val _tmpListenedMs: Long
                    _tmpListenedMs = _stmt.getLong(_columnIndexOfListenedMs)
                    val _tmpSavedMs: Long
                    _tmpSavedMs = _stmt.getLong(_columnIndexOfSavedMs)
                    _item = DayStat(_tmpDay,_tmpListenedMs,_tmpSavedMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    public override fun observeSponsorSaved(showId: String): Flow<Long> {
        val _sql: String =
            "SELECT COALESCE(SUM(sponsorSavedMs), 0) FROM listening_stats WHERE showId = ?"
        return createFlow(__db, false, arrayOf("listening_stats"), { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, showId)
                val _result: Long
                // An aggregate without GROUP BY always returns one row, and COALESCE turns an
                // empty SUM into 0, so the else branch only guards against step returning false.
                if (_stmt.step()) {
                    val _tmp: Long
                    _tmp = _stmt.getLong(0)
                    _result = _tmp
                } else {
                    _result = 0L
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    public override fun observeSponsorSavedAll(): Flow<Long> {
        val _sql: String = "SELECT COALESCE(SUM(sponsorSavedMs), 0) FROM listening_stats"
        return createFlow(__db, false, arrayOf("listening_stats"), { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Long
                if (_stmt.step()) {
                    val _tmp: Long
                    _tmp = _stmt.getLong(0)
                    _result = _tmp
                } else {
                    _result = 0L
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * No type converters are needed because every bound and read column is text or a long.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
