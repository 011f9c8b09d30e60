package com.cyrora.prism.playback

import kotlin.Triple
import kotlinx.coroutines.flow.merge

internal class ChaptersLoader(private val connection: PlayerConnection) {

    /**
     * A null triple clears chapters at once. Otherwise this call keeps collecting changes and
     * returns only when both flows end.
     */
    suspend operator fun invoke(triple: Triple<String, String, String?>?) {
        if (triple == null) {
            connection._chapters.value = emptyList()
            return
        }

        // Only the episode id is used here.
        val (id) = triple
        // Ensure AI insights are loading for this episode
        connection.aiInsights.request(id)
        // Initial fetch
        connection._chapters.value = connection.chapterRepo.chapters(id)

        // React when transcript or ai_insights changes for the current episode
        merge(connection.transcriptRepo.changed, connection.aiInsights.changed).collect(ChapterIdCollector(id, connection))
    }
}
