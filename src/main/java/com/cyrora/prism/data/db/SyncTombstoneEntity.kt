package com.cyrora.prism.data.db

import androidx.room.Entity

/** Delete tombstones for sync. */
@Entity(tableName = "sync_tombstones", primaryKeys = ["kind", "id"])
data class SyncTombstoneEntity(
  val kind: String,
  val id: String,
  val at: Long,
)
