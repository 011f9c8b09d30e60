package com.cyrora.prism.ui.show

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.ui.components.HatchedStatusRow
import com.cyrora.prism.ui.components.YouTubeState
import com.cyrora.prism.ui.components.breakOut

/**
 * Renders the YouTube source status for a show. It is a single row for Loading, Unchecked or
 * Unavailable. Available gets badges plus a match count with refresh and change actions.
 */
@Composable
private fun SourceSection(
    entity: ShowEntity,
    state: YouTubeState,
    matched: Int,
    total: Int,
    accent: Color,
    onCheck: () -> Unit,
    onPickChannel: () -> Unit,
    refreshing: Boolean = false,
    onRefresh: () -> Unit = {},
) {
    when (state) {
        YouTubeState.Loading -> HatchedStatusRow(
            "Checking YouTube…", accent, loading = true,
            note = "Finding the channel and matching episodes to uploads.",
        )
        YouTubeState.Unchecked -> HatchedStatusRow(
            "YouTube not checked", accent,
            note = "See if SponsorBlock skipping is available for this show.",
            action = "Check YouTube", onAction = onCheck,
        )
        // Offers both adding a channel by hand and rerunning the automatic check.
        YouTubeState.Unavailable -> HatchedStatusRow(
            "No YouTube channel found", accent,
            note = "Plays from RSS without SponsorBlock. Know the channel? Add it.",
            action = "Add channel", onAction = onPickChannel,
            secondaryAction = "Retry", onSecondaryAction = onCheck,
        )
        YouTubeState.Available -> {
            // YOUTUBE mode needs both the stored preference and at least one matched upload. A
            // "YOUTUBE" preference with 0 matches still shows the RSS badges.
            val mode = when {
                entity.sourcePref == "YOUTUBE" && matched > 0 -> "YOUTUBE"
                matched > 0 -> "RSS"
                else -> "RSS"
            }
            Column {
                // Padding comes after horizontalScroll, so it pads the scrolled content. The first
                // badge starts 20dp in and scrolls with the row. The breakOut value matches that
                // 20dp.
                Row(
                    Modifier.breakOut(20.dp)
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    when (mode) {
                        "YOUTUBE" -> {
                            Badge(
                                "YouTube",
                                accent,
                                filled = false,
                                icon = PrismIcon.SmartDisplay,
                            )
                            Badge(
                                if (entity.sponsorBlockEnabled) "SponsorBlock on" else "SponsorBlock off",
                                PrismColors.text86,
                                filled = false,
                                sponsorBlock = true,
                            )
                            // Shown only when some episodes have no matched upload, e.g. 7 of 10.
                            if (matched < total) {
                                Badge(
                                    "RSS fallback",
                                    PrismColors.text62,
                                    filled = true,
                                )
                            }
                        }
                        "RSS" -> {
                            // Reached with matches only when the preference is not "YOUTUBE", so
                            // SponsorBlock is offered as available rather than on.
                            if (matched > 0) {
                                Badge("RSS", PrismColors.text78, filled = true)
                                Badge("SponsorBlock available", PrismColors.text86, filled = false, sponsorBlock = true)
                            } else {
                                // With zero matches, RSS is the only source, whatever the
                                // preference.
                                Badge("RSS", PrismColors.text78, filled = true)
                                Badge("No uploads matched", PrismColors.text50, filled = true)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val channel = entity.youtubeChannelName
                    // The refreshing message replaces the counts. A null channel name falls back
                    // to the generic "YouTube" prefix.
                    val text = when {
                        refreshing -> "Looking for uploads and SponsorBlock…"
                        channel != null -> "$channel · $matched of $total on YouTube"
                        else -> "YouTube · $matched of $total on YouTube"
                    }
                    // weight(1f) gives the label only the width left after both 44dp buttons, so
                    // long channel names are cut rather than pushing the buttons off.
                    PrismText(text, PrismType.label(11.sp, weight = FontWeight.W500, tracking = 0.06f), modifier = Modifier.weight(1f), color = PrismColors.text50, singleLine = true)
                    // Tappable 44dp targets.
                    Box(
                        Modifier.height(44.dp).bouncyClickable(
                            "Refresh YouTube and SponsorBlock",
                            enabled = !refreshing,
                            shape = RoundedCornerShape(8.dp),
                            onClick = onRefresh,
                        ).padding(horizontal = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Greyed while refreshing, matching the disabled click target, so a second
                        // refresh cannot start mid-run.
                        PrismText(
                            "Refresh",
                            PrismType.label(11.sp, tracking = 0.14f),
                            color = if (refreshing) PrismColors.text42 else accent,
                            singleLine = true,
                        )
                    }
                    // Changing the channel stays enabled during a refresh.
                    Box(
                        Modifier.height(44.dp).bouncyClickable(
                            "Change YouTube channel",
                            shape = RoundedCornerShape(8.dp),
                            onClick = onPickChannel,
                        ).padding(horizontal = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        PrismText(
                            "Change",
                            PrismType.label(11.sp, tracking = 0.14f),
                            color = accent,
                            singleLine = true,
                        )
                    }
                }
            }
        }
    }
}
