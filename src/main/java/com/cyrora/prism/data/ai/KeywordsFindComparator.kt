/*
 * Orders Long-and-confidence pairs by the Long alone, so confidence never breaks ties.
 */
package com.cyrora.prism.data.ai

internal class KeywordsFindComparator<T> : Comparator<Pair<Long, AdFinder.Confidence>> {
    override fun compare(
        a: Pair<Long, AdFinder.Confidence>,
        b: Pair<Long, AdFinder.Confidence>,
    ): Int {
        return compareValues(a.first, b.first)
    }
}
