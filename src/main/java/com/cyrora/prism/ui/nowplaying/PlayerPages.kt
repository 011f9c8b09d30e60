/*
 * Renders the chapters and notes pages of the Now Playing screen from flows on the player in
 * LocalPlayer, and draws nothing while no episode is loaded. ChaptersPage compares the playback
 * position with each chapter start to highlight the chapter now playing, and seeks there on tap.
 * NotesPage turns the show notes HTML into styled text whose timestamps start playback at that
 * time, and puts an AI summary card above it. Both pages wrap their content in PageWithBar and
 * head it with PageHeading, and both leave empty room at the bottom of their scrolling content.
 */
package com.cyrora.prism.ui.nowplaying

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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.withTimestamps
import com.cyrora.prism.ui.components.AiSummaryCard
import com.cyrora.prism.ui.components.WithAiTag
import com.cyrora.prism.ui.components.rememberAiSummary

/**
 * The chapters and notes pages of the Now Playing screen.
 */

@Composable
private fun PageHeading(label: String, title: String, ai: Boolean = false) {
    val spectrum = LocalSpectrum.current
    Column(Modifier.padding(horizontal = 20.dp)) {
        // The label is wrapped in WithAiTag, which gets the ai flag and the accent colour, so the
        // same heading serves both AI-made and ordinary content.
        WithAiTag(ai = ai, color = spectrum.accent.value) {
            PrismText(label, PrismType.label(12.sp, tracking = 0.2f), color = spectrum.accent.value, uppercase = true)
        }
        Spacer(Modifier.height(6.dp))
        PrismText(title, PrismType.title(18.sp))
        Spacer(Modifier.height(14.dp))
    }
}

@Composable
private fun PageWithBar(content: @Composable () -> Unit) {
    // Only makes the content fill the page; both pages lay out their content inside this full-size
    // Box.
    Box(Modifier.fillMaxSize()) { content() }
}

@Composable
fun ChaptersPage() {
    val player = LocalPlayer.current
    val spectrum = LocalSpectrum.current
    val nowPlaying by player.nowPlaying.collectAsStateWithLifecycle()
    val playback by player.state.collectAsStateWithLifecycle()
    val chapterList by player.chapters.collectAsStateWithLifecycle()
    // An early return from a composable emits nothing, so the page stays blank until nowPlaying is
    // non-null.
    val episode = nowPlaying?.episode ?: return
    // Long division truncates toward zero, so 90,999 ms becomes second 90 before it is compared
    // with the whole-second chapter starts.
    val posSec = (playback.positionMs / 1000L).toInt()
    // The index is that of the last chapter starting at or before the position: with starts 0, 60
    // and 300 and posSec 90 it is 1. Before the first start it is -1, which highlights no row and
    // dims none.
    val current = chapterList.indexOfLast { it.startSec <= posSec }

    PageWithBar {
        Column(Modifier.fillMaxSize()) {
            // The kind of chapters is read from the first entry only. ai is tested before auto, so
            // a list flagged both ways is labelled as AI chapters.
            val ai = chapterList.firstOrNull()?.ai == true
            val auto = chapterList.firstOrNull()?.auto == true
            val sub = if (ai) "AI chapters · " + chapterList.size
            else if (auto) "Auto chapters · " + chapterList.size
            else "Chapters · " + chapterList.size
            PageHeading(sub, Fmt.numeral(episode) + " · " + episode.title, ai = ai)
            if (chapterList.isEmpty()) {
                PrismText(
                    "This episode has no chapters.", PrismType.body(14.sp, FontWeight.W500),
                    color = PrismColors.text62, modifier = Modifier.padding(horizontal = 20.dp),
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 180.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The key joins the index with the start second, so two chapters with the same
                    // start still get distinct keys.
                    itemsIndexed(chapterList, key = { i, c -> "$i:${c.startSec}" }) { i, ch ->
                        val isCurrent = i == current
                        val b = RoundedCornerShape(10.dp)
                        Row(
                            Modifier.fillMaxWidth().height(52.dp)
                                .bouncyClickable(ch.title, pressedScale = 0.98f, shape = b) { player.seekTo(ch.startSec * 1000L) }
                                .background(
                                    if (isCurrent) spectrum.accent.value.copy(alpha = 0.16f)
                                    else PrismColors.white.copy(alpha = 0.045f), b,
                                )
                                .border(1.dp, if (isCurrent) spectrum.accent.value.copy(alpha = 0.5f) else PrismColors.hairlineFaint, b)
                                .padding(horizontal = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (isCurrent) {
                                // The thin accent bar and its spacer appear only on the current
                                // row, which shifts that row's text 13dp to the right.
                                Box(Modifier.size(width = 3.dp, height = 22.dp).background(spectrum.accent.value, RoundedCornerShape(2.dp)))
                                Spacer(Modifier.width(10.dp))
                            }
                            PrismText(
                                Fmt.clock(ch.startSec * 1000L), PrismType.label(12.sp, tracking = 0.04f),
                                color = spectrum.accent.value, modifier = Modifier.width(64.dp),
                            )
                            // Chapters before the current one are drawn in the dimmer text62
                            // colour. The current and later chapters use full text colour.
                            PrismText(
                                ch.title, PrismType.body(15.sp, FontWeight.W700), modifier = Modifier.weight(1f),
                                color = if (i < current) PrismColors.text62 else PrismColors.text,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun NotesPage() {
    val player = LocalPlayer.current
    val np = player.nowPlaying.collectAsStateWithLifecycle().value ?: return
    val episode = np.episode
    val spectrum = LocalSpectrum.current
    val accent = spectrum.accent.value
    // Strip embedded media (images/iframes); timestamps in the notes become
    // accent-colored links that jump playback there.
    val notes = remember(episode.showNotesHtml, accent) {
        AnnotatedString.fromHtml(
            htmlString = episode.showNotesHtml.replace(Regex("<(img|iframe)[^>]*>"), ""),
            linkStyles = TextLinkStyles(
                style = SpanStyle(color = PrismColors.text, textDecoration = TextDecoration.Underline),
            ),
        ).withTimestamps(
            color = accent,
            durationMs = episode.durationSec * 1000L,
            onSeek = { player.playAt(it) },
        )
    }

    PageWithBar {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            PageHeading(
                "Notes · " + np.show.title, Fmt.numeral(episode) + " · " + episode.title,
            )
            PrismText(
                Fmt.age(episode.publishedAt) + " · " + Fmt.duration(episode.durationSec),
                PrismType.meta, color = PrismColors.text50,
                modifier = Modifier.padding(horizontal = 20.dp), uppercase = true,
            )
            Spacer(Modifier.height(12.dp))
            // The summary is looked up by episode id through player::aiSummary, and
            // player.aiChanged is passed in with it.
            val summary by rememberAiSummary(episode.id, player::aiSummary, player.aiChanged)
            val working by player.aiWorking.collectAsStateWithLifecycle()
            // writing is true only while the id in aiWorking matches this episode, so work on
            // another episode does not show here.
            AiSummaryCard(
                summary = summary,
                writing = working == episode.id,
                accent = accent, modifier = Modifier.padding(horizontal = 20.dp),
            )
            // The 14dp gap is added only when there is a summary or one is being written.
            // Otherwise the notes follow straight after the 12dp spacer.
            if (summary != null || working == episode.id) {
                Spacer(Modifier.height(14.dp))
            }
            // isBlank checks the converted text, so notes made up only of stripped images, iframes
            // or whitespace show the fallback message.
            if (notes.isBlank()) {
                PrismText(
                    "No show notes for this episode.", PrismType.body(14.sp, FontWeight.W500),
                    color = PrismColors.text62, modifier = Modifier.padding(horizontal = 20.dp),
                )
            } else {
                Text(
                    text = notes, color = PrismColors.text78,
                    style = PrismType.body(15.sp, FontWeight.W500).copy(lineHeight = 23.sp),
                    modifier = Modifier.padding(horizontal = 20.dp),
                )
            }
            // A trailing 190dp spacer, like the 180dp bottom padding of the chapter list, lets the
            // end of the notes scroll up clear of the page's bottom edge.
            Spacer(Modifier.height(190.dp))
        }
    }
}
