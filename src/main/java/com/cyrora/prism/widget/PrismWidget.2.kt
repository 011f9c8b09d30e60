package com.cyrora.prism.widget

import android.content.Context
import dagger.hilt.android.EntryPointAccessors

/** Resolves the singleton Hilt entry point from the widget's app context. */
internal fun Context.entry(): WidgetEntryPoint =
    EntryPointAccessors.fromApplication(applicationContext, WidgetEntryPoint::class.java)
