/*
 * Serializable singleton with no properties, so no fields are encoded for it.
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable
data object LibraryGraph
