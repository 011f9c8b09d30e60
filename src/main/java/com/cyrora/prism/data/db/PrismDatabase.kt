package com.cyrora.prism.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The app's Room database.
 */
@Database(
    entities = [
        ShowEntity::class, EpisodeEntity::class, QueueEntity::class, FolderEntity::class,
        ClipEntity::class, SegmentEntity::class, ListeningStatEntity::class, WaitEntity::class,
        WaveformEntity::class, SyncWatermarkEntity::class,
    ],
    version = 9,
    exportSchema = true,
)
/**
 * Changing any listed entity needs a higher version and a migration; Room refuses to open a
 * database whose schema no longer matches its version.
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
