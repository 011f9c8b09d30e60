/*
 * Serializable destination carrying only an id string; equal ids give equal route values.
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable
data class EpisodeRoute(val id: String)
