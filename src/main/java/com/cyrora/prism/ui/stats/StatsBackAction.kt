/*
 * Adapts prismNav.back() into a no-argument callback.
 */
package com.cyrora.prism.ui.stats

import com.cyrora.prism.navigation.PrismNav

internal class StatsBackAction(private val prismNav: PrismNav) : () -> Unit {
    override fun invoke() = prismNav.back()
}
