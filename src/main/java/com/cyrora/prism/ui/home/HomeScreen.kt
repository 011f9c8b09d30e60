/*
 * Lays out the Home tab as one LazyColumn inside a pull-to-refresh box, fed by six state flows
 * that HomeScreen collects from HomeViewModel. Each section is a keyed item, and it is added only
 * when its data is present. NeutralCard and NewCard draw the episode cards for the resume section
 * and the tilted strip. They take their tap handlers from the caller, so navigation and playback
 * stay in HomeScreen. Pulling down calls model.refresh, and the indicator follows model.refreshing
 * until it turns false.
 */
package com.cyrora.prism.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.db.progress
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.LabelPill
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.StrokeNumeral
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.rememberRevealState
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.components.Cover
import com.cyrora.prism.ui.components.EmptyHint
import com.cyrora.prism.ui.components.EpisodeListRow
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.PlayButton
import com.cyrora.prism.ui.components.SectionLabel
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.ThinProgress
import com.cyrora.prism.ui.components.TintButton
import com.cyrora.prism.ui.components.plural
import com.cyrora.prism.ui.components.topInsets
import com.cyrora.prism.ui.discover.ResultRow

/**
 * The Home tab: continue listening, the strip of new episodes, a peek at Up Next, rising shows to
 * follow and the latest episodes from followed shows. Pulling down refreshes every feed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(nav: PrismNav, model: HomeViewModel = hiltViewModel()) {
    val player = LocalPlayer.current
    val spectrum = LocalSpectrum.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values stop updating while the screen is in the background.
    val latest by model.latest.collectAsStateWithLifecycle()
    val upNext by model.upNext.collectAsStateWithLifecycle()
    val resume by model.resume.collectAsStateWithLifecycle()
    // Unlike the other lists, following is nullable, which lets the empty hint below tell loading
    // apart from an empty list.
    val following by model.following.collectAsStateWithLifecycle()
    val rising by model.rising.collectAsStateWithLifecycle()
    val refreshing by model.refreshing.collectAsStateWithLifecycle()
    val chromeInset = LocalChromeInset.current
    // The accent is read once here and reused by the refresh indicator and the Queue button.
    val accent = spectrum.accent.value
    // The strip holds the latest episodes fresh enough to carry the NEW flag.
    val fresh = remember(latest) { latest.filter { Fmt.isNew(it.episode.publishedAt) } }
    // This one list state is passed to both the reveal state and the strip's LazyRow, so both
    // follow the same scroll position.
    val strip = rememberLazyListState()
    val stripReveal = rememberRevealState(strip, horizontal = true)
    // The box and its custom indicator must share this state instance; otherwise the indicator
    // would not follow the drag.
    val pull = rememberPullToRefreshState()

    SpectrumGround(Modifier.fillMaxSize()) {
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = { model.refresh() },
            modifier = Modifier.fillMaxSize(),
            state = pull,
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = pull,
                    isRefreshing = refreshing,
                    modifier = Modifier.align(Alignment.TopCenter).topInsets(),
                    containerColor = PrismColors.surfaceChrome,
                    color = accent,
                )
            },
        ) {
            // The bottom padding equals LocalChromeInset, so the last row can scroll up past that
            // inset instead of stopping under it.
            LazyColumn(Modifier.fillMaxSize().topInsets(), contentPadding = PaddingValues(bottom = chromeInset)) {
                // Fixed string keys let the LazyColumn keep each section's item state when other
                // sections appear or vanish around it.
                item(key = "header") {
                    Row(Modifier.fillMaxWidth().padding(start = 20.dp, top = 8.dp, end = 8.dp)) {
                        // The weighted spacer takes the free width, which pushes the settings icon
                        // to the end of the row.
                        Spacer(Modifier.weight(1f))
                        IconTapTarget(PrismIcon.Settings, "Settings", nav::settings)
                    }
                    StrokeTitle(
                        "Home", PrismType.screenTitle, spectrum.accent2.value,
                        Modifier.padding(horizontal = 20.dp).staggeredEntrance(0),
                    )
                    Spacer(Modifier.height(26.dp))
                }

                // When resume is null, no "resume" item is emitted and the header is followed
                // directly by the next section.
                resume?.let { r ->
                    item(key = "resume") {
                        SectionLabel("Continue listening", Modifier.padding(horizontal = 20.dp))
                        Spacer(Modifier.height(10.dp))
                        // The remember keys rebuild the open and play handlers only when nav, the
                        // player or the resumed episode changes.
                        NeutralCard(
                            r, Modifier.padding(horizontal = 20.dp),
                            remember(nav, r) { NeutralHomeNav(nav, r) },
                            remember(player, r) { NeutralHomePlay(player, r) },
                        )
                        Spacer(Modifier.height(26.dp))
                    }
                }

                // If latest holds five episodes and none passes Fmt.isNew, fresh is empty and the
                // strip is dropped, while the Latest rows still list all five.
                if (fresh.isNotEmpty()) item(key = "new") {
                    SectionLabel("New", Modifier.padding(horizontal = 20.dp), plural(fresh.size, "episode"))
                    // The item content is remembered against fresh, the reveal state and nav, so
                    // it is rebuilt only when one of them changes.
                    val content = remember(fresh, stripReveal, nav) { NewStripItem(fresh, stripReveal, nav) }
                    // The strip sits at a slight tilt; the vertical padding keeps the tilted
                    // corners inside it.
                    LazyRow(
                        Modifier.fillMaxWidth().graphicsLayer { rotationZ = PrismGeometry.stripRotationDegrees },
                        state = strip,
                        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Keys come from the episode id, so when fresh is reordered each card's
                        // position follows its episode rather than its index.
                        items(
                            fresh.size,
                            key = NewStripItemKey({ _, e -> (e as EpisodeWithShow).episode.id }, fresh),
                            contentType = NewStripItemType(fresh),
                        ) { content(this, it) }
                    }
                    Spacer(Modifier.height(14.dp))
                }

                item(key = "up-next") {
                    // The count covers the whole queue, while at most three rows follow: with
                    // seven queued the label counts seven and shows three.
                    SectionLabel("Up Next", Modifier.padding(horizontal = 20.dp), plural(upNext.size, "episode"))
                    Spacer(Modifier.height(6.dp))
                    // A peek at the first three; the Queue tab holds the rest.
                    upNext.take(3).forEach { e ->
                        EpisodeListRow(e.episode, e.show, { nav.episode(e.episode.id) }, showCover = true)
                    }
                    // With nothing queued, offer the newest episode not yet played.
                    val first = latest.firstOrNull()
                    // The button appears only when the queue is empty and latest has at least one
                    // entry; once upNext emits a non-empty list, the next composition drops it.
                    if (upNext.isEmpty() && first != null) {
                        Spacer(Modifier.height(6.dp))
                        // The tap hands only the episode id to the model; the flows deliver the
                        // updated queue afterwards.
                        TintButton(
                            "Queue ${first.episode.title}", accent, { model.enqueue(first.episode.id) },
                            Modifier.padding(horizontal = 20.dp).fillMaxWidth(),
                            icon = PrismIcon.PlaylistAdd, height = 48.dp,
                        )
                    }
                    Spacer(Modifier.height(26.dp))
                }

                if (rising.isNotEmpty()) item(key = "rising") {
                    SectionLabel("Rising shows", Modifier.padding(horizontal = 20.dp), "Not followed yet")
                    Spacer(Modifier.height(6.dp))
                    rising.forEach { r ->
                        ResultRow(r, false, Modifier, { nav.show(r.feedUrl.trim()) })
                    }
                    Spacer(Modifier.height(26.dp))
                }

                // Null while loading, so the hint never flashes before the first emission.
                if (following?.isEmpty() == true) item(key = "nothing") {
                    // The hint replaces only the Latest label; the latest rows below are added
                    // outside this if/else, so they follow whichever branch ran.
                    EmptyHint(
                        "Nothing followed yet",
                        "Find shows in Discover; their new episodes land here.",
                        Modifier.padding(horizontal = 20.dp),
                    )
                } else if (latest.isNotEmpty()) item(key = "latest-label") {
                    SectionLabel("Latest", Modifier.padding(horizontal = 20.dp), "From shows you follow")
                    Spacer(Modifier.height(5.dp))
                }
                val content = NeutralHomeItem(latest, nav, player)
                // The "l:" prefix keeps these keys apart from the fixed section keys such as "new"
                // or "up-next", since every key in one LazyColumn must be unique.
                items(
                    latest.size,
                    key = NeutralHomeItemKey({ _, e -> "l:" + (e as EpisodeWithShow).episode.id }, latest),
                    contentType = NeutralHomeItemType(latest),
                ) { content(this, it) }
            }
        }
    }
}

/**
 * An episode card on a quiet neutral tint: cover, numeral and show, title, age and length, the
 * listening progress when started, and a play button. Tapping the card opens the episode.
 */
@Composable
internal fun NeutralCard(
    show: EpisodeWithShow,
    modifier: Modifier,
    onOpen: () -> Unit,
    onPlay: () -> Unit,
) {
    val episode = show.episode
    val palette = show.show.palette
    // The show's palette accent tints the numeral, the progress bar and the play button, so each
    // card takes its show's colour.
    val accent = Color(palette.accent)
    val shape = RoundedCornerShape(PrismGeometry.radiusPanel)
    // Modifiers apply outside-in, so the padding comes last and insets the content 12dp inside the
    // tinted background and border.
    Row(
        modifier
            .fillMaxWidth()
            .bouncyClickable(episode.title, pressedScale = 0.98f, shape = shape, onClick = onOpen)
            .background(PrismColors.white.copy(alpha = 0.05f), shape)
            .border(1.dp, PrismColors.hairlineFaint, shape)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The episode's own art is used when present, with the show's art as the fallback when it
        // is null.
        Cover(episode.artUrl ?: show.show.artUrl, show.show.title, palette, Modifier.size(56.dp), radius = 8.dp)
        Spacer(Modifier.width(14.dp))
        // The weighted column takes all the width between the fixed 56dp cover and the play
        // button, so long titles wrap rather than push the button off.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StrokeNumeral(Fmt.numeral(episode), PrismType.display(18.sp), accent, strokeWidth = 1.dp)
                Spacer(Modifier.width(6.dp))
                PrismText(
                    show.show.title, PrismType.label(11.5.sp, FontWeight.W500, 0.04f),
                    Modifier.weight(1f), PrismColors.text50,
                )
            }
            // Two lines at most keep a long title from stretching the card's height.
            PrismText(episode.title, PrismType.rowTitle, maxLines = 2)
            Spacer(Modifier.height(4.dp))
            PrismText(
                "${Fmt.age(episode.publishedAt)} · ${Fmt.duration(episode.durationSec)}",
                PrismType.label(11.sp, FontWeight.W500, 0.08f), color = PrismColors.text42,
            )
            // Only a started, unfinished episode shows how far in it is.
            if (episode.positionSec > 0 && !episode.played) {
                Spacer(Modifier.height(6.dp))
                ThinProgress({ episode.progress }, accent)
            }
        }
        Spacer(Modifier.width(12.dp))
        PlayButton(false, accent, onPlay)
    }
}

/**
 * A card in the new-episodes strip: the episode's art with its numeral on a pill, then the show
 * and the title. The first card carries the NEW label; every other card sits lower, so the strip
 * reads as two staggered lines.
 */
@Composable
internal fun NewCard(
    show: EpisodeWithShow,
    isFirst: Boolean,
    isLeftCol: Boolean,
    modifier: Modifier,
    onOpen: () -> Unit,
) {
    val episode = show.episode
    // The show's palette supplies the placeholder colours for the cover and the accent2 tint of
    // the NEW pill.
    val palette = show.show.palette
    val shape = RoundedCornerShape(PrismGeometry.radiusCardLarge)
    Column(
        modifier
            .offset(y = if (isLeftCol) 14.dp else 0.dp)
            .width(148.dp)
            .bouncyClickable(episode.title, pressedScale = 0.97f, shape = shape, onClick = onOpen),
    ) {
        Box {
            Cover(episode.artUrl ?: show.show.artUrl, show.show.title, palette, Modifier.size(148.dp), radius = 12.dp)
            // The pill is drawn inside the cover's Box, aligned to its top-start corner, so it
            // overlays the art instead of taking space in the column.
            if (isFirst) LabelPill("New", Modifier.align(Alignment.TopStart).padding(start = 17.dp, top = 8.dp), Color(palette.accent2))
        }
        Spacer(Modifier.height(8.dp))
        PrismText(
            "${show.show.title} · ${Fmt.numeral(episode)}", PrismType.label(11.sp, FontWeight.W500, 0.04f),
            color = PrismColors.text50,
        )
        PrismText(episode.title, PrismType.body(14.sp, FontWeight.W700), maxLines = 2)
    }
}
