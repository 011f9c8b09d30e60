package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.data.db.SegmentEntity

// Orders chapters and segments by start time, in seconds as Double; anything else counts as 0.0.
internal class StartSecComparator<T> : Comparator<T?> {
  /**
   * Nulls also count as 0.0, tying with unknown types and zero starts, and a NaN start sorts last.
   */
  override fun compare(a: T?, b: T?): Int =
    compareValues(
      when (a) {
        is Chapter -> a.startSec.toDouble()
        is SegmentEntity -> a.startSec
        else -> 0.0
      },
      when (b) {
        is Chapter -> b.startSec.toDouble()
        is SegmentEntity -> b.startSec
        else -> 0.0
      },
    )
}
