/*
 * Library orderings, persisted and synced by constant name, each with a label.
 */
package com.cyrora.prism.data.settings

enum class LibrarySort(val label: String) { UNPLAYED("Most unplayed first"), AZ("A–Z"), RECENT("Recently updated") }
