/*
 * Function object that returns null for every float it is given.
 */
package com.cyrora.prism.ui.components

internal data object NoChapterAt : (Float) -> Nothing? {
    override fun invoke(it: Float): Nothing? = null
}
