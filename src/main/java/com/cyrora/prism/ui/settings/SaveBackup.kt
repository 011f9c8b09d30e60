package com.cyrora.prism.ui.settings

import android.content.Context
import android.net.Uri
import android.widget.Toast

/** Writes the full backup to the picked [uri] and toasts the result. */
internal suspend fun saveBackup(model: SettingsViewModel, uri: Uri, context: Context) {
    val result: Result<Unit> = model.backup(uri)
    val error: Throwable? = result.exceptionOrNull()
    // Failure comes back inside the Result, not as a throw; a null message shows as "null".
    val message = if (error == null) "Backup saved" else "Couldn't back up: ${error.message}"
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
