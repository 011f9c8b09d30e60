/*
 * Defines a closed set of four status constants with no data or behavior.
 */
package com.cyrora.prism.ui.nowplaying

enum class SegStatus { Skipped, Now, Heard, Ahead }
