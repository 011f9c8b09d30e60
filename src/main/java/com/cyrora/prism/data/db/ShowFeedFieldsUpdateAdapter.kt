/*
 * Overwrites only the feed-derived subset of a shows row from a ShowFeedFields value, matched by
 * id. The 14 SET columns leave out rssUrl, the youtube columns, sourcePref, speedOverride, the
 * skip, download, queue and notify settings, folderId and syncAt, so those stored values survive
 * this update. Placeholder indexes differ from the full-row adapters: link is 6 here, not 7,
 * because rssUrl is absent.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "ABSTRACT_SUPER_CALL_WARNING", "SUPERTYPE_ANNOTATION_WARNING")
public class ShowFeedFieldsUpdateAdapter : EntityDeleteOrUpdateAdapter<ShowFeedFields>() {
  /**
   * OR ABORT makes a constraint violation undo this statement's changes and report an error, while
   * earlier work in the same transaction is kept.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `shows` SET `id` = ?,`title` = ?,`author` = ?,`description` = ?,`artUrl` = ?,`link` = ?,`accent` = ?,`accent2` = ?,`deep` = ?,`avgL` = ?,`paletteFromTitle` = ?,`following` = ?,`subscribedAt` = ?,`lastRefreshedAt` = ? WHERE `id` = ?"

  /**
   * Nullable fields bind SQL NULL, so a null artUrl or link from the feed clears the stored
   * column.
   */
  protected override fun bind(statement: SQLiteStatement, entity: ShowFeedFields) {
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
    val _tmpLink: String? = entity.link
    if (_tmpLink == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpLink)
    }
    val _tmpAccent: Int? = entity.accent
    if (_tmpAccent == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpAccent.toLong())
    }
    val _tmpAccent2: Int? = entity.accent2
    if (_tmpAccent2 == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpAccent2.toLong())
    }
    val _tmpDeep: Int? = entity.deep
    if (_tmpDeep == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpDeep.toLong())
    }
    val _tmpAvgL: Float? = entity.avgL
    if (_tmpAvgL == null) {
      statement.bindNull(10)
    } else {
      statement.bindDouble(10, _tmpAvgL.toDouble())
    }
    statement.bindBoolean(11, entity.paletteFromTitle)
    statement.bindBoolean(12, entity.following)
    statement.bindLong(13, entity.subscribedAt)
    statement.bindLong(14, entity.lastRefreshedAt)
    // Index 15 is the WHERE placeholder, bound to the same id as index 1, so the key itself is
    // never altered.
    statement.bindText(15, entity.id)
  }
}
