/*
 * Draws a rounded cover tile on a background taken from the palette, with the image from the url
 * layered on top. Until that image reports success, a hatched placeholder shows the first letter
 * of the title in outline. The loaded flag ties the two together: Coil's success callback sets it,
 * and that removes the placeholder. If the url is null, the placeholder stays.
 */
package com.cyrora.prism.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.hatch
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.palette.Palette

@Composable
fun Cover(
    url: String?,
    title: String,
    palette: Palette,
    modifier: Modifier = Modifier,
    radius: Dp = 8.dp,
    contentDescription: String? = null,
) {
    // Keyed on url, so a new url starts again with the placeholder instead of keeping the loaded
    // state of the previous image.
    var loaded by remember(url) { mutableStateOf(false) }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(radius))
            .background(Color(palette.deep)),
    ) {
        if (!loaded) {
            // Hatch fill + large outlined initial while the artwork loads.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .hatch(Color(palette.accent).copy(alpha = 0.2f), period = 11.dp),
                contentAlignment = Alignment.Center,
            ) {
                val density = LocalDensity.current
                val stroke = 1.4.dp
                // Stroke takes a width in pixels, so the dp width is converted with the current
                // density; at density 2.0, 1.4dp becomes 2.8px.
                val strokePx = with(density) { stroke.toPx() }
                // A title of "  jazz" shows "J". A blank title gives empty text, so only the hatch
                // shows.
                PrismText(
                    text = title.trim().take(1).uppercase(),
                    style = PrismType.display(34.sp).copy(
                        fontWeight = FontWeight.W900,
                        drawStyle = Stroke(width = strokePx),
                    ),
                    color = Color(palette.accent),
                )
            }
        }
        if (url != null) {
            // This is declared after the placeholder, so it draws above it. Only success sets the
            // flag, so after a failure the placeholder stays visible.
            AsyncImage(
                model = url,
                contentDescription = contentDescription,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
                onSuccess = { loaded = true },
            )
        }
    }
}
