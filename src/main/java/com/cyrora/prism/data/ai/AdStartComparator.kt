/*
 * Orders ads by their start time in milliseconds, earliest first.
 */
package com.cyrora.prism.data.ai

internal class AdStartComparator<T> : Comparator<AdFinder.Ad> {
    override fun compare(a: AdFinder.Ad, b: AdFinder.Ad): Int {
        return compareValues(a.startMs, b.startMs)
    }
}
