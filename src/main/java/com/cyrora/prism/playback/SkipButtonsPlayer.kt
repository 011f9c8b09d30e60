package com.cyrora.prism.playback

import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player

/**
 * Exposes the separate skip intervals to MediaSession controllers.
 *
 *  - `seekForward` / `seekBack` use [skipForwardMs] / [skipBackMs] (30 s forward and 10 s back
 *    by default).
 *  - Next/previous (as sent by headphone buttons) seek by [headphoneForwardMs] /
 *    [headphoneBackMs] instead of moving through the queue.
 */
class SkipButtonsPlayer(player: Player) : ForwardingPlayer(player) {
    @Volatile var skipBackMs = 10_000L
    @Volatile var skipForwardMs = 30_000L
    /**
     * These copy the defaults once at construction; later changes to skipBackMs or skipForwardMs
     * don't carry over.
     */
    @Volatile var headphoneBackMs = skipBackMs
    @Volatile var headphoneForwardMs = skipForwardMs

    /** Extra commands always advertised as available. */
    private val extra = listOf(
        Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
        Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
        Player.COMMAND_SEEK_BACK, Player.COMMAND_SEEK_FORWARD,
    )

    /**
     * Advertised whatever the wrapped player reports, so headphone next/previous always reach the
     * overrides below.
     */
    override fun getAvailableCommands(): Player.Commands =
        super.getAvailableCommands().buildUpon().addAll(*extra.toIntArray()).build()

    override fun isCommandAvailable(command: Int): Boolean =
        command in extra || super.isCommandAvailable(command)

    // Report the intervals via the standard getters so controllers see them.
    override fun getSeekBackIncrement(): Long = skipBackMs
    override fun getSeekForwardIncrement(): Long = skipForwardMs

    override fun seekBack() = back(skipBackMs)
    override fun seekForward() = forward(skipForwardMs)

    /** Next seeks forward instead of changing the media item. */
    override fun seekToNext() = forward(headphoneForwardMs)
    /** Previous seeks back instead of changing the media item. */
    override fun seekToPrevious() = back(headphoneBackMs)

    override fun seekToNextMediaItem() = seekToNext()
    override fun seekToPreviousMediaItem() = seekToPrevious()
    /**
     * True even at the ends of the queue, because next/previous here seek rather than change
     * items.
     */
    override fun hasNextMediaItem(): Boolean = true
    override fun hasPreviousMediaItem(): Boolean = true

    private fun back(ms: Long) = seekTo((currentPosition - ms).coerceAtLeast(0L))
    private fun forward(ms: Long) {
        val end = duration
        val target = currentPosition + ms
        // Stops one second before the end but never moves backwards. At 50 s of 60 s, +30 s lands
        // on 59 s. A duration that is not positive means it is unknown, so the seek is not
        // clamped.
        seekTo(if (end > 0) target.coerceAtMost(end - 1_000).coerceAtLeast(currentPosition) else target)
    }
}
