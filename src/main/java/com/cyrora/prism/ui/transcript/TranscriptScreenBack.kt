/*
 * Back action for the transcript screen that delegates to the navigator's back call.
 */
package com.cyrora.prism.ui.transcript

import com.cyrora.prism.navigation.PrismNav

internal class TranscriptScreenBack(private val nav: PrismNav) : () -> Unit {
    override fun invoke() { nav.back() }
}
