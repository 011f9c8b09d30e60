/*
 * Orders String, Long, String triples ascending by the middle Long; ties return zero, so a stable
 * sort keeps their input order.
 */
package com.cyrora.prism.data.repo

import java.util.Comparator

class MergeEpisodesLambda23BySecond : Comparator<kotlin.Triple<kotlin.String, kotlin.Long, kotlin.String>> {
	public override fun compare(a: kotlin.Triple<kotlin.String, kotlin.Long, kotlin.String>, b: kotlin.Triple<kotlin.String, kotlin.Long, kotlin.String>): Int = compareValues(
		a.second, 
		b.second
	)
}
