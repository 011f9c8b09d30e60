/*
 * Wraps the given PrismNav as a no-argument function, so each call navigates back.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.navigation.PrismNav

internal class BackNavAction(private val receiver: PrismNav) : () -> Unit {
  override fun invoke() = receiver.back()
}
