package com.cyrora.prism.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Only this delegate should open "prism_settings", because two active DataStores on one file
 * throw.
 */
private val Context.prismSettings: DataStore<Preferences> by preferencesDataStore(name = "prism_settings")
