package com.cyrora.prism.ui.components

/**
 * Behaves the same as NoChapterAt: it ignores the Float and returns null.
 */
internal data object NoSnippetAt : (Float) -> Nothing? {
    override fun invoke(it: Float): Nothing? = null
}
