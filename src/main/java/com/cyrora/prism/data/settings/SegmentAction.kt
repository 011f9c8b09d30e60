package com.cyrora.prism.data.settings

/** What to do when playback enters a detected segment. */
enum class SegmentAction { SKIP, ASK, SHOW }
