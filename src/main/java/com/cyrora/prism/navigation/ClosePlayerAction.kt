/*
 * Suspend lambda that collapses the player sheet and ignores its coroutine scope argument.
 */
package com.cyrora.prism.navigation

import kotlinx.coroutines.CoroutineScope

internal class ClosePlayerAction(private val nav: PrismNav) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = nav.closePlayer()
}
