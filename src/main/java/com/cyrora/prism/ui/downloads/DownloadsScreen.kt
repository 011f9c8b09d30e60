/*
 * Builds the downloads screen: a storage summary, a per-show storage bar, an auto-download
 * settings card, and a lazy list with one row per episode. DownloadsScreen collects three flows
 * from DownloadsViewModel (items, prefs and autoShows). From them it works out used bytes, free
 * space and bar capacity, then passes these down to StorageBar and AutoDownloadCard. Row content
 * for the list comes from DownloadsItemContent, and DownloadRow draws a single episode. Click
 * handlers are built once inside remember, keyed on nav or model, so recomposition reuses the same
 * instance until that key changes.
 */
package com.cyrora.prism.ui.downloads

import android.os.StatFs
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.StrokeNumeral
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.components.Cover
import com.cyrora.prism.ui.components.HatchedStatusRow
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.topInsets

@Composable
fun DownloadsScreen(nav: PrismNav, model: DownloadsViewModel = hiltViewModel()) {
    val spectrum = LocalSpectrum.current
    // Holds every episode the view model emits, including queued and failed ones. The header's
    // episode count uses this full list, while storage figures use only fully downloaded items.
    val episodes by model.items.collectAsStateWithLifecycle()
    val prefs by model.prefs.collectAsStateWithLifecycle()
    val autoShows by model.autoShows.collectAsStateWithLifecycle()
    val chromeInset = LocalChromeInset.current
    // download state 3: fully downloaded
    val downloaded = episodes.filter { it.episode.downloadState == 3 }
    // Only finished downloads count toward used space, so partial bytes of queued or failed
    // episodes are left out.
    val used = downloaded.sumOf { it.episode.downloadedBytes }
    // Reads free space on the download directory again only when the episode count changes. Any
    // StatFs error becomes 0, which also brings up the low-storage warning below.
    val free = remember(episodes.size) {
        runCatching { StatFs(model.directoryPath).availableBytes }.getOrDefault(0L)
    }
    // Converts the megabyte cap to bytes, so 500 MB becomes 524,288,000. A value of 0 or less
    // means no cap is set.
    val cap = prefs.downloadCapMb * 1_048_576L
    // With no cap, the bar's full width is used plus free space. For example, 2 GB used and 6 GB
    // free gives 8 GB, so a show holding 2 GB fills a quarter. The floor of 1 keeps StorageBar
    // from dividing by zero.
    val capacity = (if (cap > 0) cap else used + free).coerceAtLeast(1)
    SpectrumGround(Modifier.fillMaxSize()) {
        LazyColumn(
            contentPadding = PaddingValues(bottom = chromeInset),
            modifier = Modifier.fillMaxSize().topInsets(),
        ) {
            item {
                Column(Modifier.padding(horizontal = 20.dp)) {
                    Spacer(Modifier.height(8.dp))
                    // Keyed on nav, so the back handler is rebuilt only when the navigator
                    // instance changes.
                    IconTapTarget(PrismIcon.ArrowBack, "Back", remember(nav) { NavBackRef(nav) }, Modifier, true)
                    Spacer(Modifier.height(20.dp))
                    StrokeTitle(
                        "Downloads",
                        PrismType.screenTitle,
                        spectrum.accent2.value,
                        modifier = Modifier.staggeredEntrance(0),
                    )
                    Spacer(Modifier.height(14.dp))
                    Row {
                        // Shows "used of cap" when a cap exists, otherwise just "used". Free space
                        // appears in both forms.
                        PrismText(
                            if (cap > 0) "${Fmt.bytes(used)} of ${Fmt.bytes(cap)} · ${Fmt.bytes(free)} free"
                            else "${Fmt.bytes(used)} used · ${Fmt.bytes(free)} free",
                            PrismType.label(12.sp, FontWeight.W500, 0.1f),
                            color = PrismColors.text62,
                            modifier = Modifier.weight(1f),
                            uppercase = true,
                        )
                        PrismText(
                            "${episodes.size} episodes",
                            PrismType.label(12.sp, FontWeight.W500, 0.1f),
                            color = PrismColors.text62,
                            uppercase = true,
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    StorageBar(episodes, capacity)
                    // Shows the warning when free space is at least 0 and below 1 GiB (2^30
                    // bytes). A failed StatFs read counts as 0 and so also shows it.
                    if (free in 0..<1_073_741_824L) {
                        Spacer(Modifier.height(14.dp))
                        HatchedStatusRow(
                            "Phone storage is almost full",
                            spectrum.accent.value,
                            detail = "Automatic downloads are paused until there's more than 1 GB free.",
                            icon = PrismIcon.Download,
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    // Both rule handlers are remembered against the model, so AutoDownloadCard
                    // receives stable lambdas across recompositions.
                    AutoDownloadCard(
                        prefs,
                        autoShows,
                        onNetworkRule = remember(model) { ToggleWifiRef(model) },
                        onDeleteRule = remember(model) { CycleDeleteAfterRef(model) },
                    )
                    Spacer(Modifier.height(18.dp))
                }
            }
            // The empty-state hint is added after the header item only when there are no episodes
            // at all.
            if (episodes.isEmpty()) item(content = DownloadsScreenSingletons.noDownloadsHint)
            // Built on each composition of the list body. It is then called with the item scope
            // and index for each row.
            val content = DownloadsItemContent(episodes, nav, model)
            items(
                episodes.size,
                key = ItemKeyFunction({ _, item -> (item as EpisodeWithShow).episode.id }, episodes),
                contentType = ItemTypeFunction(episodes),
            ) { content(this, it) }
        }
    }
}

@Composable
private fun StorageBar(list: List<EpisodeWithShow>, capacity: Long) {
    // Produces one segment per show, summing that show's finished downloads and colouring it with
    // the first item's palette accent. groupBy keeps shows in the order they first appear. For
    // example, two episodes of 100 MB and 50 MB from one show make a single 150 MB segment.
    val segments = list.filter { it.episode.downloadState == 3 }
        .groupBy { it.show.id }
        .map { (_, items) ->
            Color(items.first().show.palette.accent) to items.sumOf { it.episode.downloadedBytes }
        }
    Row(
        Modifier
            .fillMaxWidth()
            .height(14.dp)
            .clip(RoundedCornerShape(7.dp))
            .background(PrismColors.white.copy(alpha = 0.08f)),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        segments.forEach { (accent, bytes) ->
            Box(
                Modifier
                    .fillMaxWidth((bytes.toFloat() / capacity).coerceIn(0.01f, 1f))
                    .height(14.dp)
                    .background(accent),
            )
        }
    }
}

/**
 * Each entry in list counts as one show, so list.size is the show count and the largest value is
 * what the summary reports.
 */
@Composable
private fun AutoDownloadCard(
    settings: Settings,
    list: List<Int>,
    onNetworkRule: () -> Unit,
    onDeleteRule: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(PrismColors.white.copy(alpha = 0.05f), RoundedCornerShape(14.dp))
            .border(1.dp, PrismColors.hairline, RoundedCornerShape(14.dp))
            .padding(18.dp),
    ) {
        PrismText("Auto-download", PrismType.sectionLabel, color = PrismColors.text50, uppercase = true)
        Spacer(Modifier.height(8.dp))
        val summary = if (list.isEmpty()) {
            "Off for every show"
        } else {
            val newest = list.maxOrNull() ?: 0
            // Prints a single number when every entry is equal and a range up to the maximum
            // otherwise. [3, 3] reads "Latest 3 from 2 shows", while [1, 5] reads "Latest 1–5 from
            // 2 shows".
            val count = if (list.distinct().size == 1) "$newest" else "1–$newest"
            "Latest $count from ${list.size} show${if (list.size == 1) "" else "s"}" +
                if (settings.autoDownloadWifiOnly) ", on Wi-Fi" else ""
        }
        PrismText(summary, PrismType.title(17.sp), maxLines = 2)
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Tapping the delete-rule text calls onDeleteRule. The 44 dp height makes the tap area
            // taller than the text, and the 14 dp top padding places the text inside it. The
            // network-rule text below follows the same pattern.
            PrismText(
                Fmt.deleteRuleSentence(settings.deleteAfterPlayedHours),
                PrismType.label(11.sp, tracking = 0.1f),
                color = PrismColors.text62,
                modifier = Modifier
                    .height(44.dp)
                    .bouncyClickable("Change delete rule", onClick = onDeleteRule)
                    .padding(top = 14.dp),
                uppercase = true,
            )
            PrismText(" · ", PrismType.meta, color = PrismColors.text42)
            // Text reflects autoDownloadWifiOnly. A tap calls onNetworkRule, which the screen
            // wires to toggle that setting.
            PrismText(
                if (settings.autoDownloadWifiOnly) "Wi-Fi only" else "Any network",
                PrismType.label(11.sp, tracking = 0.1f),
                color = PrismColors.text62,
                modifier = Modifier
                    .height(44.dp)
                    .bouncyClickable("Change network rule", onClick = onNetworkRule)
                    .padding(top = 14.dp),
                uppercase = true,
            )
        }
        PrismText(
            "Set per show in each show's settings",
            PrismType.label(10.5.sp, FontWeight.W500, 0.1f),
            color = PrismColors.text42,
            uppercase = true,
        )
    }
}

/**
 * Draws one episode row. Tapping the row calls onOpen, and the trailing close icon calls onDelete.
 */
@Composable
internal fun DownloadRow(show: EpisodeWithShow, onOpen: () -> Unit, onDelete: () -> Unit) {
    val palette = show.show.palette
    val accent = Color(palette.accent)
    val episode = show.episode
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .bouncyClickable(episode.title, pressedScale = 0.98f, onClick = onOpen)
            .padding(start = 20.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Uses the episode's own art when present and falls back to the show's art when it is
        // null.
        Cover(episode.artUrl ?: show.show.artUrl, show.show.title, palette, Modifier.size(48.dp), radius = 6.dp)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StrokeNumeral(Fmt.numeral(episode), PrismType.display(18.sp), accent, strokeWidth = 1.dp)
                Spacer(Modifier.width(6.dp))
                PrismText(show.show.title, PrismType.label(11.5.sp, FontWeight.W500, 0.04f), color = PrismColors.text50, modifier = Modifier.weight(1f))
            }
            PrismText(episode.title, PrismType.rowTitle)
        }
        Spacer(Modifier.width(8.dp))
        // download states: 1 queued, 4 failed
        PrismText(
            when (episode.downloadState) {
                1 -> "QUEUED"
                4 -> "FAILED"
                else -> Fmt.bytes(episode.downloadedBytes)
            },
            PrismType.meta,
            color = if (episode.downloadState == 4) PrismColors.tabQueue else PrismColors.text50,
        )
        IconTapTarget(PrismIcon.Close, "Remove download", onDelete, tint = PrismColors.text50)
    }
}
