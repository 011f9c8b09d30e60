/*
 * Binds a SyncParkedEntity onto a plain INSERT into sync_parked, filling placeholders 1 to 6 in
 * the column order of createQuery.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/** Inserts a row into `sync_parked`. */
internal class SyncParkedInsertAdapter : EntityInsertAdapter<SyncParkedEntity>() {
  /**
   * No OR REPLACE, so a duplicate episodeId breaks the primary key and the insert fails.
   */
  override fun createQuery(): String = "INSERT INTO `sync_parked` (`episodeId`,`showId`,`positionSec`,`played`,`youtubeVideoId`,`at`) VALUES (?,?,?,?,?,?)"

  override fun bind(statement: SQLiteStatement, entity: SyncParkedEntity) {
    statement.bindText(1, entity.episodeId)
    statement.bindText(2, entity.showId)
    statement.bindLong(3, entity.positionSec.toLong())
    // SQLite has no boolean type, so played is stored as 1 or 0.
    statement.bindLong(4, if (entity.played) 1L else 0L)
    val _tmpYoutubeVideoId = entity.youtubeVideoId
    // A null video id is bound as SQL NULL.
    if (_tmpYoutubeVideoId == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpYoutubeVideoId)
    }
    statement.bindLong(6, entity.at)
  }
}
