/*
 * Serializable singleton destination with no arguments, so every reference encodes identically.
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable
data object DiscoverRoute
