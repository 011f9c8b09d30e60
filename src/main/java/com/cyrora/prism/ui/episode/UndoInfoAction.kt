/*
 * A one-String function that hands each message string unchanged to UndoController.info() on the
 * given controller.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.ui.components.UndoController

internal class UndoInfoAction(private val receiver: UndoController) :
  (String) -> Unit {
  override fun invoke(p1: String) = receiver.info(p1)
}
