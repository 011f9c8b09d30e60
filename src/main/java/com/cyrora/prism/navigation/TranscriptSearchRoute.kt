/*
 * Argument-free serializable singleton; data object gives equality and readable toString.
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable data object TranscriptSearchRoute
