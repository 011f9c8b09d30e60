/*
 * Import progress states: idle, running with a step and done/total counts, finished with missing
 * titles, or failed.
 */
package com.cyrora.prism.data.importexport

sealed interface ImportState {
    data object Idle : ImportState
    data class Running(val step: String, val done: Int, val total: Int) : ImportState
    data class Done(val summary: String, val missing: List<String>) : ImportState
    data class Failed(val message: String) : ImportState
}
