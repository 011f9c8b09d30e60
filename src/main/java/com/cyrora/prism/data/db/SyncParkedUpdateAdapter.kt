/*
 * Binds a SyncParkedEntity onto an UPDATE that rewrites every sync_parked column of the row whose
 * episodeId matches; placeholders 1 to 6 carry the new values and 7 selects the row.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

/** Updates the `sync_parked` row with the same episodeId. */
internal class SyncParkedUpdateAdapter : EntityDeleteOrUpdateAdapter<SyncParkedEntity>() {
  /**
   * When no row has this episodeId, the update changes nothing and does not insert.
   */
  override fun createQuery(): String = "UPDATE `sync_parked` SET `episodeId` = ?,`showId` = ?,`positionSec` = ?,`played` = ?,`youtubeVideoId` = ?,`at` = ? WHERE `episodeId` = ?"

  override fun bind(statement: SQLiteStatement, entity: SyncParkedEntity) {
    statement.bindText(1, entity.episodeId)
    statement.bindText(2, entity.showId)
    statement.bindLong(3, entity.positionSec.toLong())
    statement.bindLong(4, if (entity.played) 1L else 0L)
    val _tmpYoutubeVideoId = entity.youtubeVideoId
    if (_tmpYoutubeVideoId == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpYoutubeVideoId)
    }
    statement.bindLong(6, entity.at)
    // The WHERE key reuses episodeId from placeholder 1, so an update never moves a row to another
    // key.
    statement.bindText(7, entity.episodeId)
  }
}
