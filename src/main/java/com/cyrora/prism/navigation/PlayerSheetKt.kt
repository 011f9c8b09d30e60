@file:JvmName("PlayerSheetKt")

package com.cyrora.prism.navigation

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import com.cyrora.prism.playback.NowPlaying
import com.cyrora.prism.ui.components.Cover

/**
 * Clamps to 0..1, then eases as 3t² - 2t³, flat at both ends: 0.25 gives 0.15625, 0.5 gives 0.5.
 */
internal fun smoothstep(x: Float): Float {
    val t = x.coerceIn(0f, 1f)
    return t * t * (3 - 2 * t)
}

/**
 * Draws the player's cover flying between its place in the player panel and the mini bar as the
 * sheet moves, in screen coordinates. Draws nothing until both cover rects are known.
 */
@Composable
fun FlyingCover(sheet: PlayerSheet, np: NowPlaying) {
    val mini = sheet.miniCover ?: return
    val player = sheet.playerCover ?: return
    val p = sheet.fraction.coerceIn(0f, 1f)

    // The player's cover rect, moved down with the sheet.
    val start = player.translate(0f, sheet.height * p)

    // One eased path carries the position, the tilt and the corner rounding; the alpha rides the
    // fraction instead (see [PlayerSheet.flyAlpha]). t = 0 at the player's cover, 1 at the mini bar.
    val t = smoothstep(((p - 0.12f) / (1f - 0.12f)))
    // t leaves 0 at fraction 0.12, where the fade also starts. A fraction of 0.56 gives (0.56 -
    // 0.12) / 0.88 = 0.5, so t = 0.5.
    val rect = lerp(start, mini, t)

    // The rects are in px, and density converts their size to dp for [size].
    val density = LocalDensity.current
    Cover(
        url = np.episode.artUrl ?: np.show.artUrl,
        title = np.show.title,
        palette = np.palette,
        modifier = Modifier
            .offset { IntOffset(rect.left.toInt(), rect.top.toInt()) }
            .size(
                width = with(density) { (rect.right - rect.left).toDp() },
                height = with(density) { (rect.bottom - rect.top).toDp() },
            )
            .graphicsLayer {
                // Slight tilt that straightens out on the way to the mini bar.
                rotationZ = -3f * (1f - t)
                // This is zero whenever [PlayerSheet.flyAlpha]'s conditions fail, such as the
                // cover not being on the page, so the cover is still composed but invisible.
                alpha = sheet.flyAlpha
            },
        radius = lerp(12.dp, 8.dp, t),
    )
}
