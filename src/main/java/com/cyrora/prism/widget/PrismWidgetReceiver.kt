package com.cyrora.prism.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/** System entry point for the widget. */
class PrismWidgetReceiver : GlanceAppWidgetReceiver() {
    /**
     * Glance routes every update and click for this widget to this one instance.
     */
    override val glanceAppWidget: GlanceAppWidget = PrismWidget()
}
