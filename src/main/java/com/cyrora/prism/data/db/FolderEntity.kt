package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/** A Library folder: a group of shows. */
@Entity(tableName = "folders")
data class FolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    /** Display order — folders sort by this (0 first). */
    val position: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    /** The sync identity for this folder. */
    val syncId: String = UUID.randomUUID().toString(),
    /** When this folder was last changed locally. */
    val syncAt: Long = 0L,
)
