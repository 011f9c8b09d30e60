/*
 * Zero-argument callable that calls nav.back on each invocation, returning nothing.
 */
package com.cyrora.prism.ui.show

import com.cyrora.prism.navigation.PrismNav

internal class NavBack(private val nav: PrismNav): () -> Unit {
    override fun invoke() { nav.back() }
}
