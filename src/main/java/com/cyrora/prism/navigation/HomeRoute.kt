/*
 * Argument-free serializable singleton; equality and hashing are those of one object.
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable
data object HomeRoute
