package com.cyrora.prism.data.ai

/**
 * Whether a resolved [OnDeviceAi.Status] is [OnDeviceAi.Status.Ready].
 */
internal fun isReady(status: OnDeviceAi.Status): Boolean = status is OnDeviceAi.Status.Ready
