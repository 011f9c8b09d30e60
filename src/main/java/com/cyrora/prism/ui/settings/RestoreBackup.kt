package com.cyrora.prism.ui.settings

import android.content.Context
import android.net.Uri
import android.widget.Toast

/** Restores from the picked backup [uri] and toasts the returned message, if any. */
internal suspend fun restoreBackup(model: SettingsViewModel, uri: Uri, context: Context) {
    // A null result means the restore succeeded, and no toast is shown.
    val error: String? = model.restore(uri)
    if (error != null) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }
}
