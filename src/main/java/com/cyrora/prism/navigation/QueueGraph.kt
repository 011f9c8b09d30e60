/*
 * Serializable object used as the Queue tab's navigation graph key.
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable
data object QueueGraph
