/*
 * Orders episodes by ascending publishedAt; compareValues ranks null below any non-null value.
 */
package com.cyrora.prism.ui.show

import com.cyrora.prism.data.db.EpisodeEntity

import kotlin.comparisons.compareValues

class PublishedAtComparator: Comparator<EpisodeEntity> {
    override fun compare(e1: EpisodeEntity, e2: EpisodeEntity) = compareValues(e1.publishedAt, e2.publishedAt)
}
