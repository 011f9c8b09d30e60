/*
 * Handles widget button taps by reading the action string from the parameters and calling the
 * matching player method.
 */
package com.cyrora.prism.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/** Control buttons drive the shared [com.cyrora.prism.playback.PlayerConnection]. */
class WidgetAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        val player = context.entry().player()
        // A missing or unknown action matches no branch and is ignored.
        when (parameters[KEY]) {
            TOGGLE -> player.togglePlay()
            BACK -> player.skipBack()
            FORWARD -> player.skipForward()
        }
    }

    companion object {
        /**
         * Buttons pass TOGGLE, BACK or FORWARD under this key.
         */
        val KEY = ActionParameters.Key<String>("action")
        const val TOGGLE = "toggle"
        const val BACK = "back"
        const val FORWARD = "forward"
    }
}
