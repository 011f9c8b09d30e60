/*
 * Collects a Boolean flow and copies each emitted value into the sheet's coverOnPage flag.
 */
package com.cyrora.prism.ui.nowplaying

import com.cyrora.prism.navigation.PlayerSheet
import kotlinx.coroutines.flow.FlowCollector

internal class CoverOnPageSetter(
  private val sheet: PlayerSheet,
) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) {
    sheet.coverOnPage = value
  }
}
