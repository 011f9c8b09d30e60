package com.cyrora.prism.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.cyrora.prism.playback.PlayerConnection

// Open the player's YouTube link in whatever app handles it. Playback is paused first so the two don't play at once.
fun openOnYouTube(context: Context, player: PlayerConnection) {
    // With no link, nothing happens at all, and playback is not paused either.
    val url = player.youTubeLink() ?: return
    player.pause()
    try {
        // NEW_TASK lets this start from a context that is not an Activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "No app here can open YouTube links", Toast.LENGTH_SHORT).show()
    }
}
