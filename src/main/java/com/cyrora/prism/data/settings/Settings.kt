package com.cyrora.prism.data.settings

/**
 * The tunable preferences and their defaults.
 */
data class Settings(
    // Playback
    val defaultSpeed: Float = 1.0f,
    val skipSilence: Boolean = true,
    val voiceBoost: Boolean = false,
    val levelVoices: Boolean = false,
    val chapterMarks: Boolean = true,

    // Artwork
    val genericWaveform: Boolean = false,

    // Transcripts & AI
    val autoTranscripts: Boolean = true,
    val aiSummaries: Boolean = true,
    val aiChapters: Boolean = true,
    val aiAdSkip: Boolean = true,
    val aiAdAsk: Boolean = false,

    // Updates
    /** Hours between podcast update checks. */
    val updateCheckHours: Int = 24,

    // Downloads engine
    val engineChargingOnly: Boolean = true,
    val engineWifiOnly: Boolean = true,

    // Controls
    val skipBackSec: Int = 10,
    val skipForwardSec: Int = 30,
    val headphoneBackSec: Int = SAME_AS_APP,
    val headphoneForwardSec: Int = SAME_AS_APP,

    // Sleep, in minutes
    val sleepDefaultMin: Int = 30,

    // Feeds
    val autoAddNew: Boolean = true,
    val preferYouTube: Boolean = true,

    // Storage & cleanup
    val directory: String = "ITUNES",
    val autoDownloadWifiOnly: Boolean = true,
    val deleteAfterPlayedHours: Int = DELETE_IMMEDIATELY,
    val queueAddsToTop: Boolean = true,
    /** Download size cap in MB. */
    val downloadCapMb: Int = 5120,

    // Library
    val libraryList: Boolean = false,
    val librarySort: LibrarySort = LibrarySort.UNPLAYED,
    val rewindOnResume: Boolean = true,

    // Row gestures
    val swipeLeft: SwipeAction = SwipeAction.QUEUE,
    val swipeRight: SwipeAction = SwipeAction.PLAYED,
    val swipeReach: SwipeReach = SwipeReach.MEDIUM,
    val queueSwipeRight: SwipeAction = SwipeAction.PLAY_NEXT,
    val waitTipSeen: Boolean = false,
    val skippedNotification: Boolean = true,

    // Segment skipping — per-category action
    val sponsor: SegmentAction = SegmentAction.SKIP,
    val selfPromo: SegmentAction = SegmentAction.SKIP,
    val interaction: SegmentAction = SegmentAction.ASK,
    val introOutro: SegmentAction = SegmentAction.SHOW,
    val preview: SegmentAction = SegmentAction.SHOW,
    val filler: SegmentAction = SegmentAction.SHOW,
    val musicOffTopic: SegmentAction = SegmentAction.SHOW,

    // Periodic segment re-check
    val recheckChargingOnly: Boolean = true,
    val recheckHours: Int = 24,
) {
    /** The skip action for a segment category. Intro and outro share one
     *  setting; any other category is shown. */
    fun actionFor(category: String): SegmentAction = when (category) {
        "sponsor" -> sponsor
        "selfpromo" -> selfPromo
        "filler" -> filler
        "preview" -> preview
        "music_offtopic" -> musicOffTopic
        "intro", "outro" -> introOutro
        "interaction" -> interaction
        else -> SegmentAction.SHOW
    }

    /** Headphone button intervals, resolving SAME_AS_APP inheritance. */
    val headphoneBackMs: Long
        get() = (if (headphoneBackSec == SAME_AS_APP) skipBackSec else headphoneBackSec) * 1000L

    // Same inheritance as the back interval. With headphoneForwardSec at 0 and skipForwardSec at
    // 30 this gives 30000 ms; at 45 it gives 45000 ms. Multiplying by 1000L does the math in Long,
    // so large second counts cannot overflow Int.
    val headphoneForwardMs: Long
        get() = (if (headphoneForwardSec == SAME_AS_APP) skipForwardSec else headphoneForwardSec) * 1000L

    // The sentinels share their Int fields with real counts, so a real interval or hour count of 0
    // or -1 cannot be stored. A headphone skip of 0 seconds always means "inherit".
    companion object {
        /** Headphone interval that falls back to the in-app skip interval. */
        const val SAME_AS_APP = 0
        /** deleteAfterPlayedHours value: delete as soon as played. */
        const val DELETE_IMMEDIATELY = -1
        /**
         * KEEP, NO_LIMIT and SAME_AS_APP are all 0, so a stored value cannot tell them apart.
         * Compare a field only against the constant meant for it.
         */
        const val KEEP = 0
        /**
         * Also 0, so it equals KEEP and SAME_AS_APP.
         */
        const val NO_LIMIT = 0
        /** Choices for recheckHours. */
        val RECHECK_HOURS = listOf(3, 6, 12, 24)
    }
}
