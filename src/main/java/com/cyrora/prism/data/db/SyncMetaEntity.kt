/*
 * Room row mapping a string key to one timestamp in sync_meta.
 */
package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sync_meta")
data class SyncMetaEntity(
  @PrimaryKey val key: String,
  val at: Long,
)
