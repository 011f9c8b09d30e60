/*
 * Behaves like BackNavAction: a no-argument function whose every call runs back() on the given
 * PrismNav.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.navigation.PrismNav

internal class BackNavActionSecond(private val receiver: PrismNav) :
  () -> Unit {
  override fun invoke() = receiver.back()
}
