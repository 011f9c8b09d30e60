/*
 * Orders shows by lowercased title, so "apple" and "Apple" compare as equal.
 */
package com.cyrora.prism.data.importexport

import com.cyrora.prism.data.db.ShowEntity

class ShowTitleComparator : Comparator<ShowEntity> {
    override fun compare(a: ShowEntity, b: ShowEntity): Int = compareValues(a.title.lowercase(), b.title.lowercase())
}
