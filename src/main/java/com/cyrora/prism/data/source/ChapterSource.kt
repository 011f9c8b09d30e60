package com.cyrora.prism.data.source

import com.cyrora.prism.data.db.Chapter

/**
 * Fetches episode chapters from a URL.
 */
interface ChapterSource {
    /**
     * The URL may be null; the returned list itself is never null.
     */
    suspend fun fetch(url: String?): List<Chapter>
}
