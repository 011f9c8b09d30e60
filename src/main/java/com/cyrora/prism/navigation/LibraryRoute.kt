/*
 * Argument-free serializable singleton; toString, equality and hash come from data object.
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable
data object LibraryRoute
