package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Synced YouTube progress for episodes this device hasn't discovered yet. */
@Entity(tableName = "sync_parked")
data class SyncParkedEntity(
  @PrimaryKey val episodeId: String,
  val showId: String,
  val positionSec: Int,
  val played: Boolean,
  val youtubeVideoId: String?,
  val at: Long,
)
