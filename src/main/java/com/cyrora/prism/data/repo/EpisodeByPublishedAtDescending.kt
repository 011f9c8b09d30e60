/*
 * Orders episodes newest first by comparing publishedAt with the arguments swapped, b before a.
 */
package com.cyrora.prism.data.repo

import com.cyrora.prism.data.db.EpisodeEntity
import java.util.Comparator

class EpisodeByPublishedAtDescending : Comparator<EpisodeEntity> {
	public override fun compare(a: EpisodeEntity, b: EpisodeEntity): Int = compareValues(
		b.publishedAt, 
		a.publishedAt
	)
}
