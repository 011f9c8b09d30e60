/*
 * Exposes the view model's cycleDeleteAfter action as a plain no-argument callback.
 */
package com.cyrora.prism.ui.downloads

internal class CycleDeleteAfterRef(private val vm: DownloadsViewModel) : () -> Unit {
    override fun invoke() {
        vm.cycleDeleteAfter()
    }
}
