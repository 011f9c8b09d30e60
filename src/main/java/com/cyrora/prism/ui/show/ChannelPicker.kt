package com.cyrora.prism.ui.show

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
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
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.source.youtube.YtChannel
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.halftone
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.ui.components.LocalChromeInset

// ChannelPicker — a bottom sheet over a scrim that lets you search YouTube by channel
// name, or paste a channel link, an @handle, or a link to one of its videos, and pick a
// channel. The result whose URL matches the show's `youtubeChannelId` is marked current.

/**
 * Render the picker as a scrim + bottom sheet over wherever it's placed. [open] gates
 * composition so the scrim fades and the sheet springs in/out. The caller supplies the
 * search state and the actions: update the query, run the search, pick a channel, and close.
 */
@Composable
fun BoxScope.ChannelPicker(
  open: Boolean,
  show: ShowEntity,
  search: ChannelSearch,
  onQuery: (String) -> Unit,
  onSearch: () -> Unit,
  onPick: (YtChannel) -> Unit,
  onClose: () -> Unit,
) {
  /**
   * The motion spec is read here, outside AnimatedVisibility, because the enter transition must be
   * built before the sheet's content exists.
   */
  val motion = LocalPrismMotion.current
  // Back closes the sheet (composed only while open, so it never steals the system back).
  if (open) BackHandler(onBack = onClose)

  // Scrim — taps outside the sheet dismiss.
  AnimatedVisibility(
    visible = open,
    modifier = Modifier.matchParentSize(),
    enter = fadeIn(),
    exit = fadeOut(),
  ) {
    // The source is remembered so clicks keep one interaction source across recompositions. A null
    // indication keeps a ripple from flashing over the whole scrim.
    val scrimSource = remember { MutableInteractionSource() }
    Box(
      modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.62f))
        .clickable(interactionSource = scrimSource, indication = null, onClick = onClose),
    )
  }

  // Sheet — springs up from the bottom.
  AnimatedVisibility(
    visible = open,
    modifier = Modifier.align(Alignment.BottomCenter),
    enter = slideInVertically(motion.bounce()) { it } + fadeIn(),
    exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(200)),
  ) {
    // Content is composed only while visible or animating out, so search state is read only when
    // the sheet is on screen.
    PickerContent(
      show = show,
      search = search,
      onQuery = onQuery,
      onSearch = onSearch,
      onPick = onPick,
    )
  }
}

@Composable
private fun PickerContent(
  show: ShowEntity,
  search: ChannelSearch,
  onQuery: (String) -> Unit,
  onSearch: () -> Unit,
  onPick: (YtChannel) -> Unit,
) {
  val palette = show.palette
  val accent = Color(palette.accent)
  // The palette's deep colour is pulled 35% toward black and made nearly opaque, so the halftone
  // and text stay readable over any show colour.
  val sheetFill = lerp(Color(palette.deep), Color.Black, 0.35f).copy(alpha = 0.98f)

  // The sheet's solid fill on its rounded top corners, with the halftone texture over it.
  val sheetSource = remember { MutableInteractionSource() }
  // Modifier order matters here. The fill and halftone come before every padding, so they also
  // cover the chrome inset and the keyboard area. The absorbing click sits outside the paddings
  // too, so taps anywhere on the sheet never reach the scrim.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .heightIn(max = 640.dp)
      .background(
        sheetFill,
        shape = RoundedCornerShape(topStart = PrismGeometry.radiusSheet, topEnd = PrismGeometry.radiusSheet),
      )
      .halftone()
      // Consume taps inside the sheet so they don't reach the scrim's dismiss handler.
      .clickable(interactionSource = sheetSource, indication = null) { /* absorb */ }
      .padding(bottom = LocalChromeInset.current)
      // Ride above the keyboard so the search field stays visible while typing.
      .windowInsetsPadding(WindowInsets.ime)
      .padding(horizontal = 20.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // Grabber.
    Box(
      modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
      contentAlignment = Alignment.Center,
    ) {
      Box(
        modifier = Modifier
          .size(width = 40.dp, height = 5.dp)
          .background(PrismColors.white.copy(alpha = 0.28f), RoundedCornerShape(3.dp)),
      )
    }

    // Header.
    PrismText("YouTube channel", PrismType.sectionLabel, color = accent, uppercase = true)
    PrismText(show.title, PrismType.display(22.sp, 1.0f, -0.02f))
    Spacer(Modifier.height(6.dp))
    PrismText(
      "Search by name, or paste a channel link, an @handle, or a link to any of its videos.",
      PrismType.body(13.sp, FontWeight.W500),
      color = PrismColors.text62,
      maxLines = 3,
    )

    Spacer(Modifier.height(14.dp))

    // Search field — a type-in box with the accent Search button inside it.
    // Submit also fires from the keyboard's search action.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .height(52.dp)
        .background(PrismColors.white.copy(alpha = 0.06f), RoundedCornerShape(14.dp))
        .border(1.dp, PrismColors.hairline, RoundedCornerShape(14.dp))
        .padding(start = 14.dp, end = 4.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      PrismIconImage(PrismIcon.Search, null, tint = PrismColors.text50, size = 20.dp)
      Spacer(Modifier.width(10.dp))
      Box(modifier = Modifier.weight(1f)) {
        // The placeholder shares the Box with the field and is drawn beneath it. It shows only
        // while the query is empty.
        if (search.query.isEmpty()) {
          PrismText(
            "Channel, @handle or link",
            PrismType.body(15.sp),
            color = PrismColors.text42,
          )
        }
        // The field only displays `search.query`. Each edit goes to `onQuery`, so typed text
        // appears only after the caller writes it back into the state.
        BasicTextField(
          value = search.query,
          onValueChange = onQuery,
          modifier = Modifier.fillMaxWidth(),
          textStyle = PrismType.body(15.sp).copy(color = PrismColors.text),
          singleLine = true,
          cursorBrush = SolidColor(accent),
          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
          keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        )
      }
      // The button runs the same `onSearch` as the keyboard action. Nothing here checks for an
      // empty query or an ongoing load, so the caller must handle both.
      Box(
        modifier = Modifier
          .height(44.dp)
          .bouncyClickable("Search", shape = RoundedCornerShape(10.dp), onClick = onSearch)
          .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
      ) {
        PrismText("Search", PrismType.label(12.sp, tracking = 0.14f), color = accent, uppercase = true)
      }
    }

    Spacer(Modifier.height(12.dp))

    // Results / contextual states, in a scrolling column so a long result list scrolls
    // within the sheet's height cap.
    Column(
      modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      // Branch order is the display priority. Loading hides any error or stale results, and an
      // error hides the empty-result message. The "no channels" text needs `searched`, so an
      // untouched picker with no results shows nothing.
      when {
        search.loading -> PrismText(
          "Searching YouTube…",
          PrismType.meta,
          color = PrismColors.text50,
          modifier = Modifier.padding(vertical = 12.dp),
          uppercase = true,
        )
        search.error != null -> PrismText(
          search.error,
          PrismType.body(13.sp),
          color = PrismColors.text62,
          maxLines = 3,
          modifier = Modifier.padding(vertical = 12.dp),
        )
        search.searched && search.results.isEmpty() -> PrismText(
          "No channels found. Try the exact name or paste a link.",
          PrismType.body(13.sp),
          color = PrismColors.text62,
          maxLines = 3,
          modifier = Modifier.padding(vertical = 12.dp),
        )
        else -> search.results.forEach { channel ->
          val connected = channel.url == show.youtubeChannelId
          // The current channel is found by exact string equality between the result URL and
          // `youtubeChannelId`. A link written any other way will not be marked current.
          ChannelRow(
            channel = channel,
            accent = accent,
            current = connected,
            onClick = { onPick(channel) },
          )
        }
      }
    }
    Spacer(Modifier.height(16.dp))
  }
}

/** One result row — avatar · name · subscribers · chevron (becomes a check when current). */
@Composable
private fun ChannelRow(
  channel: YtChannel,
  accent: Color,
  current: Boolean,
  onClick: () -> Unit,
) {
  val shape = RoundedCornerShape(14.dp)
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .height(64.dp)
      .bouncyClickable("Use ${channel.name}", pressedScale = 0.98f, shape = shape, onClick = onClick)
      .background(
        if (current) accent.copy(alpha = 0.14f) else PrismColors.white.copy(alpha = 0.05f),
        shape,
      )
      .border(1.dp, if (current) accent.copy(alpha = 0.5f) else PrismColors.hairlineFaint, shape)
      .padding(horizontal = 12.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Avatar — the channel's image when known, a neutral disc otherwise.
    Box(
      modifier = Modifier
        .size(40.dp)
        .clip(CircleShape)
        .background(PrismColors.white.copy(alpha = 0.08f)),
    ) {
      // With no avatar URL, only the neutral disc shows. The clip comes before the background, so
      // both the disc and a loaded image are cropped to a circle.
      channel.avatarUrl?.let { url ->
        AsyncImage(
          model = url,
          contentDescription = null,
          modifier = Modifier.fillMaxSize(),
          contentScale = ContentScale.Crop,
        )
      }
    }
    Spacer(Modifier.width(12.dp))
    Column(modifier = Modifier.weight(1f)) {
      PrismText(channel.name, PrismType.rowTitle)
      // For the current channel, this line shows "Current channel" in place of the subscriber
      // count.
      PrismText(
        if (current) "Current channel" else subscribers(channel.subscribers),
        PrismType.label(11.sp, FontWeight.W500, 0.06f),
        color = PrismColors.text50,
        uppercase = true,
      )
    }
    PrismIconImage(
      if (current) PrismIcon.Check else PrismIcon.ChevronRight,
      null,
      tint = if (current) accent else PrismColors.text42,
      size = 20.dp,
    )
  }
}

/** "1.2M subscribers" / "842K subscribers" / a plain label when the count's unknown. */
private fun subscribers(n: Long): String = when {
  // A negative count means the subscriber number is unknown, so a generic label replaces it.
  n < 0 -> "YouTube channel"
  // One decimal, then a trailing ".0M" is dropped. For example, 1_250_000 gives "1.2M subscribers"
  // and 3_000_000 gives "3.0M", which becomes "3M". Rounding can reach a whole number too:
  // 9_960_000 gives "10.0M", which becomes "10M".
  n >= 1_000_000 -> "%.1fM subscribers".format(n / 1_000_000.0).replace(".0M", "M")
  // Integer division truncates rather than rounds, so 842_999 gives "842K" and 999_999 gives
  // "999K". Anything from one million up is handled by the branch above.
  n >= 1_000 -> "${n / 1_000}K subscribers"
  else -> "$n subscribers"
}
