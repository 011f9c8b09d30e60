/*
 * Shows a dimming scrim and a bottom sheet, both driven by the single `open` flag, where the user
 * types a query or pastes a link, runs a search and taps a result to pick it. VideoPicker handles
 * visibility, back handling and animation. Content lays out the header, the search field and the
 * result list from the caller's VideoSearch state. VideoRow draws one result. Every change leaves
 * through a callback (onQuery, onSearch, onPick, onClose), so the caller must pass the updated
 * query and results back in. Each result is checked against the episode's stored video id and
 * length, to mark the current pick and show how far its length differs.
 */
package com.cyrora.prism.ui.episode

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.source.youtube.YtVideo
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.halftone
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.components.LocalChromeInset

import kotlin.math.abs

/**
 * Declared on BoxScope so it can use matchParentSize and align, which means it must be called
 * inside a Box that covers the area to dim. The scrim and the sheet sit in two separate
 * AnimatedVisibility blocks so the scrim can fade while the sheet slides.
 */
@Composable
fun BoxScope.VideoPicker(
    open: Boolean,
    data: EpisodeWithShow,
    search: VideoSearch,
    onQuery: (String) -> Unit,
    onSearch: () -> Unit,
    onPick: (YtVideo) -> Unit,
    onClose: () -> Unit,
) {
    val motion = LocalPrismMotion.current
    // The back handler is registered only while open, so back closes the sheet instead of leaving
    // the screen; while closed, back goes to whatever handler lies below.
    if (open) BackHandler(onBack = onClose)
    AnimatedVisibility(
        visible = open,
        modifier = Modifier.matchParentSize(),
        enter = fadeIn(), exit = fadeOut(),
    ) {
        // Scrim: tapping outside the sheet closes it.
        val s = remember { MutableInteractionSource() }
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.62f))
                .clickable(s, null, onClick = onClose),
        )
    }
    // The `{ it }` offset is the sheet's full height, so it enters and leaves from fully below the
    // bottom edge. On exit, the fade (200 ms) finishes before the slide (240 ms).
    AnimatedVisibility(
        visible = open,
        modifier = Modifier.align(Alignment.BottomCenter),
        enter = slideInVertically(motion.bounce()) { it } + fadeIn(),
        exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(200)),
    ) {
        // Content gets no close callback, so inside the sheet nothing closes it; only the scrim
        // tap and back do.
        Content(
            data = data,
            search = search,
            onQuery = onQuery,
            onSearch = onSearch,
            onPick = onPick,
        )
    }
}

@Composable
private fun Content(
    data: EpisodeWithShow,
    search: VideoSearch,
    onQuery: (String) -> Unit,
    onSearch: () -> Unit,
    onPick: (YtVideo) -> Unit,
) {
    // Every accent and background colour in the sheet comes from the show's palette, so each show
    // gets its own tint.
    val palette = data.show.palette
    val accent = Color(palette.accent)
    // Blends the deep palette colour 35% toward black, then sets alpha to 0.98, so the scrim
    // barely shows through the sheet.
    val bg = lerp(Color(palette.deep), Color.Black, 0.35f).copy(alpha = 0.98f)
    val sheetShape =
        RoundedCornerShape(topStart = PrismGeometry.radiusSheet, topEnd = PrismGeometry.radiusSheet)
    // This is its own interaction source, used with a null indication, so swallowed taps show no
    // ripple.
    val s = remember { MutableInteractionSource() }
    // Order matters here: the background and halftone are drawn before the chrome-inset and IME
    // paddings. The sheet colour therefore reaches under the keyboard and chrome while the content
    // is pushed above them. The height is capped at 680 dp.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 680.dp)
            .background(bg, sheetShape)
            .halftone()
            // Swallows taps so they don't fall through to the scrim.
            .clickable(s, null, onClick = {})
            .padding(bottom = LocalChromeInset.current)
            .windowInsetsPadding(WindowInsets.ime)
            .padding(horizontal = 20.dp),
    ) {
        // A grab-handle bar that is decoration only; no drag gesture is attached to it.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                Modifier
                    .size(width = 40.dp, height = 5.dp)
                    .background(PrismColors.white.copy(alpha = 0.28f), RoundedCornerShape(3.dp)),
            )
        }
        PrismText("Pick the YouTube upload", PrismType.sectionLabel, color = accent, uppercase = true)
        PrismText(data.episode.title, PrismType.display(20.sp, 1.0f, -0.02f), maxLines = 2)
        Spacer(Modifier.height(4.dp))
        // Blank parts are dropped before joining, so if the age or the duration is blank, the
        // other shows alone with no stray separator.
        PrismText(
            listOf(Fmt.age(data.episode.publishedAt), Fmt.duration(data.episode.durationSec))
                .filter { it.isNotBlank() }
                .joinToString(" · "),
            PrismType.label(11.sp, FontWeight.W500, 0.08f),
            color = PrismColors.text50,
            uppercase = true,
        )
        Spacer(Modifier.height(12.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .background(
                    PrismColors.white.copy(alpha = 0.06f),
                    RoundedCornerShape(14.dp),
                )
                .border(
                    1.dp,
                    PrismColors.hairline,
                    RoundedCornerShape(14.dp),
                )
                .padding(start = 14.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PrismIconImage(PrismIcon.Search, null, size = 20.dp, tint = PrismColors.text50)
            Spacer(Modifier.width(10.dp))
            Box(Modifier.weight(1f)) {
                // The placeholder lies under the text field in the same Box and is composed only
                // while the query is empty, so it vanishes with the first character.
                if (search.query.isEmpty())
                    PrismText(
                        "Search, or paste a video link",
                        PrismType.body(15.sp),
                        color = PrismColors.text42,
                    )
                // The IME Search action calls the same onSearch as the button. Its KeyboardActions
                // is remembered with onSearch as the key, so it is rebuilt only when that callback
                // changes.
                BasicTextField(
                    value = search.query,
                    onValueChange = onQuery,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    textStyle = PrismType.body(15.sp).copy(color = PrismColors.text),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = remember(onSearch) { KeyboardActions(onSearch = { onSearch() }) },
                    cursorBrush = SolidColor(accent),
                )
            }
            Box(
                Modifier
                    .height(44.dp)
                    .bouncyClickable("Search", shape = RoundedCornerShape(10.dp), onClick = onSearch)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                PrismText("Search", PrismType.label(12.sp, tracking = 0.14f), color = accent, uppercase = true)
            }
        }
        Spacer(Modifier.height(12.dp))
        // weight(1f, fill = false) lets the list be as short as its content but never push the
        // sheet past its height cap; past that it scrolls.
        Column(
            Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Loading wins over every other case, so old results are hidden during a new search.
            // "Nothing found" appears only once a search has run and come back empty. Before any
            // search the list is empty, so this area stays blank.
            when {
                search.loading ->
                    PrismText(
                        "Looking on YouTube…",
                        PrismType.meta,
                        color = PrismColors.text50,
                        modifier = Modifier.padding(vertical = 12.dp),
                        uppercase = true,
                    )

                search.searched && search.results.isEmpty() ->
                    PrismText(
                        "Nothing found. Try other words, or paste the video's link.",
                        PrismType.body(13.sp),
                        color = PrismColors.text62,
                        maxLines = 3,
                        modifier = Modifier.padding(vertical = 12.dp),
                    )

                else -> search.results.forEach { v ->
                    val current = v.id == data.episode.youtubeVideoId
                    // The remember calls sit in a loop, so they are tied to each row's position.
                    // The video and onPick keys rebuild the lambda when a different video lands in
                    // that slot, giving VideoRow a stable click callback.
                    val p = remember(v, onPick) { { onPick(v) } }
                    VideoRow(v, data, accent, current, p)
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}

@Composable
private fun VideoRow(
    v: YtVideo,
    data: EpisodeWithShow,
    accent: Color,
    current: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)
    // A length of zero or less counts as unknown for both the episode and the video, so no
    // difference is shown.
    val target = data.episode.durationSec
    // Length difference to the episode, in seconds; null when either length is unknown.
    val diff = if (target > 0 && v.durationSec > 0) abs(v.durationSec - target) else null
    // The result matching the episode's stored video id gets an accent fill at 14% and an accent
    // border at 50%; other rows get a faint white fill and hairline border.
    Row(
        Modifier
            .fillMaxWidth()
            .bouncyClickable("Use ${v.title}", pressedScale = 0.98f, shape = shape, onClick = onClick)
            .background(
                (if (current) accent else PrismColors.white).copy(alpha = if (current) 0.14f else 0.05f),
                shape,
            )
            .border(1.dp, if (current) accent.copy(alpha = 0.5f) else PrismColors.hairlineFaint, shape)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(96.dp)
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp))
                .background(PrismColors.white.copy(alpha = 0.08f)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The thumbnail is fetched from YouTube's image host by video id. Until it loads, or
            // if it fails, the Box's faint background shows in its place.
            AsyncImage(
                model = "https://i.ytimg.com/vi/${v.id}/mqdefault.jpg",
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            PrismText(v.title, PrismType.body(14.sp, FontWeight.W700), maxLines = 2)
            Spacer(Modifier.height(2.dp))
            // listOfNotNull drops every absent part, for example a missing upload time or an
            // unknown length, before joining with dots.
            PrismText(
                listOfNotNull(
                    if (current) "Current" else null,
                    v.uploadedAt?.let { Fmt.age(it) },
                    if (v.durationSec > 0) Fmt.duration(v.durationSec) else null,
                    diff?.let { d ->
                        when {
                            // Examples: a 3 s difference reads "Same length", 45 s reads "45s
                            // off", and 185 s gives 185 / 60 = 3, so "3m off". Integer division
                            // rounds down, so 119 s reads "1m off". The whole meta line turns
                            // accent-coloured only when the difference is 5 s or less.
                            d <= 5 -> "Same length"
                            d < 60 -> "${d}s off"
                            else -> "${d / 60}m off"
                        }
                    },
                ).joinToString(" · "),
                PrismType.label(11.sp, FontWeight.W500, 0.06f),
                color = if (diff != null && diff <= 5) accent else PrismColors.text50,
                uppercase = true,
            )
        }
    }
}
