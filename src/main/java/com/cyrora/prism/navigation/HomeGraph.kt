/*
 * Serializable singleton with no fields; data object makes its toString "HomeGraph".
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable
data object HomeGraph
