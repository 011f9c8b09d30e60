package com.cyrora.prism.data.sync

/**
 * One minute, in milliseconds.
 */
private const val FOREGROUND_SYNC_GAP_MS = 60_000L

private const val MATCHES_BACKFILL = "matches_backfill_v1"
