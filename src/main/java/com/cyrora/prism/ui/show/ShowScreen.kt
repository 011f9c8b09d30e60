package com.cyrora.prism.ui.show

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrora.prism.data.source.DirectoryResult
import com.cyrora.prism.designsystem.component.SkeletonText
import com.cyrora.prism.designsystem.component.shimmer
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.palette.Palette
import com.cyrora.prism.ui.components.ArtClip
import com.cyrora.prism.ui.components.Hairline

// Placeholder layout for the show screen: art clip, shimmering header blocks and episode rows.
@Composable
private fun ShowSkeletonContent(
    result: DirectoryResult?,
    s: String,
    palette: Palette,
    nav: PrismNav,
    seed: Long,
) {
    Column(Modifier.fillMaxSize()) {
        // Art clip with the show's artwork when already known.
        ArtClip(
            artUrl = result?.artUrl,
            showId = s,
            palette = palette,
            heightDp = 318.dp,
            ratio = 0.8f,
        ) { skeletonArtOverlay(nav, s, seed) }

        Column(Modifier.padding(horizontal = 20.dp)) {
            Box(Modifier.fillMaxWidth().height(52.dp).shimmer(RoundedCornerShape(12.dp)))
            Spacer(Modifier.height(22.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // This block takes the width left after the 128dp block and the 12dp gap. With a
                // 360dp screen less 40dp padding, that leaves 320 - 128 - 12 = 180dp.
                Box(Modifier.weight(1f).height(56.dp).shimmer(RoundedCornerShape(14.dp)))
                Box(Modifier.width(128.dp).height(56.dp).shimmer(RoundedCornerShape(14.dp)))
            }
            Spacer(Modifier.height(20.dp))
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Three pills of 52, 90 and 60dp plus two 8dp gaps span 218dp.
                listOf(52, 90, 60).forEach { w ->
                    Box(Modifier.width(w.dp).height(36.dp).shimmer(RoundedCornerShape(18.dp)))
                }
            }
            Spacer(Modifier.height(10.dp))
        }

        // Placeholder episode rows, each followed by a hairline divider.
        repeat(6) {
            Row(
                modifier = Modifier.fillMaxWidth().height(68.dp)
                    .padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 70dp width keeps every title column starting at the same offset,
                // whatever width the number placeholder takes.
                Box(Modifier.width(70.dp)) {
                    SkeletonText(
                        text = "000",
                        style = PrismType.display(28.sp),
                        modifier = Modifier.padding(end = 18.dp),
                    )
                }
                // weight(1f) gives the title column all the width left after the 70dp number box.
                Column(Modifier.weight(1f)) {
                    SkeletonText(
                        text = "An episode title of some length",
                        style = PrismType.rowTitle,
                    )
                    Spacer(Modifier.height(4.dp))
                    SkeletonText(
                        text = "2D AGO · 1H 10M",
                        style = PrismType.label(11.sp, FontWeight.W500, 0.08f),
                    )
                }
            }
            // The divider is inset 20dp to line up with the rows' horizontal padding.
            Hairline(Modifier.padding(horizontal = 20.dp))
        }
    }
}
