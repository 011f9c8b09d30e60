/*
 * Callable object that tells the navigator to go back when invoked.
 */
package com.cyrora.prism.ui.search

import com.cyrora.prism.navigation.PrismNav

internal class BackNavAction(private val nav: PrismNav) : () -> Unit {
    override fun invoke() = nav.back()
}
