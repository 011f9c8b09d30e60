/*
 * Defines the library's four tabs, each with its display label.
 */
package com.cyrora.prism.ui.library

enum class LibraryTab(val label: String) { Shows("Shows"), Episodes("Episodes"), Clips("Clips"), History("History") }
