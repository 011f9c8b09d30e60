package com.cyrora.prism.ui.settings

import android.content.Context
import android.net.Uri
import android.widget.Toast

/** Writes the saved-shows export to the picked [uri] and toasts the count. */
internal suspend fun exportShows(model: SettingsViewModel, uri: Uri, context: Context) {
    val result: Result<Int> = model.export(uri)
    val error: Throwable? = result.exceptionOrNull()
    // getOrThrow cannot throw here, because a null exception means the Result succeeded with the
    // count.
    val message =
        if (error == null) "Exported ${result.getOrThrow()} shows" else "Couldn't export: ${error.message}"
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
