/*
 * Click handler that navigates to the downloads screen, holding only the navigation object.
 */
package com.cyrora.prism.ui.library

import com.cyrora.prism.navigation.PrismNav

internal class LibraryDownloadsAction(
    private val nav: PrismNav,
) : () -> Unit {
    override fun invoke() = nav.downloads()
}
