/*
 * Writes the feed-sourced fields of one episode back to the `episodes` table, finding the row by
 * id. createQuery supplies a fixed UPDATE with thirteen SET placeholders and one WHERE
 * placeholder, and bind fills them by position from an EpisodeFeedFields value. Columns outside
 * the SET list keep their stored values, including showId, guid, playback, download and YouTube
 * fields.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class EpisodeFeedFieldsUpdateAdapter() : EntityDeleteOrUpdateAdapter<EpisodeFeedFields>()
    {
  /**
   * OR ABORT makes a constraint violation fail this statement and undo only its own change.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `episodes` SET `id` = ?,`number` = ?,`season` = ?,`title` = ?,`publishedAt` = ?,`durationSec` = ?,`enclosureUrl` = ?,`enclosureType` = ?,`enclosureLength` = ?,`artUrl` = ?,`showNotesHtml` = ?,`chaptersUrl` = ?,`transcriptUrl` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: EpisodeFeedFields) {
    statement.bindText(1, entity.id)
    // Absent optional values become SQL NULL rather than 0, and non-null Ints widen to Long for
    // bindLong.
    val _tmpnumber: Int? = entity.number
    if (_tmpnumber == null) {
      statement.bindNull(2)
    } else {
      statement.bindLong(2, _tmpnumber.toLong())
    }
    val _tmpseason: Int? = entity.season
    if (_tmpseason == null) {
      statement.bindNull(3)
    } else {
      statement.bindLong(3, _tmpseason.toLong())
    }
    statement.bindText(4, entity.title)
    statement.bindLong(5, entity.publishedAt)
    statement.bindLong(6, entity.durationSec.toLong())
    statement.bindText(7, entity.enclosureUrl)
    val _tmpenclosureType: String? = entity.enclosureType
    if (_tmpenclosureType == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpenclosureType)
    }
    statement.bindLong(9, entity.enclosureLength)
    val _tmpartUrl: String? = entity.artUrl
    if (_tmpartUrl == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpartUrl)
    }
    statement.bindText(11, entity.showNotesHtml)
    val _tmpchaptersUrl: String? = entity.chaptersUrl
    if (_tmpchaptersUrl == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpchaptersUrl)
    }
    val _tmptranscriptUrl: String? = entity.transcriptUrl
    if (_tmptranscriptUrl == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmptranscriptUrl)
    }
    // Index 14 is the WHERE id. Index 1 sets id to this same value, so the key never changes, and
    // an id with no matching row updates nothing.
    statement.bindText(14, entity.id)
  }
}
