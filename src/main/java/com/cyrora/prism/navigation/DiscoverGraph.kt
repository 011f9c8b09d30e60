package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

// Navigation route objects — data objects serialize as singletons.
@Serializable
data object DiscoverGraph
