/*
 * Argument-free serializable singleton; being one object, it holds no per-visit state.
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable
data object DownloadsRoute
