/*
 * Keeps the folders table and moves shows in and out of folders by writing the folderId column of
 * the shows table. All writes run through performSuspending as transactions; observeAll is a flow
 * from createFlow that runs again after any change to folders, and maxPosition is a single read.
 * delete removes only the folder row and emptyFolder clears only the shows that point at it, so
 * clearing a folder and removing it takes both calls.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class FolderDao_Impl(
  __db: RoomDatabase,
) : FolderDao {
  /**
   * Set once in init; every statement below runs against it.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by every insert; it binds a FolderEntity to the six placeholders of its
   * INSERT.
   */
  private val __insertAdapterOfFolderEntity: EntityInsertAdapter<FolderEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFolderEntity = object : EntityInsertAdapter<FolderEntity>() {
      // nullif turns the default id 0 into NULL, so SQLite assigns the next rowid.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `folders` (`id`,`name`,`position`,`createdAt`,`syncId`,`syncAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // No field here has a null branch: name and syncId are non-null Strings and the other fields
      // are numbers.
      protected override fun bind(statement: SQLiteStatement, entity: FolderEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.position.toLong())
        statement.bindLong(4, entity.createdAt)
        statement.bindText(5, entity.syncId)
        statement.bindLong(6, entity.syncAt)
      }
    }
  }

  /**
   * Returns the rowid SQLite assigned.
   */
  public override suspend fun insert(folder: FolderEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfFolderEntity.insertAndReturnId(_connection, folder)
    _result
  }

  public override fun observeAll(): Flow<List<FolderEntity>> {
    // Rows with equal position come out oldest first, because createdAt is the second sort key.
    val _sql: String = "SELECT * FROM folders ORDER BY position ASC, createdAt ASC"
    // false means no transaction: the statement is stepped through in one pass.
    return createFlow(__db, false, arrayOf("folders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each column index is looked up by name once, before the loop; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncId: Int = getColumnIndexOrThrow(_stmt, "syncId")
        val _columnIndexOfSyncAt: Int = getColumnIndexOrThrow(_stmt, "syncAt")
        val _result: MutableList<FolderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FolderEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncId: String
          _tmpSyncId = _stmt.getText(_columnIndexOfSyncId)
          val _tmpSyncAt: Long
          _tmpSyncAt = _stmt.getLong(_columnIndexOfSyncAt)
          _item = FolderEntity(_tmpId,_tmpName,_tmpPosition,_tmpCreatedAt,_tmpSyncId,_tmpSyncAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes the name of the row with this id; an id that doesn't exist changes nothing and raises
   * no error.
   */
  public override suspend fun rename(id: Long, name: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "UPDATE folders SET name = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Deletes only the folder row; shows that point at it keep their folderId.
   */
  public override suspend fun delete(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM folders WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Clears folderId on every show filed under this id, leaving the folder row in place.
   */
  public override suspend fun emptyFolder(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "UPDATE shows SET folderId = NULL WHERE folderId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * A null folderId takes the shows out of any folder.
   */
  public override suspend fun fileShows(showIds: List<String>, folderId: Long?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    // folderId is placeholder 1 and the show ids follow from 2; three ids give "IN (?,?,?)" with
    // four bound values in all.
    _stringBuilder.append("UPDATE shows SET folderId = ? WHERE id IN (")
    val _inputSize: Int = showIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // A null folderId binds SQL NULL, which takes the listed shows out of any folder.
      if (folderId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, folderId)
      }
      _argIndex = 2
      for (_item: String in showIds) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  /**
   * Runs as a read with no transaction. Folders at positions 0, 1 and 4 give 4; with no folders
   * the result is -1.
   */
  public override suspend fun maxPosition(): Int {
    // COALESCE turns an empty table into -1 instead of NULL.
    val _sql: String = "SELECT COALESCE(MAX(position), -1) FROM folders"
    return performSuspending(__db, true, false) { _connection ->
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
   * The folder queries need no type converters, so this list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
