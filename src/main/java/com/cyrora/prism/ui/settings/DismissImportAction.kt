package com.cyrora.prism.ui.settings

/** Returns the callback that dismisses the import prompt. */
internal fun dismissImportAction(vm: SettingsViewModel): () -> Unit = vm::dismissImport
