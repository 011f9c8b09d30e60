package com.cyrora.prism.ui.components

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.data.settings.SwipeAction

/**
 * The swipe settings for episode rows plus the dispatcher that runs a
 * configured action against an episode.
 */
class EpisodeSwipeActions(
    val settings: Settings,
    val perform: (SwipeAction, EpisodeEntity) -> Unit,
)
