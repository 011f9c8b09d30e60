package com.cyrora.prism.ui.show

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.LabelPill
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.components.topInsets

// Header row and title block of the show screen, drawn inside the artwork box.
@Composable
fun BoxScope.ShowScreenContent(
    nav: PrismNav,
    settingsVisible: MutableState<Boolean>,
    pillColor: Color,
    entity: ShowEntity,
    scrollOffset: () -> Float,
    collapseDistance: Float,
    titleColor: Color,
    episodesState: State<List<EpisodeEntity>>,
) {
// Header: back and settings buttons.
    Column(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .topInsets()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Remembered per nav so the bound reference stays the same object across
            // recompositions.
            val goBack = remember(nav) { nav::back }
            IconTapTarget(icon = PrismIcon.ArrowBack, contentDescription = "Back", onClick = goBack, enabled = true)
            Spacer(modifier = Modifier.weight(1f))
            IconTapTarget(
                icon = PrismIcon.Settings,
                contentDescription = "Show settings",
                onClick = { settingsVisible.value = true },
                enabled = true,
            )
        }
        Spacer(modifier = Modifier.height(96.dp))
// Episode count and title.
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp),
        ) {
            // Reading the state here refreshes the count when the list changes; an empty list
            // reads "0 episodes".
            LabelPill(
                label = "Podcast · ${episodesState.value.size} episodes",
                color = pillColor,
            )
            Spacer(modifier = Modifier.height(12.dp))
            StrokeTitle(
                text = entity.title,
                style = PrismType.display(42.sp, 0.92f),
                fillColor = titleColor,
                modifier = Modifier
                    .staggeredEntrance(0)
                    // Fade and shrink the title towards its top-left corner as the offset grows.
                    .graphicsLayer {
                        // The offset is read inside the layer block, so scrolling updates only
                        // this layer without recomposing. The title finishes fading at 72% of
                        // collapseDistance; with 500 that is 360, so an offset of 180 gives t =
                        // 0.5, alpha 0.5 and scale 0.91.
                        val t = (scrollOffset().toFloat() / (collapseDistance * 0.72f)).coerceIn(0f, 1f)
                        alpha = 1f - t
                        // Scale runs from 1 at rest to 0.82 when t reaches 1.
                        val s = 1f - 0.18f * t
                        scaleX = s; scaleY = s
                        // A top-left origin keeps the shrinking title pinned to the left edge,
                        // under the pill.
                        transformOrigin = TransformOrigin(0f, 0f)
                    },
                maxLines = 3,
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
