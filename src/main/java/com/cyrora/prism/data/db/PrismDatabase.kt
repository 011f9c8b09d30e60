/*
 * Declares the app's Room database over twelve entity tables at schema version 12, with the schema
 * exported, and exposes one abstract DAO accessor per data area, which Room implements in
 * generated code.
 */
package com.cyrora.prism.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The app's Room database.
 */
@Database(
    entities = [
        ShowEntity::class, EpisodeEntity::class, SegmentEntity::class, QueueItemEntity::class,
        ClipEntity::class, FolderEntity::class, ListeningStatEntity::class, SyncTombstoneEntity::class,
        SyncMetaEntity::class, SyncParkedEntity::class, YouTubeWaitEntity::class, WaveformEntity::class,
    ],
    version = 12,
    exportSchema = true,
)
/**
 * Any change to an entity's columns needs a version above 12, because Room refuses to open an
 * existing database whose schema no longer matches its version.
 */
abstract class PrismDatabase : RoomDatabase() {
    abstract fun shows(): ShowDao
    abstract fun episodes(): EpisodeDao
    abstract fun queue(): QueueDao
    abstract fun folders(): FolderDao
    abstract fun clips(): ClipDao
    abstract fun segments(): SegmentDao
    abstract fun stats(): StatsDao
    abstract fun waiting(): WaitDao
    abstract fun waveforms(): WaveformDao
    abstract fun sync(): SyncDao
}
