/*
 * Inserts a complete episode row, binding all thirty columns of `episodes` from an EpisodeEntity.
 * createQuery returns the INSERT text with one placeholder per column, and bind fills placeholders
 * 1 to 30 in the same order as the column list. Adding, removing or reordering a column therefore
 * means changing the query and the bind indexes together. With no conflict clause, SQLite's
 * default ABORT applies, so a row that breaks a constraint, such as a duplicate key, fails the
 * insert rather than replacing or skipping the stored row.
 */
package com.cyrora.prism.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class EpisodeInsertAdapter() : EntityInsertAdapter<EpisodeEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `episodes` (`id`,`showId`,`guid`,`number`,`season`,`title`,`publishedAt`,`durationSec`,`enclosureUrl`,`enclosureType`,`enclosureLength`,`artUrl`,`showNotesHtml`,`chaptersUrl`,`chaptersData`,`transcriptUrl`,`youtubeVideoId`,`youtubeCheckedAt`,`youtubeLocked`,`youtubeRejected`,`resolvedSource`,`positionSec`,`played`,`lastPlayedAt`,`downloadState`,`downloadedBytes`,`localPath`,`downloadSource`,`addedAt`,`syncAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: EpisodeEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.showId)
    statement.bindText(3, entity.guid)
    // Missing feed metadata such as number and season is stored as NULL, not 0, so readers can
    // tell "absent" from a real zero.
    val _tmpnumber: Int? = entity.number
    if (_tmpnumber == null) {
      statement.bindNull(4)
    } else {
      statement.bindLong(4, _tmpnumber.toLong())
    }
    val _tmpseason: Int? = entity.season
    if (_tmpseason == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpseason.toLong())
    }
    statement.bindText(6, entity.title)
    // Long fields bind directly, and Int fields such as durationSec widen with toLong, so no value
    // is truncated.
    statement.bindLong(7, entity.publishedAt)
    statement.bindLong(8, entity.durationSec.toLong())
    statement.bindText(9, entity.enclosureUrl)
    val _tmpenclosureType: String? = entity.enclosureType
    if (_tmpenclosureType == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpenclosureType)
    }
    statement.bindLong(11, entity.enclosureLength)
    val _tmpartUrl: String? = entity.artUrl
    if (_tmpartUrl == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpartUrl)
    }
    statement.bindText(13, entity.showNotesHtml)
    val _tmpchaptersUrl: String? = entity.chaptersUrl
    if (_tmpchaptersUrl == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpchaptersUrl)
    }
    val _tmpchaptersData: String? = entity.chaptersData
    if (_tmpchaptersData == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpchaptersData)
    }
    val _tmptranscriptUrl: String? = entity.transcriptUrl
    if (_tmptranscriptUrl == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmptranscriptUrl)
    }
    val _tmpyoutubeVideoId: String? = entity.youtubeVideoId
    if (_tmpyoutubeVideoId == null) {
      statement.bindNull(17)
    } else {
      statement.bindText(17, _tmpyoutubeVideoId)
    }
    statement.bindLong(18, entity.youtubeCheckedAt)
    // Booleans are stored as integers: youtubeLocked true binds 1 and false binds 0. played at
    // index 23 follows the same rule.
    statement.bindLong(19, if (entity.youtubeLocked) 1L else 0L)
    val _tmpyoutubeRejected: String? = entity.youtubeRejected
    if (_tmpyoutubeRejected == null) {
      statement.bindNull(20)
    } else {
      statement.bindText(20, _tmpyoutubeRejected)
    }
    statement.bindText(21, entity.resolvedSource)
    statement.bindLong(22, entity.positionSec.toLong())
    statement.bindLong(23, if (entity.played) 1L else 0L)
    // A null lastPlayedAt is kept as NULL rather than collapsed to 0.
    val _tmplastPlayedAt: Long? = entity.lastPlayedAt
    if (_tmplastPlayedAt == null) {
      statement.bindNull(24)
    } else {
      statement.bindLong(24, _tmplastPlayedAt)
    }
    // downloadState is an Int stored unchanged as its Long value.
    statement.bindLong(25, entity.downloadState.toLong())
    statement.bindLong(26, entity.downloadedBytes)
    val _tmplocalPath: String? = entity.localPath
    if (_tmplocalPath == null) {
      statement.bindNull(27)
    } else {
      statement.bindText(27, _tmplocalPath)
    }
    statement.bindText(28, entity.downloadSource)
    statement.bindLong(29, entity.addedAt)
    // syncAt fills the last of the 30 placeholders. A bind index past 30 or a skipped index would
    // misalign every later column.
    statement.bindLong(30, entity.syncAt)
  }
}
