/*
 * Renders the Up Next screen: a header with the time-left summary and the auto-add and clear
 * buttons, an optional now-playing card, a section of episodes held for YouTube, and the
 * reorderable queue. Data comes from the view model's and player's flows, collected with lifecycle
 * awareness into one LazyColumn. Taps and swipes go back as actions on the model, player, undo
 * host and navigator. Reordering runs on a few remembered states (held index, drag offset, target
 * slot, pending id order): the handle's drag callbacks write them and every row reads them to work
 * out its own shift. The pending order stands in for the model's items until the items report the
 * same order, so a dropped row does not snap back while the new order is saved.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.YouTubeWaitEntity
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.db.remainingSec
import com.cyrora.prism.data.settings.SwipeAction
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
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
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.components.AccentButton
import com.cyrora.prism.ui.components.Cover
import com.cyrora.prism.ui.components.EqualiserBars
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.LocalUndo
import com.cyrora.prism.ui.components.SectionLabel
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.SwipeRow
import com.cyrora.prism.ui.components.SwipeSpec
import com.cyrora.prism.ui.components.TintButton
import com.cyrora.prism.ui.components.topInsets
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
fun QueueScreen(nav: PrismNav, model: QueueViewModel = hiltViewModel()) {
    val player = LocalPlayer.current
    val spectrum = LocalSpectrum.current
    // Each collected value is read during composition, so a new emission from any of these flows
    // recomposes the whole screen.
    val items by model.items.collectAsStateWithLifecycle()
    val skips by model.sponsorSec.collectAsStateWithLifecycle()
    val waiting by model.waiting.collectAsStateWithLifecycle()
    val prefs by model.prefs.collectAsStateWithLifecycle()
    val playing by player.nowPlaying.collectAsStateWithLifecycle()
    val ps by player.state.collectAsStateWithLifecycle()
    val chrome = LocalChromeInset.current

    // Drag-to-reorder (press-and-drag the handle; LazyColumn has no built-in DnD).
    val dragIndex = remember { mutableStateOf<Int?>(null) }
    // Vertical pixels moved since the drag began, summed over every drag event; divided by rowPx,
    // it gives how many rows the held row has travelled.
    val dragOffset = remember { mutableFloatStateOf(0f) }
    // Index where the held row would land if released now; -1 until a drag sets it. Rows compare
    // against it to decide which way they shift.
    val dragSlot = remember { mutableStateOf(-1) }
    // Episode ids in their order after a drop, kept until the items match it; null means the items
    // are shown unchanged.
    val pending = remember { mutableStateOf<List<String>?>(null) }
    // The dropped row glides from where it was released into its slot.
    val settleOffset = remember { mutableFloatStateOf(0f) }
    // Id of the row gliding into its slot after release; it keeps that row drawn above its
    // neighbours while it moves.
    val settlingId = remember { mutableStateOf<String?>(null) }
    val justDropped = remember { mutableStateOf(false) } // suppress tap-to-open right after a drop

    val haptics = LocalHapticFeedback.current
    val undo = LocalUndo.current
    val density = LocalDensity.current
    // One row in pixels. This is the reorder step.
    val rowPx = with(density) { ROW_HEIGHT.toPx() }
    // Scope tied to this composition, handed to the drop and cancel handlers, which run outside
    // composition and need somewhere to launch their work.
    val queueScope = rememberCoroutineScope()

    // While a drag is held, show the live order; drop the override once Room reflects it.
    val shown = remember(items, pending.value) {
        val p = pending.value
        if (p == null) {
            items
        } else {
            // Rebuild the held order from the current rows by id; ids no longer present drop out,
            // so a row removed mid-drop makes g shorter than items.
            val byId = items.associateBy { it.episode.id }
            val g = p.mapNotNull { byId[it] }
            // Keep the held drop order only while it still covers every live row.
            if (g.size == items.size) g else items
        }
    }
    // The drag handlers outlive a recomposition, so they read the order shown now through this.
    val currentShown = rememberUpdatedState(shown)
    LaunchedEffect(items) { // settle once the persisted order catches up to the dropped one
        val p = pending.value ?: return@LaunchedEffect
        val ids = items.map { it.episode.id }
        // Clear the override when the ids match, or when the row count has changed, since the held
        // order then can never match. For example, 5 pending ids against 4 items clears it.
        if (ids == p || items.size != p.size) pending.value = null
    }
    // Keyed on the flag: setting it true starts the timer below, and resetting it to false
    // relaunches the effect, which then does nothing.
    LaunchedEffect(justDropped.value) {
        if (justDropped.value) {
            // 250 ms is long enough to swallow the tap that a drag release can deliver to the row.
            delay(250)
            justDropped.value = false
        }
    }

    SpectrumGround(Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize().topInsets(),
            // clears the bottom chrome
            contentPadding = PaddingValues(bottom = chrome),
        ) {
            item {
                Column(Modifier.padding(start = 20.dp, end = 20.dp)) {
                    Spacer(Modifier.height(52.dp))
                    StrokeTitle("Up Next", PrismType.screenTitle, spectrum.accent2.value, Modifier.staggeredEntrance(0))
                    Spacer(Modifier.height(12.dp))
                    // Summary line: total time left at the current speed, minus the SponsorBlock skips.
                    val totalSec = items.sumOf { it.episode.remainingSec }
                    // Skip seconds summed over every entry in the model's map, then subtracted
                    // from the queue's remaining seconds.
                    val skippedSec = skips.values.sum()
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // An empty queue reads "0 episodes". Otherwise the count takes a plural
                        // "s" unless it is 1, and the net seconds (remaining minus skipped) go
                        // through Fmt.atSpeed with the player's speed before formatting.
                        PrismText(
                            if (items.isEmpty()) "0 episodes"
                            else "${items.size} episode${if (items.size == 1) "" else "s"} · ${Fmt.duration(Fmt.atSpeed(totalSec - skippedSec, ps.speed))} at ${Fmt.speed(ps.speed)}",
                            PrismType.label(12.sp, FontWeight.W500, 0.1f), Modifier.weight(1f, fill = false),
                            PrismColors.text62, uppercase = true,
                        )
                        // The savings text appears only when skipped seconds are positive;
                        // Fmt.saved takes milliseconds, hence the multiplication by 1000.
                        if (skippedSec > 0) {
                            Spacer(Modifier.width(10.dp))
                            PrismText(
                                "${Fmt.saved(skippedSec * 1000L)} sponsors",
                                PrismType.label(12.sp, FontWeight.W500, 0.1f), color = spectrum.accent.value,
                                uppercase = true,
                            )
                        }
                    }
                    Spacer(Modifier.height(18.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // The filled accent button shows when auto-add is on and the tint button
                        // when it is off; each click handler is remembered against the model, so
                        // it is not rebuilt on every recomposition.
                        if (prefs.autoAddNew) AccentButton(
                            "AUTO-ADD NEW · ON", spectrum.accent.value, remember(model) { ToggleAutoAddFirst(model) },
                            height = 48.dp, style = PrismType.label(12.5.sp, tracking = 0.14f),
                        ) else TintButton(
                            "AUTO-ADD NEW · OFF", spectrum.accent.value, remember(model) { ToggleAutoAddSecond(model) },
                            height = 48.dp,
                        )
                        // The model gets a ShowUndoCallback built from the undo host.
                        TintButton("Clear played", spectrum.accent.value, { model.clearPlayed(ShowUndoCallback(undo)) }, height = 48.dp)
                    }
                    Spacer(Modifier.height(26.dp))
                }
            }

            // The now-playing card is emitted only while the player reports an episode; its item
            // has no key.
            playing?.let { np ->
                item {
                    Column(Modifier.padding(start = 20.dp, end = 20.dp)) {
                        SectionLabel("Now playing")
                        Spacer(Modifier.height(10.dp))
                        val shape = RoundedCornerShape(14.dp)
                        Row(
                            Modifier.fillMaxWidth().height(66.dp)
                                .bouncyClickable("Open player", shape = shape, onClick = remember(nav) { NowPlayingRef(nav) })
                                .background(spectrum.accent.value.copy(alpha = 0.12f), shape)
                                .border(1.dp, spectrum.accent.value.copy(alpha = 0.45f), shape)
                                .padding(horizontal = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            EqualiserBars(spectrum.accent.value, ps.isPlaying)
                            Spacer(Modifier.width(12.dp))
                            // Episode art falls back to the show's art when the episode has none.
                            Cover(np.episode.artUrl ?: np.show.artUrl, np.show.title, np.palette, Modifier.size(44.dp), radius = 6.dp)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                PrismText(np.episode.title, PrismType.rowTitle)
                                PrismText("${np.show.title} · ${Fmt.numeral(np.episode)}", PrismType.label(11.5.sp, FontWeight.W500, 0.04f), color = PrismColors.text50)
                            }
                            // Time left is duration minus position in milliseconds, divided by
                            // 1000 with truncation. For example, 125,900 ms left becomes 125
                            // seconds.
                            PrismText(Fmt.left(((ps.durationMs - ps.positionMs) / 1000).toInt()), PrismType.meta, color = PrismColors.text50)
                        }
                        Spacer(Modifier.height(24.dp))
                    }
                }
            }

            // Episodes held for YouTube: kept off the main list so the press-and-drag reorder
            // below never sees them, each waiting to join Up Next on its own.
            if (waiting.isNotEmpty()) {
                // The waiting section's label and gap use fixed string keys, so they keep their
                // identity as the rows around them come and go.
                item(key = "waiting-label", content = QueueScreenSingletons.waitingLabel)
                // Waiting keys carry a "wait:" prefix, so an episode present both here and in the
                // queue still gets two distinct LazyColumn keys. The key lambda casts each element
                // to a Pair whose first value is the episode row.
                items(
                    waiting.size,
                    key = QueueItemKey({ "wait:" + ((it as Pair<*, *>).first as EpisodeWithShow).episode.id }, waiting),
                    contentType = QueueItemContentType(QueueNoItemKey, waiting),
                ) { i ->
                    val (row, held) = waiting[i]
                    // Swiping right adds it now, swiping left stops waiting; both go through undo.
                    SwipeRow(
                        Modifier.animateItem(),
                        start = SwipeSpec(
                            PrismIcon.PlaylistAdd, "Add now", Color(row.show.palette.accent),
                            remember(model, held, undo) { ReleaseNowAction(model, held, undo) },
                        ),
                        end = SwipeSpec(
                            PrismIcon.Delete, "Stop waiting", PrismColors.text62,
                            remember(model, held, undo) { StopWaitingAction(model, held, undo) },
                        ),
                        reach = prefs.swipeReach.fraction,
                        dismiss = true,
                    ) {
                        // The content object is remembered on all five inputs and rebuilt only
                        // when one of them changes.
                        remember(row, held, nav, model, undo) { QueueWaitingRowContent(row, held, nav, model, undo) }.Content()
                    }
                }
                item(key = "waiting-gap", content = QueueScreenSingletons.sectionGap)
            }

            item(key = "next-label", content = QueueScreenSingletons.nextLabel)

            // One-time tip on the hourglass, shown while any row has no sponsor data yet.
            if (!prefs.waitTipSeen && shown.any { (skips[it.episode.id] ?: 0) == 0 }) {
                // A row missing from skips counts as 0, so rows with no entry and rows with zero
                // skip seconds both keep the tip showing.
                item(key = "wait-tip") {
                    WaitTip(spectrum.accent.value, remember(model) { DismissWaitTipRef(model) }, Modifier.padding(horizontal = 20.dp).animateItem())
                }
            }

            // An empty queue shows a single hint item instead. Rows are keyed by episode id, so
            // each row keeps its state when the order changes during a drag or a drop.
            if (shown.isEmpty()) item(key = "empty", content = QueueScreenSingletons.emptyHint)
            else items(
                shown.size,
                key = QueueIndexedItemKey({ _, e -> (e as EpisodeWithShow).episode.id }, shown),
                contentType = QueueRowContentType(shown),
            ) { i ->
                val e = shown[i]
                val accent = Color(e.show.palette.accent)
                // Every row reads the held index, so every row recomposes when a drag starts or
                // ends.
                val from = dragIndex.value
                // Rows between the held row and its drop slot shift one row to make room.
                val target = when {
                    // No drag, or this is the held row itself, which follows the finger instead:
                    // no shift. Example: from 2 to slot 4 moves rows 3 and 4 up one row; from 4 to
                    // slot 1 moves rows 1, 2 and 3 down one row.
                    from == null || from == i -> 0f
                    // When dragging down, rows after the held one up to the drop slot move up one
                    // row to fill its gap. This range is empty when dragging up.
                    i in (from + 1)..dragSlot.value -> -rowPx
                    // When dragging up, rows from the drop slot to just before the held one move
                    // down. This range is empty when dragging down.
                    i in dragSlot.value until from -> rowPx
                    else -> 0f
                }
                // Each row's shift animation lives under its item key, so it stays with the
                // episode rather than with a position.
                val shift = remember { Animatable(0f) }
                // Relaunched when the target changes or when a drag starts or ends; slideShift
                // also receives the held index.
                LaunchedEffect(target, from == null) { slideShift(from, shift, target) }
                // Animates toward 1 for the held row and back toward 0 for every other row,
                // including after release; passed to the row's graphics layer.
                val lift = animateFloatAsState(if (from == i) 1f else 0f, label = "lift")
                // The same hold action serves the swipe-right option and the row's hourglass
                // button.
                val hold = remember(model, e, undo) { HoldEpisodeAction(model, e, undo) }
                // Swipe right: wait for YouTube, or jump the queue (the first row has nowhere to
                // jump). Swipe left: remove, with undo.
                val right = when {
                    prefs.queueSwipeRight == SwipeAction.WAIT -> SwipeSpec(PrismIcon.Hourglass, "Wait for YouTube", accent, hold)
                    // Built on each recomposition rather than remembered, so it always captures
                    // the row's current index i.
                    i > 0 -> SwipeSpec(PrismIcon.QueuePlayNext, "Play next", accent, MoveToTopAction(model, i))
                    else -> null
                }
                // Swiping is turned off for every row while any drag is held, so a reorder gesture
                // cannot also set off a swipe.
                SwipeRow(
                    Modifier
                        // The held or settling row draws above the rows it slides past.
                        .zIndex(if (from == i || settlingId.value == e.episode.id) 1f else 0f)
                        .graphicsLayer(RowGraphicsLayer(from == i, e, shift, dragOffset, settlingId, settleOffset, dragIndex, lift)),
                    start = right,
                    end = SwipeSpec(PrismIcon.Delete, "Remove", PrismColors.text62, remember(model, e, undo) { RemoveEpisodeAction(model, e, undo) }),
                    reach = prefs.swipeReach.fraction,
                    dismiss = true,
                    enabled = from == null,
                ) {
                    val open = remember(nav, e) { OpenEpisodeAction(nav, e) }
                    // onOpen checks justDropped when the tap arrives, so a tap within 250 ms of a
                    // drop is ignored.
                    QueueRow(
                        e, skips[e.episode.id],
                        onOpen = { if (!justDropped.value) open() },
                        onPlay = remember(player, e) { PlayFromQueueAction(player, e) },
                        onWait = hold,
                        dragHandle = Modifier.pointerInput(e.episode.id, i) {
                            // The end and cancel handlers are created inside their lambdas as they
                            // fire, so they read currentShown.value at that moment instead of the
                            // list held when the detector started.
                            detectDragGestures(
                                onDragStart = DragStartAction(haptics, i, dragIndex, dragOffset, dragSlot),
                                onDragEnd = {
                                    DragEndAction(
                                        currentShown.value, model, rowPx, haptics, queueScope, dragIndex, dragSlot,
                                        pending, justDropped, dragOffset, settleOffset, settlingId,
                                    ).invoke()
                                },
                                onDragCancel = {
                                    DragCancelAction(currentShown.value, queueScope, dragIndex, dragOffset, settleOffset, settlingId).invoke()
                                },
                            ) { change, drag ->
                                change.consume()
                                // Each event's vertical delta is added, so the offset is the total
                                // travel since the drag began.
                                dragOffset.floatValue += drag.y
                                // Until a drag start has set the held index, events only add to
                                // the offset and do not move the slot.
                                val start = dragIndex.value ?: return@detectDragGestures
                                // The slot is the start index plus the offset in whole rows,
                                // rounded to nearest and clamped to the list. With rowPx 100,
                                // start 1 and offset 150 give 1.5, which rounds to 2, so slot 3;
                                // on a 3-row list that clamps to 2.
                                dragSlot.value = (start + (dragOffset.floatValue / rowPx).roundToInt())
                                    .coerceIn(0, currentShown.value.lastIndex)
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Height of a queue row; also the drag step (rowPx), the base for the taller waiting row and the
 * height of the handle box.
 */
private val ROW_HEIGHT = 66.dp

// One-time, dismissible tip explaining the hourglass hold.
@Composable
private fun WaitTip(accent: Color, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    val tip = RoundedCornerShape(14.dp)
    // The background and border come after the bottom padding in the chain, so the 10 dp gap sits
    // outside the tinted box.
    Row(
        modifier.fillMaxWidth().padding(bottom = 10.dp).background(accent.copy(alpha = 0.1f), tip).border(1.dp, accent.copy(alpha = 0.35f), tip)
            .padding(start = 14.dp, top = 12.dp, end = 6.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description: the icon is decorative beside the text that explains it.
        PrismIconImage(PrismIcon.Hourglass, null, tint = accent, size = 20.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            PrismText("Wait for SponsorBlock", PrismType.body(14.sp, FontWeight.W700))
            PrismText("Tap the hourglass on an episode to hold it until it's on YouTube with sponsor skips. Settings → Queue & swipes can make swiping right do it too.",
                PrismType.body(12.5.sp), color = PrismColors.text62, maxLines = 4)
        }
        // 44dp touch target.
        Box(
            Modifier.height(44.dp).bouncyClickable("Dismiss tip", shape = RoundedCornerShape(10.dp), onClick = onDismiss).padding(horizontal = 10.dp),
            contentAlignment = Alignment.Center,
        ) { PrismText("Got it", PrismType.label(11.5.sp, FontWeight.W700, 0.12f), color = accent, uppercase = true) }
    }
}

/** An episode held until its YouTube upload has SponsorBlock data, then joins Up Next. */
@Composable
internal fun WaitingRow(row: EpisodeWithShow, hold: YouTubeWaitEntity, onOpen: () -> Unit, onAdd: () -> Unit) {
    val palette = row.show.palette
    val ribbon = Color(palette.accent)
    val mdOpen = "Open ${row.episode.title}"
    // Status text by stage: no YouTube id yet, then matchedAt still 0, then hours left of the
    // wait. Example: matched 5.5 h ago leaves 6.5 h, integer division gives 6 and the label reads
    // 7h max; after 12 h the negative value clamps to 0 and the label reads 1h max.
    val status = when {
        // Shows how long the episode has been held, with the " AGO" suffix from Fmt.age removed.
        row.episode.youtubeVideoId == null ->
            "Finding the upload · ${Fmt.age(hold.addedAt).removeSuffix(" AGO")}"
        hold.matchedAt == 0L -> "Checking SponsorBlock"
        else -> {
            // Hours left of the 12-hour SponsorBlock wait.
            val hoursLeft = (43_200_000L - (System.currentTimeMillis() - hold.matchedAt)) / 3_600_000L
            "Awaiting SponsorBlock · ${hoursLeft.coerceAtLeast(0) + 1}h max"
        }
    }
    // Waiting rows are 8 dp taller than queue rows and have no drag handle, so the reorder logic
    // never touches them.
    Row(
        Modifier.fillMaxWidth()
            .height(ROW_HEIGHT + 8.dp)
            .bouncyClickable(mdOpen, pressedScale = 0.98f, onClick = onOpen)
            .padding(start = 20.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The ribbon is drawn at 35% alpha here, against the full accent on queue rows, which
        // marks the row as not yet queued.
        Box(Modifier.size(3.dp, 44.dp).background(ribbon.copy(alpha = 0.35f), RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(14.dp))
        // Stacks an hourglass badge over the cover's bottom-end corner.
        Box {
            Cover(row.episode.artUrl ?: row.show.artUrl, row.show.title, palette, Modifier.size(44.dp), radius = 6.dp)
            Box(
                Modifier.align(Alignment.BottomEnd).size(20.dp)
                    .background(PrismColors.surfaceFloating, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                PrismIconImage(PrismIcon.Hourglass, null, tint = ribbon, size = 14.dp)
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StrokeNumeral(Fmt.numeral(row.episode), PrismType.display(18.sp), ribbon, strokeWidth = 1.dp)
                Spacer(Modifier.width(6.dp))
                PrismText(row.show.title, PrismType.label(11.5.sp, FontWeight.W500, 0.04f), Modifier.weight(1f),
                    PrismColors.text50)
            }
            PrismText(row.episode.title, PrismType.rowTitle)
            PrismText(status, PrismType.label(10.5.sp, FontWeight.W500, 0.08f), color = ribbon, uppercase = true)
        }
        Spacer(Modifier.width(10.dp))
        // Give up waiting for YouTube and add it now.
        val chip = RoundedCornerShape(14.dp)
        Box(
            Modifier.height(32.dp)
                .bouncyClickable("Add to Up Next now", shape = chip, onClick = onAdd)
                .border(1.dp, ribbon.copy(alpha = 0.6f), chip)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            PrismText("Add", PrismType.label(11.5.sp, FontWeight.W700, 0.12f),
                color = ribbon, uppercase = true)
        }
    }
}

/**
 * One queue row: a tap opens the episode, a long press plays it, and the right side shows either
 * the sponsor time saved or an hourglass button that holds the episode. The caller supplies the
 * handle's pointer modifier, which carries the reorder logic.
 */
@Composable
private fun QueueRow(
    row: EpisodeWithShow, skippedSec: Int?, onOpen: () -> Unit,
    onPlay: () -> Unit, onWait: () -> Unit,
    dragHandle: Modifier,
) {
    val palette = row.show.palette
    val accent = Color(palette.accent)
    val mdOpen = "Open ${row.episode.title}"
    Row(
        Modifier.fillMaxWidth().height(ROW_HEIGHT)
            // Tap opens; long-press plays now.
            .bouncyClickable(mdOpen, pressedScale = 0.98f, onLongClick = onPlay, onLongClickLabel = "Play now", onClick = onOpen)
            .padding(start = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(3.dp, 44.dp).background(accent, RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(14.dp))
        Cover(row.episode.artUrl ?: row.show.artUrl, row.show.title, palette, Modifier.size(44.dp), radius = 6.dp)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StrokeNumeral(Fmt.numeral(row.episode), PrismType.display(18.sp), accent, strokeWidth = 1.dp)
                Spacer(Modifier.width(6.dp))
                PrismText(row.show.title, PrismType.label(11.5.sp, FontWeight.W500, 0.04f), Modifier.weight(1f),
                    PrismColors.text50)
            }
            PrismText(row.episode.title, PrismType.rowTitle)
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            PrismText(Fmt.duration(row.episode.remainingSec), PrismType.meta, color = PrismColors.text62)
            // Savings show only for a positive count; null and zero both fall through to the
            // hourglass button.
            if (skippedSec != null && skippedSec > 0) {
                PrismText(Fmt.saved(skippedSec * 1000L), PrismType.label(10.5.sp, tracking = 0.1f), color = accent)
            } else {
                // No skips yet: offer to hold the episode until YouTube has them.
                val mdHoldLabel = "Wait for YouTube"
                Row(Modifier.bouncyClickable(mdHoldLabel, onClick = onWait).padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // Null means the episode has no entry in the skip map; zero means it has an
                    // entry with no skips.
                    val unmatched = skippedSec == null
                    PrismIconImage(
                        PrismIcon.Hourglass, null, tint = PrismColors.text42,
                        size = 12.dp,
                    )
                    Spacer(Modifier.width(3.dp))
                    // "RSS" while no YouTube match is known, "YT" once matched but without skips.
                    PrismText(if (unmatched) "RSS" else "YT",
                        PrismType.label(10.5.sp, tracking = 0.1f),
                        color = if (unmatched) PrismColors.text42 else PrismColors.text50)
                }
            }
        }
        // Drag handle: the only press-and-drag target.
        Box(dragHandle.size(52.dp, ROW_HEIGHT), contentAlignment = Alignment.Center) {
            // "Reorder" gives the handle an accessibility label, unlike the decorative hourglass
            // icons.
            PrismIconImage(
                PrismIcon.DragHandle, "Reorder", tint = PrismColors.text42,
            )
        }
    }
}
