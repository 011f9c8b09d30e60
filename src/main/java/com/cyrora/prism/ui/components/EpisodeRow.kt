/*
 * Renders one episode as a swipeable list row: a leading cover or stroked episode numeral, then
 * the title with age, duration, source icon and progress bar, then a trailing status indicator.
 * Selection mode depends only on the nullable selected flag. Any non-null value disables swiping
 * and slides in the check, and true also fades in an accent tint. The trailing indicator reads the
 * shared player from LocalPlayer, so this row shows loading dots whenever the player's loadingId
 * matches this episode's id.
 */
package com.cyrora.prism.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.db.progress
import com.cyrora.prism.designsystem.component.LoadingDots
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.StrokeNumeral
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.ui.LocalPlayer

/**
 * A single episode row in a list, wrapped in [EpisodeSwipe]. Swiping is
 * turned off while the enclosing screen is selecting episodes.
 */
@Composable
fun EpisodeListRow(
    episode: EpisodeEntity,
    show: ShowEntity,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showCover: Boolean = false,
    horizontalPadding: Dp = 20.dp,
    /** Non-null = the enclosing screen is selecting episodes: shows the
     *  check and disables swiping; true tints the row. Null = normal mode. */
    selected: Boolean? = null,
    onLongClick: (() -> Unit)? = null,
) {
    val palette = show.palette
    val accent = Color(palette.accent)
    // An episode counts as new when it is unplayed, has no saved position and was published less
    // than 604,800,000 ms (7 × 24 × 60 × 60 × 1000) ago. This treats publishedAt as epoch
    // milliseconds. For example, an episode published eight days ago fails the check even if it
    // was never opened.
    val isNewEpisode = !episode.played &&
        episode.positionSec == 0 &&
        (System.currentTimeMillis() - episode.publishedAt) < 7 * 24 * 60 * 60 * 1000

    // Accent tint fading in behind a selected row.
    val selectTint by animateColorAsState(
        if (selected == true) accent.copy(alpha = 0.08f) else Color.Transparent,
        label = "rowHighlight",
    )
    // Swipe gestures are enabled only when selected is null, so neither true nor false allows
    // swiping during selection.
    EpisodeSwipe(
        episode = episode,
        accent = accent,
        modifier = modifier,
        enabled = selected == null,
    ) {
    // The background modifier comes after the clickable and before the padding, so the selection
    // tint spans the full row width, including the horizontal padding. The click label switches to
    // "Select" whenever the row is in selection mode.
    Row(
        Modifier.fillMaxWidth().height(68.dp)
            .bouncyClickable(
                onClickLabel = if (selected != null) "Select" else episode.title,
                pressedScale = 0.98f,
                onClick = onClick,
                onLongClickLabel = "Select episodes",
                onLongClick = onLongClick,
            )
            .background(selectTint)
            .padding(horizontal = horizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The check slides in from the row's left edge when selection
        // mode starts, and out when it ends.
        AnimatedVisibility(
            visible = selected != null,
            enter = selectCheckEnter(),
            exit = selectCheckExit(),
        ) {
            Row {
                SelectCheck(selected == true, accent)
                Spacer(Modifier.width(14.dp))
            }
        }
        // Only this inner Row is dimmed to 0.5 alpha for played episodes. The check and the
        // trailing status indicator sit outside it and stay fully opaque.
        Row(
            Modifier.weight(1f).alpha(if (episode.played) 0.5f else 1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showCover) {
                // The episode's own artwork is used when it exists. Otherwise the row falls back
                // to the show's artwork.
                Cover(
                    url = episode.artUrl ?: show.artUrl,
                    title = show.title, palette = palette,
                    modifier = Modifier.size(48.dp), radius = 6.dp,
                )
                Spacer(Modifier.width(14.dp))
            } else {
                val number = com.cyrora.prism.ui.Fmt.number(episode)
                // Width is pinned at 70dp and only the glyph scales
                // down as digits are added, so the title column doesn't
                // shift with longer numbers.
                Box(Modifier.width(70.dp), contentAlignment = Alignment.TopStart) {
                    StrokeNumeral(
                        text = number,
                        style = PrismType.display(
                            when {
                                // The length checks run from longest to shortest, so a
                                // five-character number also gets 22sp, and anything up to three
                                // characters gets 28sp.
                                number.length >= 6 -> 17.sp // "1421-2"
                                number.length >= 4 -> 22.sp // "1421"
                                else -> 28.sp
                            },
                        ),
                        color = if (episode.played) {
                            // A played episode's numeral uses the neutral played stroke instead of
                            // the show accent, which matches the dimmed row.
                            PrismColors.playedStroke
                        } else {
                            accent
                        },
                        strokeWidth = 1.4.dp,
                    )
                }
            }
            Column(
                Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
            ) {
                // Show name overline, only alongside the artwork.
                if (showCover) PrismText(
                    "${show.title} · ${com.cyrora.prism.ui.Fmt.numeral(episode)}",
                    PrismType.label(11.sp, FontWeight.W500, 0.04f),
                    color = PrismColors.text50,
                )
                // The title follows the optional overline directly, so with showCover false the
                // title is the first line of the column.
                PrismText(episode.title, PrismType.rowTitle)
                Spacer(Modifier.height(4.dp))
                // Age · duration, then a YouTube icon for YouTube-preferred
                // shows and the progress bar for partly played episodes.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    PrismText(
                        "${com.cyrora.prism.ui.Fmt.age(episode.publishedAt)} · ${com.cyrora.prism.ui.Fmt.duration(episode.durationSec)}",
                        PrismType.label(11.sp, FontWeight.W500, 0.08f),
                        color = PrismColors.text42,
                    )
                    // The icon needs both conditions: the show's sourcePref must equal the string
                    // "YOUTUBE", and the episode must have a non-null youtubeVideoId.
                    if (show.sourcePref == "YOUTUBE" && episode.youtubeVideoId != null) {
                        Spacer(Modifier.width(8.dp))
                        PrismIconImage(
                            PrismIcon.SmartDisplay, "Plays from YouTube",
                            tint = PrismColors.text50, size = 14.dp,
                        )
                    }
                    // The bar appears only for episodes that have been started but not marked
                    // played. Its weight of 1f makes it fill whatever width is left after the age
                    // and duration label. Progress is passed as a lambda, so it is read when the
                    // bar needs it.
                    if (episode.positionSec > 0 && !episode.played) {
                        Spacer(Modifier.width(10.dp))
                        ThinProgress(
                            progress = { episode.progress },
                            color = accent,
                            modifier = Modifier.weight(1f),
                            height = 4.dp,
                        )
                    }
                }
            }
        }
        // This fixed gap separates the weighted content from the trailing indicator, which takes
        // only its intrinsic width.
        Spacer(Modifier.width(12.dp))
        val player = LocalPlayer.current
        // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. Every
        // visible row observes the same loadingId flow.
        val loadingId by player.loadingId.collectAsStateWithLifecycle()
        // Loading wins over everything, then download state, then
        // played, then the NEW badge.
        when {
            loadingId == episode.id ->
                LoadingDots(accent, size = 20.dp)
            // States 1 and 2 always show the download badge. State 3 shows it only while the
            // episode is unplayed, so a played episode in state 3 falls through to the Played
            // check.
            episode.downloadState == 1 || episode.downloadState == 2 ||
                (episode.downloadState == 3 && !episode.played) ->
                DownloadBadge(episode, PrismColors.text62, accent)
            episode.played -> PrismIconImage(
                PrismIcon.Check, "Played",
                tint = PrismColors.text62, size = 20.dp,
            )
            // NEW is drawn in the palette's secondary accent. It is reached only when nothing is
            // loading, no badge applies and the episode is unplayed.
            isNewEpisode -> PrismText("NEW", PrismType.label(11.sp, tracking = 0.12f),
                color = Color(palette.accent2))
            else -> {} // Unplayed, quiet
        }
    }
    }
}
