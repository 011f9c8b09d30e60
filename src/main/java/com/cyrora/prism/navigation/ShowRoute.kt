/*
 * Serializable value carrying one string id; equality and hashing compare it.
 */
package com.cyrora.prism.navigation

import kotlinx.serialization.Serializable

@Serializable data class ShowRoute(val id: String)
