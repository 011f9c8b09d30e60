/*
 * Pairs a feed's title with its URL as a plain value.
 */
package com.cyrora.prism.data.importexport

data class OpmlFeed(val title: String, val url: String)
