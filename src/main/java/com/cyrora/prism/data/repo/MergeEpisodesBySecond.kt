/*
 * Orders triples ascending by their Long middle element, ignoring the other two.
 */
package com.cyrora.prism.data.repo

import java.util.Comparator

class MergeEpisodesBySecond : Comparator<Triple<*, Long, *>> {
	public override fun compare(a: Triple<*, Long, *>, b: Triple<*, Long, *>): Int = compareValues(
		a.second, 
		b.second
	)
}
