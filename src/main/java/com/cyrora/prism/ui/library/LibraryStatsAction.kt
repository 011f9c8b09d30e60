/*
 * Click handler that navigates to the stats screen, holding only the navigation object.
 */
package com.cyrora.prism.ui.library

import com.cyrora.prism.navigation.PrismNav

internal class LibraryStatsAction(
    private val nav: PrismNav,
) : () -> Unit {
    override fun invoke() = nav.stats()
}
