/*
 * Builds one page of a browsable folder: "root" lists the two folders, "upnext" lists the
 * now-playing episode and then the queue, "new" lists up to 40 of the latest unplayed episodes,
 * and any other id gives an empty list.
 */
package com.cyrora.prism.playback

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import com.google.common.collect.ImmutableList
import kotlinx.coroutines.flow.first

internal suspend fun PrismPlaybackService.getChildren(
    parentId: String,
    page: Int,
    pageSize: Int,
    params: MediaLibraryService.LibraryParams?,
): LibraryResult<ImmutableList<MediaItem>> {
    val children = when (parentId) {
        "root" -> listOf(
            folder("upnext", "Up Next"),
            folder("new", "New episodes"),
        )
        "upnext", "new" -> {
            val episodes = if (parentId == "upnext") {
                // The now-playing episode first, then the queue.
                val nowPlaying = settings.nowPlaying.first()
                    ?.episodeId?.let { podcasts.episode(it) }
                // listOfNotNull drops this entry when nothing is playing or the episode lookup
                // returns null.
                listOfNotNull(nowPlaying?.let(::browsable)) +
                    queue.observe().first().map(::browsable)
            } else {
                db.episodes().observeLatestUnplayed(40).first().map(::browsable)
            }
            episodes
        }
        else -> emptyList()
    }
    // Clamping both bounds keeps subList in range: with 25 children and pageSize 10, page 2 covers
    // 20 until 25 and page 3 gives an empty page.
    val from = (page * pageSize).coerceAtMost(children.size)
    val to = (from + pageSize).coerceAtMost(children.size)
    return LibraryResult.ofItemList(
        ImmutableList.copyOf(children.subList(from, to)),
        params,
    )
}
