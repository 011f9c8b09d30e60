/*
 * Click handler that navigates to transcript search, holding only the navigation object.
 */
package com.cyrora.prism.ui.library

import com.cyrora.prism.navigation.PrismNav

internal class LibrarySearchTranscriptsAction(
    private val nav: PrismNav,
) : () -> Unit {
    override fun invoke() = nav.searchTranscripts()
}
