/*
 * Shows a transcript search screen with a query field, a one-line status and a lazy list of
 * matching episodes, with HitRow drawing each matching line. The screen collects the view model's
 * state with lifecycle awareness, and every keystroke goes back to the view model through
 * TranscriptQueryAction, so the field always shows the stored query. The results in that state
 * decide the status text, the empty hint and one list item per episode, built by
 * TranscriptHitsItem. HitRow lays out a timestamp column, an optional AI tag, and the hit's text
 * with the first case-insensitive match of the trimmed query drawn bold in the accent color.
 */
package com.cyrora.prism.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.components.AiTag
import com.cyrora.prism.ui.components.EmptyHint
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.topInsets

@Composable
fun TranscriptSearchScreen(nav: PrismNav, vm: TranscriptSearchViewModel = hiltViewModel()) {
    val spectrum = LocalSpectrum.current
    val player = LocalPlayer.current
    // The State holder itself is passed to TranscriptHitsItem below, while `state` is only this
    // composition's snapshot of it.
    val stateHolder = vm.state.collectAsStateWithLifecycle()
    val state = stateHolder.value
    // Kept as a State and not read here; it is handed on to the per-episode item builder.
    val nowPlaying = player.nowPlaying.collectAsStateWithLifecycle()
    val chromeInset = LocalChromeInset.current
    val accent = spectrum.accent.value

    // Remembered so the same requester survives recomposition. It is attached to the field through
    // `focusRequester`, and the effect that calls it runs after that first composition.
    val focus = remember { FocusRequester() }
    // Named `keyboard`, but it is the focus manager; the Search key clears focus through it.
    val keyboard = LocalFocusManager.current
    // Each result: the episode head, then a row per matching line that plays from there.
    val hits = TranscriptHitsItem(state.results, nav, keyboard, nowPlaying, player, stateHolder)
    // Opening the screen puts the caret in the field.
    LaunchedEffect(Unit) { focus.requestFocus() }

    SpectrumGround(Modifier.fillMaxSize()) {
        // The bottom padding equal to the chrome inset lets the last result scroll clear of
        // whatever occupies that inset.
        LazyColumn(Modifier.fillMaxSize().topInsets(), contentPadding = PaddingValues(bottom = chromeInset)) {
            // The whole header is one lazy item, so it scrolls away together with the results.
            item {
                Column(Modifier.padding(horizontal = 20.dp)) {
                    Spacer(Modifier.height(8.dp))
                    // Keyed on `nav` so the same back action object is reused until the navigator
                    // changes.
                    IconTapTarget(PrismIcon.ArrowBack, "Back", remember(nav) { BackNavAction(nav) })

                    Spacer(Modifier.height(20.dp))
                    StrokeTitle("Search transcripts", PrismType.display(34.sp, 0.95f),
                        strokeColor = spectrum.accent2.value, modifier = Modifier.staggeredEntrance(0))
                    Spacer(Modifier.height(16.dp))

                    val field = RoundedCornerShape(14.dp)
                    Row(
                        Modifier.fillMaxWidth().height(52.dp)
                            .background(PrismColors.white.copy(alpha = 0.06f), field)
                            .border(1.dp, PrismColors.hairline, field).padding(horizontal = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        PrismIconImage(PrismIcon.Search, null, size = 20.dp, tint = PrismColors.text50)
                        Spacer(Modifier.width(10.dp))
                        Box(Modifier.weight(1f)) {
                            // The placeholder and the field share the Box, so the hint sits under
                            // the caret only while the query is empty.
                            if (state.query.isEmpty()) {
                                PrismText("A word, a name, a phrase", PrismType.body(15.sp),
                                    color = PrismColors.text42)
                            }
                            BasicTextField(
                                value = state.query,
                                onValueChange = remember(vm) { TranscriptQueryAction(vm) },
                                singleLine = true, textStyle = PrismType.body(15.sp).copy(color = PrismColors.text),
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                                keyboardActions = KeyboardActions(onSearch = { keyboard.clearFocus() }),
                                cursorBrush = SolidColor(accent),
                                modifier = Modifier.fillMaxWidth().focusRequester(focus),
                            )
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    PrismText(
                        when {
                            state.searching -> "Searching…"
                            state.searched ->
                                "${state.results.sumOf { it.hits.size }} moments in ${state.results.size} episodes"
                            else -> "Searches the ${state.covered} transcript${if (state.covered == 1) "" else "s"} on this phone"
                        },
                        PrismType.label(11.sp, FontWeight.W500, 0.08f), color = PrismColors.text50, maxLines = 1,
                    )
                    Spacer(Modifier.height(14.dp))

                    // Shown only once a search has finished with nothing found, not before the
                    // first search.
                    if (state.searched && state.results.isEmpty()) {
                        EmptyHint(
                            "No matches",
                            "Only episodes whose transcript has been opened or generated are searched.",
                        )
                    }
                }
            }
            // Each item is keyed by its episode id, so a row keeps its identity when results
            // reorder. LazyColumn needs unique keys, so no episode may appear twice in the
            // results.
            items(
                count = state.results.size,
                key = ItemKeyAt({ (it as EpisodeHits).episode.episode.id }, state.results),
                contentType = ItemContentTypeAt(DefaultItemKey, state.results),
            ) { i -> hits(this, i) }
        }
    }
}

/**
 * Draws one tappable hit as a fixed-width timestamp column beside up to three lines of its text.
 * It highlights where the query occurs and leaves the tap handling to `onClick`.
 */
@Composable
internal fun HitRow(
    hit: TranscriptRepository.Hit,
    query: String,
    accent: Color,
    onClick: () -> Unit,
) {
    val card = RoundedCornerShape(10.dp)
    Row(
        Modifier.fillMaxWidth().padding(vertical = 3.dp)
            .bouncyClickable("Play from ${Fmt.clock(hit.startMs)}", pressedScale = 0.98f, shape = card, onClick = onClick)
            .background(PrismColors.white.copy(alpha = 0.04f), card)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The timestamp is the anchor — seeking is what tapping the row does.
        Column(Modifier.width(56.dp)) {
            PrismText(Fmt.clock(hit.startMs), PrismType.label(12.sp, tracking = 0.04f), color = accent)
            // The tag appears only for hits flagged `ai`.
            if (hit.ai) {
                Spacer(Modifier.height(4.dp))
                AiTag()
            }
        }
        // The surrounding speech, with the match inked in the accent color.
        val line = remember(hit.text, query) {
            // Only the first match is found. For text "We met in Lisbon" and query " lisbon ", the
            // trimmed query gives start 10, and characters 10 to 16 are styled. They keep the
            // text's own casing, "Lisbon". A blank query gives start 0 and an empty styled span,
            // so the text shows plain.
            val start = hit.text.indexOf(query.trim(), ignoreCase = true)
            buildAnnotatedString {
                // When the trimmed query does not occur in this text, the whole line is appended
                // unstyled.
                if (start < 0) append(hit.text) else {
                    append(hit.text.substring(0, start))
                    withStyle(SpanStyle(color = accent, fontWeight = FontWeight.W700)) {
                        append(hit.text.substring(start, start + query.trim().length))
                    }
                    append(hit.text.substring(start + query.trim().length))
                }
            }
        }
        // The text takes all the width left after the 56 dp timestamp column and is cut off after
        // three lines.
        Text(
            line, Modifier.weight(1f),
            color = PrismColors.text78, maxLines = 3, style = PrismType.body(14.sp, FontWeight.W500),
        )
    }
}
