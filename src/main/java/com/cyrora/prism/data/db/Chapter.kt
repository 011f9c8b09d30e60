/*
 * One chapter marker; encode and chapters() keep only startSec and title.
 */
package com.cyrora.prism.data.db

data class Chapter(
    val startSec: Int,
    val title: String,
    val auto: Boolean = false,
    val ai: Boolean = false,
)
