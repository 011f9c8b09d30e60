/*
 * Pairs a selectable value with its display label and an optional hint.
 */
package com.cyrora.prism.ui.settings

internal class Choice<T>(val value: T, val label: String, val hint: String? = null)
