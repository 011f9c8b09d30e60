@file:JvmName("HslKt")

package com.cyrora.prism.palette

/** 6-digit hex (`#rrggbb`); alpha is dropped. */
internal fun Int.toHexRgb(): String = "#%06x".format(this and 0xFFFFFF)
