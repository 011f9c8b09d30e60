/*
 * Forwards each invocation to nav.back, taking no arguments and returning nothing.
 */
package com.cyrora.prism.ui.show

import com.cyrora.prism.navigation.PrismNav

// ShowSkeleton's back action.
internal class NavBackFromSkeleton(private val nav: PrismNav): () -> Unit {
    override fun invoke() { nav.back() }
}
