package com.cyrora.prism.designsystem.component

import androidx.compose.runtime.Immutable

/**
 * Identity of one visit: its id plus the time it started.
 */
@Immutable
class RevealVisit(
    val id: Int,
    val startedAt: Long,
)
