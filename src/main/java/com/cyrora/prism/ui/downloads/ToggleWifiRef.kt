/*
 * Exposes the view model's toggleWifi action as a plain no-argument callback.
 */
package com.cyrora.prism.ui.downloads

internal class ToggleWifiRef(private val vm: DownloadsViewModel) : () -> Unit {
    override fun invoke() {
        vm.toggleWifi()
    }
}
