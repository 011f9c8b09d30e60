/*
 * Renders the listening-stats screen from the StatsViewModel state, which it collects with
 * lifecycle awareness. A header item holds the back button, the period pills, the listened and
 * saved totals, a stacked bar that splits the saved time, a legend, and a per-day bar chart. The
 * list rows after the header come from the same state. Tapping a pill calls setPeriod on the
 * model, and the screen redraws when the new state arrives. formatDuration turns every millisecond
 * figure on the screen into text.
 */
package com.cyrora.prism.ui.stats

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrora.prism.data.db.DayStat
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.components.Cover
import com.cyrora.prism.ui.components.EmptyHint
import com.cyrora.prism.ui.components.FilterPill
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.topInsets

import java.time.LocalDate

@Composable
fun StatsScreen(nav: PrismNav, model: StatsViewModel = hiltViewModel()) {
    val spectrum = LocalSpectrum.current
    // The State object is kept as well as the delegated value, because the row content below takes
    // the State itself rather than a snapshot.
    val uiState = model.state.collectAsStateWithLifecycle()
    val ui by uiState
    val inset = LocalChromeInset.current
    val total = ui.listenedMs
    SpectrumGround(Modifier.fillMaxSize()) {
    // A bottom content padding equal to the chrome inset lets the last rows scroll up out of that
    // inset.
    LazyColumn(Modifier.fillMaxSize().topInsets(), contentPadding = PaddingValues(bottom = inset)) {
        item {
            Column(Modifier.padding(horizontal = 20.dp)) {
                Spacer(Modifier.height(8.dp))
                // remember(nav) keeps one action instance across recompositions, and only builds a
                // new one when nav changes.
                IconTapTarget(PrismIcon.ArrowBack, "Back", remember(nav) { StatsBackAction(nav) }, Modifier, true)
                Spacer(Modifier.height(20.dp))
                StrokeTitle("Stats", PrismType.screenTitle, spectrum.accent2.value, Modifier.staggeredEntrance(0))
                Spacer(Modifier.height(14.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each StatsPeriod entry gets one pill, and only the pill equal to ui.period
                    // is marked selected.
                    StatsPeriod.entries.forEach { p ->
                        FilterPill(
                            text = p.label,
                            selected = p == ui.period,
                            color = spectrum.accent.value,
                            onClick = { model.setPeriod(p) },
                        )
                    }
                }
                Spacer(Modifier.height(22.dp))
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    BigNumber("Listened", formatDuration(total), PrismColors.text, Modifier.weight(1f))
                    BigNumber("Saved", formatDuration(ui.savedMs), spectrum.accent.value, Modifier.weight(1f))
                }
                Spacer(Modifier.height(18.dp))
                // Segment order and colours here must match the three Legend lines below, or the
                // legend will describe the wrong colours.
                SavedBar(
                    parts = listOf(
                        ui.speedMs to spectrum.accent.value,
                        ui.silenceMs to spectrum.accent2.value,
                        ui.sponsorMs to Color(0xFFB9A4FF),
                    ),
                )
                Spacer(Modifier.height(10.dp))
                Legend("Speed", ui.speedMs, spectrum.accent.value)
                Legend("Skipped silence", ui.silenceMs, spectrum.accent2.value)
                Legend("SponsorBlock", ui.sponsorMs, Color(0xFFB9A4FF))
                Spacer(Modifier.height(24.dp))
                // Any period other than Week is labelled as 30 days, which matches the count
                // passed to DayBars.
                PrismText(
                    if (ui.period == StatsPeriod.Week) "Last 7 days" else "Last 30 days",
                    style = PrismType.sectionLabel,
                    color = PrismColors.text50,
                    uppercase = true,
                )
                Spacer(Modifier.height(10.dp))
                DayBars(ui.days, if (ui.period == StatsPeriod.Week) 7 else 30, spectrum.accent.value)
                Spacer(Modifier.height(24.dp))
                PrismText("By show", style = PrismType.sectionLabel, color = PrismColors.text50, uppercase = true)
                Spacer(Modifier.height(8.dp))
                // The hint is gated on loaded, so an empty list during the first load does not
                // briefly show "Nothing yet".
                if (ui.loaded && ui.shows.isEmpty()) EmptyHint("Nothing yet", "Listen to something and your time shows up here.")
            }
        }
        // Keyed by showId for stable row identity.
        val rows = StatsRowContent(ui.shows, uiState)
        // The key lambda reads stat.showId from each item, which it treats as a ShowLine.
        items(
            ui.shows.size,
            key = StatsItemKey({ _, s -> (s as ShowLine).stat.showId }, ui.shows),
            contentType = StatsItemType(ui.shows),
        ) { rows(this, it) }
    }
    }
}

/**
 * Whole units are truncated, never rounded. For example, 3,725,000 ms is 62 minutes and prints "1h
 * 2m", 150,000 ms prints "2m", and 45,999 ms prints "45s". Anything under one minute, including 0,
 * falls through to seconds.
 */
private fun formatDuration(ms: Long): String {
    val totalMin = ms / 60_000
    val hours = totalMin / 60
    val minutes = totalMin % 60
    return when {
        hours > 0 -> "${hours}h ${minutes}m"
        totalMin > 0 -> "${totalMin}m"
        else -> "${ms / 1000}s"
    }
}

/**
 * Shows a small uppercase label above a large display-style value in the given colour.
 */
@Composable
private fun BigNumber(label: String, value: String, color: Color, modifier: Modifier) {
    Column(modifier) {
        PrismText(label, style = PrismType.sectionLabel, color = PrismColors.text50, uppercase = true)
        Spacer(Modifier.height(4.dp))
        PrismText(value, style = PrismType.display(36.sp, lineHeight = 1.0f, tracking = -0.02f), color = color)
    }
}

/**
 * Draws a thin horizontal track filled left to right with one segment per part, each sized by its
 * share of the sum. The sum is floored at 1, so an all-zero list does not divide by zero and just
 * leaves the track empty. For example, parts 30, 10 and 0 on a 300 px bar give segments 225 px and
 * 75 px wide, and the zero part is skipped.
 */
@Composable
private fun SavedBar(parts: List<Pair<Long, Color>>) {
    val total = parts.sumOf { it.first }.coerceAtLeast(1L)
    Canvas(Modifier.fillMaxWidth().height(12.dp)) {
        // The faint track is painted over the full canvas first, so the segments sit on top of it.
        drawRoundRect(
            color = PrismColors.white.copy(alpha = 0.08f),
            cornerRadius = CornerRadius(6.dp.toPx()),
        )
        var x = 0f
        parts.forEach { (ms, color) ->
            if (ms <= 0) return@forEach
            val w = size.width * (ms.toFloat() / total.toFloat())
            // Each segment is drawn 2 dp narrower than its share, which leaves a gap before the
            // next one. The width is floored at 2 px so a tiny share still shows.
            drawRoundRect(
                color = color,
                topLeft = Offset(x, 0f),
                size = Size((w - 2.dp.toPx()).coerceAtLeast(2f), size.height),
                cornerRadius = CornerRadius(6.dp.toPx()),
            )
            // x advances by the full share, not the drawn width, so the gaps do not build up into
            // a shorter total bar.
            x += w
        }
    }
}

/**
 * Shows one legend row: a colour dot, a label filling the spare width, and the formatted duration
 * on the right.
 */
@Composable
private fun Legend(label: String, ms: Long, color: Color) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(10.dp).background(color, CircleShape))
        Spacer(Modifier.width(10.dp))
        PrismText(label, style = PrismType.body(14.sp, FontWeight.W500), modifier = Modifier.weight(1f), color = PrismColors.text78)
        PrismText(formatDuration(ms), style = PrismType.label(12.sp, tracking = 0.04f), color = PrismColors.text)
    }
}

/**
 * Builds a bar chart of the last count days. Each DayStat is matched by its day string against
 * LocalDate.toString(), which uses the ISO year-month-day form. Days without a stat count as 0. If
 * two stats share a day, associateBy keeps the last one.
 */
@Composable
private fun DayBars(days: List<DayStat>, count: Int, accent: Color) {
    val byDay = days.associateBy { it.day }
    // LocalDate.now() uses the system default time zone, so the sense of "today" follows the
    // device's zone.
    val today = LocalDate.now()
    // Oldest day first, today last.
    val ordered = (count - 1 downTo 0).map { offset ->
        byDay[today.minusDays(offset.toLong()).toString()]?.listenedMs ?: 0L
    }
    // The maximum is floored at 1 so the height ratio never divides by zero when every day is
    // empty.
    val max = ordered.maxOrNull()?.coerceAtLeast(1L) ?: 1L
    Column(
        Modifier
            .fillMaxWidth()
            .background(PrismColors.white.copy(alpha = 0.04f), RoundedCornerShape(14.dp))
            .border(1.dp, PrismColors.hairlineFaint, RoundedCornerShape(14.dp))
            .padding(14.dp),
    ) {
        Canvas(Modifier.fillMaxWidth().height(96.dp)) {
            // Each day gets an equal slot, and the bar inside it is at most 62% of the slot and
            // never wider than 22 dp. With 7 days on 280 px, the slot is 40 px and the bar is
            // min(24.8 px, 22 dp).
            val slot = size.width / count
            val barW = minOf(slot * 0.62f, 22.dp.toPx())
            ordered.forEachIndexed { i, v ->
                val h = if (v == 0L) 3.dp.toPx() else (size.height * (v.toFloat() / max)).coerceAtLeast(4.dp.toPx())
                val x = i * slot + (slot - barW) / 2f
                // Empty days are drawn faint even if the day is today. The last index is today,
                // and it gets the full accent colour, while earlier days get 60% alpha.
                val color = when {
                    v == 0L -> PrismColors.white.copy(alpha = 0.12f)
                    i == count - 1 -> accent
                    else -> accent.copy(alpha = 0.6f)
                }
                drawRoundRect(color, topLeft = Offset(x, size.height - h), size = Size(barW, h), cornerRadius = CornerRadius(barW / 3f))
            }
        }
        Spacer(Modifier.height(6.dp))
        Row(Modifier.fillMaxWidth()) {
            PrismText(
                if (count == 7) "7 days ago" else "30 days ago",
                style = PrismType.label(10.5.sp, tracking = 0.06f),
                modifier = Modifier.weight(1f),
                color = PrismColors.text42,
                uppercase = true,
            )
            PrismText(
                "Today \u00b7 " + formatDuration(ordered.last()),
                style = PrismType.label(10.5.sp, tracking = 0.06f),
                color = PrismColors.text62,
                uppercase = true,
            )
        }
    }
}

/**
 * Shows one show's row: its cover, or a plain placeholder box when show is null, then its title, a
 * bar for its share of total, its listened time and its saved time.
 */
@Composable
internal fun ShowRow(line: ShowLine, total: Long, modifier: Modifier) {
    val show = line.show
    val p = show?.palette
    // Saved time is the sum of the speed, silence and sponsor savings for this show.
    val saved = line.stat.speedSavedMs + line.stat.silenceSavedMs + line.stat.sponsorSavedMs
    Row(modifier.fillMaxWidth().height(68.dp), verticalAlignment = Alignment.CenterVertically) {
        if (show != null) Cover(show.artUrl, show.title, show.palette, Modifier.size(48.dp), radius = 8.dp)
        else Box(Modifier.size(48.dp).background(PrismColors.white.copy(alpha = 0.06f), RoundedCornerShape(8.dp)))
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            PrismText(show?.title ?: "Removed show", style = PrismType.rowTitle)
            Spacer(Modifier.height(4.dp))
            Box(
                Modifier.fillMaxWidth().height(4.dp)
                    .background(PrismColors.white.copy(alpha = 0.08f), RoundedCornerShape(2.dp))
            ) {
                // The share is clamped to between 2% and 100% of the width, so a show with very
                // little time still gets a sliver. For example, 15 minutes out of 60 fills 0.25 of
                // the width. total is floored at 1 to avoid dividing by zero.
                val frac = (line.stat.listenedMs.toFloat() / total.coerceAtLeast(1L)).coerceIn(0.02f, 1f)
                Box(
                    Modifier.fillMaxWidth(frac).height(4.dp)
                        .background(p?.let { Color(it.accent) } ?: PrismColors.text62, RoundedCornerShape(2.dp))
                )
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(horizontalAlignment = Alignment.End) {
            PrismText(formatDuration(line.stat.listenedMs), style = PrismType.label(13.sp, tracking = 0.02f), color = PrismColors.text)
            // The saved figure appears only when it is positive, and it is prefixed with a true
            // minus sign, U+2212.
            if (saved > 0) PrismText(
                "\u2212" + formatDuration(saved),
                style = PrismType.label(11.sp, tracking = 0.04f),
                color = p?.let { Color(it.accent) } ?: PrismColors.text62,
            )
        }
    }
}
