package com.cyrora.prism.data.db

import androidx.compose.runtime.Immutable
import androidx.room.ColumnInfo
import androidx.room.Embedded

/**
 * Column names must match the query's aliases; latestAt may be null.
 */
@Immutable
data class ShowWithCounts(
    @Embedded val show: ShowEntity,
    @ColumnInfo(name = "unplayed") val unplayed: Int,
    @ColumnInfo(name = "total") val total: Int,
    @ColumnInfo(name = "latestAt") val latestAt: Long?,
)
