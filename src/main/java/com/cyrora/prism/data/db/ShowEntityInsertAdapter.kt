/*
 * Turns a ShowEntity into one new row of the shows table: createQuery supplies a 30-placeholder
 * INSERT, and bind fills those placeholders in exactly the column order the SQL lists. The
 * EntityInsertAdapter base calls both, so the two must change together. Adding a column means
 * adding a name to the list, another "?", and a bind at the matching 1-based index. The statement
 * has no conflict clause, so SQLite's default ABORT rule applies to any constraint violation
 * rather than overwriting an existing row.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "ABSTRACT_SUPER_CALL_WARNING", "SUPERTYPE_ANNOTATION_WARNING")
public class ShowEntityInsertAdapter : EntityInsertAdapter<ShowEntity>() {
  /**
   * Placeholder n receives whatever bind puts at index n, so the 30 column names and the 30 "?"
   * marks must stay equal in count and order.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `shows` (`id`,`title`,`author`,`description`,`artUrl`,`rssUrl`,`link`,`accent`,`accent2`,`deep`,`avgL`,`paletteFromTitle`,`youtubeChannelId`,`youtubeChannelName`,`sourcePref`,`sourcePrefUserSet`,`youtubeMatchedAt`,`speedOverride`,`skipIntroSec`,`skipOutroSec`,`sponsorBlockEnabled`,`autoDownloadCount`,`autoQueueNew`,`waitForYouTube`,`notifyNew`,`folderId`,`following`,`subscribedAt`,`lastRefreshedAt`,`syncAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Each nullable property is first copied to a local val so Kotlin can smart-cast it after the
   * null check. Null binds SQL NULL; otherwise Int values widen to Long and Float values to Double
   * before binding.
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
    // Float-to-Double widening is exact but exposes the float's binary value, so an avgL of 0.1f
    // is stored as 0.10000000149011612, not 0.1.
    val _tmpAvgL: Float? = entity.avgL
    if (_tmpAvgL == null) {
      statement.bindNull(11)
    } else {
      statement.bindDouble(11, _tmpAvgL.toDouble())
    }
    // bindBoolean stores the flag as the integer 1 or 0, not as text.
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
    statement.bindText(15, entity.sourcePref)
    statement.bindBoolean(16, entity.sourcePrefUserSet)
    // Non-null Long properties bind directly with no null branch; their type rules out a null
    // here.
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
    // folderId is already a Long, so unlike the Int columns it needs no toLong conversion.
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
  }
}
