package com.cyrora.prism.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/** A Library folder: a group of shows. */
@Entity(tableName = "folders")
data class FolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "name") val name: String,
    /** Display order — folders sort by this (0 first). */
    @ColumnInfo(name = "position") val position: Int = 0,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    /** The sync identity for this folder. */
    @ColumnInfo(name = "sync_id") val syncId: String = UUID.randomUUID().toString(),
    /** When this folder was last changed locally. */
    @ColumnInfo(name = "sync_at") val syncAt: Long = 0L,
)
