package com.cyrora.prism.ui.stats

import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.db.ShowStat

/** A show's stats paired with its show entity, which may be missing. */
data class ShowLine(val show: ShowEntity?, val stat: ShowStat)
