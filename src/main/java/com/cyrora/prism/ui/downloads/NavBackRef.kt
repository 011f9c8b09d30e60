/*
 * Exposes navigating back as a plain no-argument callback.
 */
package com.cyrora.prism.ui.downloads

import com.cyrora.prism.navigation.PrismNav

internal class NavBackRef(private val nav: PrismNav) : () -> Unit {
    override fun invoke() = nav.back()
}
