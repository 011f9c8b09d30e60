package com.cyrora.prism.ui.settings

/** Returns the callback that starts a sync pass; the returned job is ignored. */
internal fun syncNowAction(vm: SettingsViewModel): () -> Unit = vm::syncNow
