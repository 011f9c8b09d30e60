/*
 * Refetches chapters into the connection's chapter state whenever an emitted id matches this
 * collector's id.
 */
package com.cyrora.prism.playback

import com.cyrora.prism.data.repo.ChapterRepository
import kotlinx.coroutines.flow.FlowCollector

internal class ChapterIdCollector(
    private val id: String,
    private val connection: PlayerConnection
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Emissions carrying any other id are ignored.
        if (value == id) {
            connection._chapters.value = connection.chapterRepo.chapters(id)
        }
    }
}
