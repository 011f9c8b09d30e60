/*
 * Builds the Discover tab as a single lazy column inside a pull-to-refresh box. A header holds
 * either the search field or the feed-URL form. Below it come the search results when a query or
 * genre is set, and otherwise the chart strips and a genre grid with two tiles to a row. All data
 * comes from DiscoverViewModel's flows. Tapping a card or row sets it as opening, asks the model
 * to prepare it and navigates to its show page. The private and internal composables further down
 * draw the field, strips, cards, rows, tiles and their loading skeletons.
 */
package com.cyrora.prism.ui.discover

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.source.DirectoryResult
import com.cyrora.prism.data.source.ITunesDirectorySearch
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.LoadingDots
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.SkeletonText
import com.cyrora.prism.designsystem.component.StrokeNumeral
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.rememberRevealState
import com.cyrora.prism.designsystem.component.shimmer
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.palette.PaletteExtractor
import com.cyrora.prism.ui.components.AccentButton
import com.cyrora.prism.ui.components.Cover
import com.cyrora.prism.ui.components.EmptyHint
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.SectionLabel
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.plural
import com.cyrora.prism.ui.components.topInsets

/**
 * The Discover tab: directory search, charts ("For you", "Rising this week", "Everyone's
 * playing"), genre browse and adding a feed by its URL. A result opens its show page, where it can
 * be followed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiscoverScreen(nav: PrismNav, model: DiscoverViewModel = hiltViewModel()) {
    val spectrum = LocalSpectrum.current
    val search by model.search.collectAsStateWithLifecycle()
    val rising by model.rising.collectAsStateWithLifecycle()
    val playing by model.playing.collectAsStateWithLifecycle()
    val forYou by model.forYou.collectAsStateWithLifecycle()
    val chartsLoading by model.chartsLoading.collectAsStateWithLifecycle()
    val refreshing by model.refreshing.collectAsStateWithLifecycle()
    val chromeInset = LocalChromeInset.current
    // The accent is read once and shared by the refresh indicator and the Add feed button.
    val accent = spectrum.accent.value
    val listState = rememberLazyListState()
    // A vertical reveal tied to the column's scroll; result rows and genre rows receive it, while
    // each strip builds its own horizontal one.
    val revealer = rememberRevealState(listState, horizontal = false)
    // Kept as a MutableState object rather than a delegated var so that it can be handed to
    // ResetScrollEffect and launchAddUrl.
    val addingUrl = remember { mutableStateOf(false) }
    // The feed URL of the result being opened, marked on its row.
    val opening = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val pull = rememberPullToRefreshState()
    // The lambda takes the nav and model as arguments instead of capturing them, so one remembered
    // instance can serve every strip and row. It sets opening before calling prepareOpen, so the
    // tapped item shows its loading dots.
    val open = remember(opening) {
        { n: PrismNav, vm: DiscoverViewModel, r: DirectoryResult ->
            opening.value = r.feedUrl
            n.show(vm.prepareOpen(r))
        }
    }
    // A typed query or a picked genre swaps the charts for results.
    val searching = search.query.isNotBlank() || search.genre != null
    // Browse tiles show art from charted shows of their genre.
    val examples = remember(forYou, rising, playing) {
        (forYou.items + rising + playing).filter { it.genre != null && it.artUrl != null }.groupBy { it.genre!! }
    }

    ResetScrollEffect(nav, model, listState, addingUrl)
    // A genre is picked at the foot of the list; its results start at the top.
    LaunchedEffect(search.genre) { if (search.genre != null) listState.animateScrollToItem(0) }

    SpectrumGround(Modifier.fillMaxSize()) {
        // The indicator gets topInsets so it hangs below the status-bar area, using the chrome
        // surface colour and the accent.
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = refreshAction(model),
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
            // One column holds the header, results and charts, so they scroll together; the bottom
            // padding of chromeInset leaves room below the last item.
            LazyColumn(
                Modifier.fillMaxSize().topInsets(),
                state = listState,
                contentPadding = PaddingValues(bottom = chromeInset),
            ) {
                // Fixed keys such as "header", "rising" and "browse" let the list keep each
                // section's place while other sections appear or disappear.
                item(key = "header") {
                    Column(Modifier.padding(horizontal = 20.dp)) {
                        Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                            Spacer(Modifier.weight(1f))
                            // One button switches between the URL form and the search field; its
                            // icon and label show which action a tap will take.
                            IconTapTarget(
                                if (addingUrl.value) PrismIcon.Close else PrismIcon.Link,
                                if (addingUrl.value) "Close" else "Add by URL",
                                { addingUrl.value = !addingUrl.value },
                            )
                        }
                        StrokeTitle("Discover", PrismType.screenTitle, spectrum.accent2.value, Modifier.staggeredEntrance(0))
                        Spacer(Modifier.height(16.dp))
                        if (addingUrl.value) {
                            // Remembered inside the if branch, so closing the URL form discards
                            // the text and reopening it starts empty; each edit is trimmed, so a
                            // typed trailing space disappears at once.
                            var url by remember { mutableStateOf("") }
                            // The keyboard's Go action and the Add feed button run the same check,
                            // so a blank URL is never submitted.
                            SearchField(url, { url = it.trim() }, "Feed URL", PrismIcon.Link, KeyboardType.Uri, ImeAction.Go) {
                                if (url.isNotBlank()) scope.launchAddUrl(model, url, nav, addingUrl)
                            }
                            Spacer(Modifier.height(10.dp))
                            AccentButton(
                                "Add feed", accent,
                                { if (url.isNotBlank()) scope.launchAddUrl(model, url, nav, addingUrl) },
                                Modifier.fillMaxWidth(), height = 48.dp, style = PrismType.label(12.5.sp, tracking = 0.14f),
                            )
                        } else {
                            // onClear is passed only while searching, so the clear button appears
                            // only then and a spacer fills its place otherwise.
                            SearchField(
                                search.query, queryAction(model), "Shows, people, topics", PrismIcon.Search,
                                KeyboardType.Text, ImeAction.Search,
                                onClear = if (searching) clearAction(model) else null,
                            )
                        }
                        Spacer(Modifier.height(26.dp))
                    }
                }

                if (searching) {
                    item(key = "results-label") {
                        // Shows the picked genre's name, or "Results" for a typed query, with
                        // either "Searching…" or the count of shows.
                        SectionLabel(
                            search.genre ?: "Results", Modifier.padding(horizontal = 20.dp),
                            if (search.loading) "Searching…" else plural(search.results.size, "show"),
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                    val results = search.results
                    when {
                        // The branches are tried in order. Six placeholder rows appear only while
                        // a search loads with no results. Otherwise an error replaces any results.
                        // The "No shows found" hint waits until loading has finished. Existing
                        // results stay listed while a newer search is still loading.
                        search.loading && results.isEmpty() -> items(6, itemContent = DiscoverScreenSingletons.resultPlaceholder)
                        search.error != null -> item(key = "error") {
                            EmptyHint("Search failed", search.error.orEmpty(), Modifier.padding(horizontal = 20.dp))
                        }
                        results.isEmpty() && !search.loading -> item(key = "none") {
                            EmptyHint(
                                "No shows found",
                                "Try other words, or add the show by its feed URL.",
                                Modifier.padding(horizontal = 20.dp),
                            )
                        }
                        else -> items(
                            results.size,
                            key = indexedKey(results) { _, r -> "r:" + r.feedUrl },
                            contentType = indexedContentType(results),
                            itemContent = resultItemContent(results, revealer, nav, model, opening, open),
                        )
                    }
                } else {
                    // "For you" has no skeleton and is left out while empty; its subtitle joins at
                    // most two genres with " · ", and ifEmpty turns an empty string into no
                    // subtitle.
                    if (forYou.items.isNotEmpty()) item(key = "for-you") {
                        SectionLabel("For you", Modifier.padding(horizontal = 20.dp), forYou.genres.take(2).joinToString(" · ").ifEmpty { null })
                        Spacer(Modifier.height(14.dp))
                        Strip(forYou.items, false, opening.value) { open(nav, model, it) }
                        Spacer(Modifier.height(30.dp))
                    }
                    // A skeleton shows only while the charts load and this chart has nothing yet.
                    // Older items stay visible during a reload, and a chart that loads empty is
                    // left out. The placeholder and the real section share the key "rising".
                    if (chartsLoading && rising.isEmpty()) {
                        item(key = "rising", content = DiscoverScreenSingletons.risingPlaceholder)
                    } else if (rising.isNotEmpty()) item(key = "rising") {
                        SectionLabel("Rising this week", Modifier.padding(horizontal = 20.dp))
                        Spacer(Modifier.height(14.dp))
                        Strip(rising, false, opening.value) { open(nav, model, it) }
                        Spacer(Modifier.height(30.dp))
                    }
                    // Works the same way as Rising, under the key "playing".
                    if (chartsLoading && playing.isEmpty()) {
                        item(key = "playing", content = DiscoverScreenSingletons.playingPlaceholder)
                    } else if (playing.isNotEmpty()) item(key = "playing") {
                        SectionLabel("Everyone's playing", Modifier.padding(horizontal = 20.dp), "Top episodes")
                        Spacer(Modifier.height(14.dp))
                        // Only this strip is ranked, so its cards are numbered from 1.
                        Strip(playing, true, opening.value) { open(nav, model, it) }
                        Spacer(Modifier.height(30.dp))
                    }
                    // The genre section is always present, whether or not the charts loaded.
                    item(key = "browse", content = DiscoverScreenSingletons.browseHeader)
                    // Two genre tiles to a row.
                    val rows = ITunesDirectorySearch.BROWSE_GENRES.chunked(2)
                    // chunked(2) pairs the genres in order; with an odd number of genres the last
                    // row holds one tile.
                    val content = DiscoverRowContent(rows, revealer, examples, model)
                    // Each row is keyed by "g:" plus the first component of its first entry, so
                    // that value must differ between rows.
                    items(
                        rows.size,
                        key = indexedKey(rows) { _, row -> "g:" + row.first().first },
                        contentType = indexedContentType(rows),
                    ) { content(this, it) }
                }
            }
        }
    }
}

/** The rounded search / URL field with its leading icon and, when [onClear] is set, a clear button. */
@Composable
private fun SearchField(
    value: String,
    onChange: (String) -> Unit,
    hint: String,
    icon: PrismIcon,
    type: KeyboardType,
    ime: ImeAction,
    onClear: (() -> Unit)? = null,
    onGo: () -> Unit = {},
) {
    val focus = LocalFocusManager.current
    val field = RoundedCornerShape(14.dp)
    // The 6 % white fill and the hairline border share the same 14 dp shape. Only the start gets
    // padding, because the trailing clear button or spacer provides the end gap.
    Row(
        Modifier.fillMaxWidth().height(52.dp)
            .background(PrismColors.white.copy(alpha = 0.06f), field)
            .border(1.dp, PrismColors.hairline, field).padding(start = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrismIconImage(icon, null, size = 20.dp, tint = PrismColors.text50)
        Spacer(Modifier.width(10.dp))
        Box(Modifier.weight(1f)) {
            // The hint sits under the field in the same Box and shows only while it is empty.
            if (value.isEmpty()) PrismText(hint, PrismType.body(15.sp), color = PrismColors.text42)
            // The field is drawn after the hint in the same Box, so typed text lies over the spot
            // where the hint stood.
            BasicTextField(
                value = value,
                onValueChange = onChange,
                singleLine = true,
                textStyle = PrismType.body(15.sp).copy(color = PrismColors.text),
                keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = type, imeAction = ime),
                keyboardActions = KeyboardActions(onAny = { focus.clearFocus(); onGo() }),
                cursorBrush = SolidColor(PrismColors.text),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Without a clear button, a 14 dp spacer matches the start padding.
        if (onClear != null) IconTapTarget(PrismIcon.Close, "Clear", onClear, tint = PrismColors.text50, iconSize = 20.dp)
        else Spacer(Modifier.width(14.dp))
    }
}

/** A horizontal strip of chart cards; [ranked] numbers them. */
@Composable
private fun Strip(items: List<DirectoryResult>, ranked: Boolean, opening: String?, onOpen: (DirectoryResult) -> Unit) {
    // Each strip keeps its own scroll state, so scrolling one strip leaves the others where they
    // were.
    val state = rememberLazyListState()
    val stripReveal = rememberRevealState(state, horizontal = true)
    // A card's rank is its index plus one only when the strip is ranked, and a card shows loading
    // dots when its feed URL equals opening.
    val content = StripCardItem(
        items,
        { i, r, m -> StripCard(r, if (ranked) i + 1 else null, opening == r.feedUrl, m) { onOpen(r) } },
        stripReveal,
    )
    LazyRow(
        state = state,
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Episode charts can list one show twice, so the position is part of the key.
        items(
            items.size,
            key = StripItemKey({ i, r -> "$i:" + (r as DirectoryResult).feedUrl }, items),
            contentType = StripItemType(items),
        ) { content(this, it) }
    }
}

/** A chart card: cover, an optional rank numeral, then the episode (when charted) or show. */
@Composable
private fun StripCard(result: DirectoryResult, rank: Int?, opening: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Remembered per title, so the palette is computed again only when the title changes.
    val palette = remember(result.title) { PaletteExtractor.fromTitle(result.title) }
    val shape = RoundedCornerShape(PrismGeometry.radiusCardLarge)
    // The fixed 132 dp width matches the cover and the skeleton blocks, so cards and placeholders
    // line up.
    Column(modifier.width(132.dp).bouncyClickable(result.title, pressedScale = 0.97f, shape = shape, onClick = onClick)) {
        Box {
            Cover(result.artUrl, result.title, palette, Modifier.size(132.dp), radius = 12.dp)
            if (rank != null) {
                StrokeNumeral(
                    "$rank", PrismType.display(40.sp), Color(palette.accent),
                    Modifier.align(Alignment.BottomStart).padding(start = 8.dp, bottom = 4.dp),
                )
            }
            // The dots sit centred over the cover while this card's show is being opened.
            if (opening) LoadingDots(Color(palette.accent), Modifier.align(Alignment.Center), size = 24.dp)
        }
        Spacer(Modifier.height(8.dp))
        // An episode result puts the episode title first and the show title second; a show result
        // puts its title first and its author second.
        PrismText(result.episodeTitle ?: result.title, PrismType.body(14.sp, FontWeight.W700), maxLines = 2)
        PrismText(
            if (result.episodeTitle != null) result.title else result.author,
            PrismType.label(11.sp, FontWeight.W500, 0.04f), color = PrismColors.text50,
        )
    }
}

/** Loading stand-in for a strip: three card-shaped blocks, numbered when [showRank]. */
@Composable
internal fun StripSkeleton(showRank: Boolean) {
    Row(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Always three blocks, numbered 1 to 3 when showRank, drawn in a plain Row because the
        // placeholders do not scroll.
        repeat(3) { i ->
            Column(Modifier.width(132.dp)) {
                Box(Modifier.size(132.dp).shimmer(RoundedCornerShape(12.dp))) {
                    if (showRank) {
                        StrokeNumeral(
                            "${i + 1}", PrismType.display(40.sp), PrismColors.text42,
                            Modifier.align(Alignment.BottomStart).padding(start = 8.dp, bottom = 4.dp),
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                SkeletonText("Episode title", PrismType.body(14.sp, FontWeight.W700))
                SkeletonText("Show name", PrismType.label(11.sp, FontWeight.W500, 0.04f))
            }
        }
    }
}

/**
 * One directory result: cover, title, author and genre · episode count. [opening] shows the
 * loading dots while the result's show page is being prepared.
 */
@Composable
internal fun ResultRow(result: DirectoryResult, opening: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val palette = remember(result.title) { PaletteExtractor.fromTitle(result.title) }
    Row(
        modifier.fillMaxWidth().height(72.dp)
            .bouncyClickable(result.title, pressedScale = 0.98f, onClick = onClick)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Cover(result.artUrl, result.title, palette, Modifier.size(52.dp), radius = 8.dp)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            PrismText(result.title, PrismType.rowTitle)
            PrismText(result.author, PrismType.body(12.sp, FontWeight.W500), color = PrismColors.text62)
            // Genre and episode count are joined with " · ", skipping whichever is null. For
            // example, genre "Comedy" with 120 episodes gives "Comedy · 120 episodes", and with
            // neither value the line is omitted.
            val meta = listOfNotNull(result.genre, result.episodeCount?.let { "$it episodes" }).joinToString(" · ")
            if (meta.isNotEmpty()) PrismText(meta, PrismType.meta, color = PrismColors.text42, uppercase = true)
        }
        Spacer(Modifier.width(10.dp))
        // The chevron is swapped for loading dots in the palette's accent while this row's show is
        // being opened.
        if (opening) LoadingDots(Color(palette.accent), size = 20.dp)
        else PrismIconImage(PrismIcon.ChevronRight, null, tint = PrismColors.text42, size = 20.dp)
    }
}

/** Loading stand-in for a [ResultRow]. */
@Composable
internal fun ResultRowSkeleton() {
    // Uses the same 72 dp height, padding and 52 dp cover as ResultRow, so results replace
    // placeholders without the layout shifting.
    Row(
        Modifier.fillMaxWidth().height(72.dp).padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(52.dp).shimmer(RoundedCornerShape(8.dp)))
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            SkeletonText("A podcast title", PrismType.rowTitle)
            SkeletonText("Its author", PrismType.body(12.sp, FontWeight.W500))
        }
    }
}

/** A genre tile: the genre's name over art from one of its charted shows, when there is one. */
@Composable
internal fun BrowseTile(name: String, artwork: DirectoryResult?, modifier: Modifier, onClick: () -> Unit) {
    // The palette is keyed by the genre name, so each genre keeps a fixed deep background and
    // accent border.
    val palette = remember(name) { PaletteExtractor.fromTitle(name) }
    val shape = RoundedCornerShape(PrismGeometry.radiusPanel)
    Row(
        modifier.height(64.dp)
            .bouncyClickable(name, pressedScale = 0.97f, shape = shape, onClick = onClick)
            .background(Color(palette.deep), shape)
            .border(1.dp, Color(palette.accent).copy(alpha = 0.35f), shape)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrismText(name, PrismType.body(14.sp, FontWeight.W800), Modifier.weight(1f), maxLines = 2)
        // Without charted art, the name takes up the whole tile.
        if (artwork != null) {
            Spacer(Modifier.width(8.dp))
            Cover(artwork.artUrl, artwork.title, palette, Modifier.size(40.dp), radius = 6.dp)
        }
    }
}
