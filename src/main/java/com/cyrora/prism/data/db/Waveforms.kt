/*
 * Room migration from schema version 11 to 12 that adds the waveforms table backing
 * WaveformEntity.
 */
package com.cyrora.prism.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_11_12 = object : Migration(11, 12) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS skips creation when the table already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `waveforms` (`episodeId` TEXT NOT NULL, `source` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `levels` BLOB NOT NULL, `complete` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))")
    }
}
