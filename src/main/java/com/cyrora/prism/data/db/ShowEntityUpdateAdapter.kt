/*
 * Rewrites every column of an existing shows row from a ShowEntity. createQuery gives an UPDATE
 * that sets all 30 columns and matches the row by id. bind fills 31 placeholders: the first 30 in
 * SET order and the last for the WHERE clause. Because the whole row is overwritten, a null
 * nullable property clears the stored value rather than leaving it alone. If no row has the
 * entity's id, the statement changes nothing and raises no error. A column added to the insert
 * adapter must also be added here, or updates will never write it.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "ABSTRACT_SUPER_CALL_WARNING", "SUPERTYPE_ANNOTATION_WARNING")
public class ShowEntityUpdateAdapter : EntityDeleteOrUpdateAdapter<ShowEntity>() {
  /**
   * `id` appears in both SET and WHERE. Both placeholders get the same value, so the key column is
   * rewritten with itself and cannot change through this statement.
   */
  protected override fun createQuery(): String =
      "UPDATE `shows` SET `id` = ?,`title` = ?,`author` = ?,`description` = ?,`artUrl` = ?,`rssUrl` = ?,`link` = ?,`accent` = ?,`accent2` = ?,`deep` = ?,`avgL` = ?,`paletteFromTitle` = ?,`youtubeChannelId` = ?,`youtubeChannelName` = ?,`sourcePref` = ?,`sourcePrefUserSet` = ?,`youtubeMatchedAt` = ?,`speedOverride` = ?,`skipIntroSec` = ?,`skipOutroSec` = ?,`sponsorBlockEnabled` = ?,`autoDownloadCount` = ?,`autoQueueNew` = ?,`waitForYouTube` = ?,`notifyNew` = ?,`folderId` = ?,`following` = ?,`subscribedAt` = ?,`lastRefreshedAt` = ?,`syncAt` = ? WHERE `id` = ?"

  /**
   * Indexes 1 to 30 follow the same rules and order as the insert adapter: nullable values go
   * through a local copy, null becomes SQL NULL, Ints widen to Long and Floats to Double. Only
   * index 31 is extra.
   */
  protected override fun bind(statement: SQLiteStatement, entity: ShowEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.author)
    statement.bindText(4, entity.description)
    val _tmpArtUrl: String? = entity.artUrl
    if (_tmpArtUrl == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpArtUrl)
    }
    statement.bindText(6, entity.rssUrl)
    val _tmpLink: String? = entity.link
    if (_tmpLink == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpLink)
    }
    val _tmpAccent: Int? = entity.accent
    if (_tmpAccent == null) {
      statement.bindNull(8)
    } else {
      // Widening keeps the sign, so an accent of -16777216 binds as the Long -16777216.
      statement.bindLong(8, _tmpAccent.toLong())
    }
    val _tmpAccent2: Int? = entity.accent2
    if (_tmpAccent2 == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpAccent2.toLong())
    }
    val _tmpDeep: Int? = entity.deep
    if (_tmpDeep == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, _tmpDeep.toLong())
    }
    val _tmpAvgL: Float? = entity.avgL
    if (_tmpAvgL == null) {
      statement.bindNull(11)
    } else {
      statement.bindDouble(11, _tmpAvgL.toDouble())
    }
    statement.bindBoolean(12, entity.paletteFromTitle)
    val _tmpYoutubeChannelId: String? = entity.youtubeChannelId
    if (_tmpYoutubeChannelId == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpYoutubeChannelId)
    }
    val _tmpYoutubeChannelName: String? = entity.youtubeChannelName
    if (_tmpYoutubeChannelName == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpYoutubeChannelName)
    }
    // sourcePref is non-null, so it always overwrites the stored text; there is no branch that
    // keeps the old value.
    statement.bindText(15, entity.sourcePref)
    statement.bindBoolean(16, entity.sourcePrefUserSet)
    statement.bindLong(17, entity.youtubeMatchedAt)
    val _tmpSpeedOverride: Float? = entity.speedOverride
    if (_tmpSpeedOverride == null) {
      statement.bindNull(18)
    } else {
      statement.bindDouble(18, _tmpSpeedOverride.toDouble())
    }
    statement.bindLong(19, entity.skipIntroSec.toLong())
    statement.bindLong(20, entity.skipOutroSec.toLong())
    statement.bindBoolean(21, entity.sponsorBlockEnabled)
    statement.bindLong(22, entity.autoDownloadCount.toLong())
    statement.bindBoolean(23, entity.autoQueueNew)
    statement.bindBoolean(24, entity.waitForYouTube)
    statement.bindBoolean(25, entity.notifyNew)
    val _tmpFolderId: Long? = entity.folderId
    if (_tmpFolderId == null) {
      statement.bindNull(26)
    } else {
      statement.bindLong(26, _tmpFolderId)
    }
    statement.bindBoolean(27, entity.following)
    statement.bindLong(28, entity.subscribedAt)
    statement.bindLong(29, entity.lastRefreshedAt)
    statement.bindLong(30, entity.syncAt)
    // Index 31 is the WHERE placeholder and reuses entity.id. An entity with id "x" binds "x" at
    // both 1 and 31, so only the row whose id is "x" is touched.
    statement.bindText(31, entity.id)
  }
}
