/*
 * Orders queue items by ascending position, so the lowest position comes first.
 */
package com.cyrora.prism.data.repo

import com.cyrora.prism.data.db.QueueItemEntity
import java.util.Comparator

class QueueItemByPosition : Comparator<QueueItemEntity> {
	public override fun compare(a: QueueItemEntity, b: QueueItemEntity): Int = compareValues(
		a.position, 
		b.position
	)
}
