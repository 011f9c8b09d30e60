package com.cyrora.prism.data.repo

import com.cyrora.prism.data.db.EpisodeEntity

/** Orders episodes newest first by publish time. */
class NewestFirst : Comparator<EpisodeEntity> { override fun compare(a: EpisodeEntity, b: EpisodeEntity) = compareValues(b.publishedAt, a.publishedAt) }
