/*
 * Provides Compose pieces for marking and showing AI-written content: a bordered "AI" badge, a row
 * that puts that badge after caller-supplied text, and a card that shows an episode summary or a
 * placeholder while one is being written. rememberAiSummary feeds that card by loading the summary
 * for one episode id and reloading it each time a change flow emits the same id.
 */
package com.cyrora.prism.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrora.prism.data.ai.AiInsights
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType

import kotlinx.coroutines.flow.Flow

/** A small "AI" badge marking AI-written content. */
@Composable
fun AiTag(modifier: Modifier = Modifier, color: Color = PrismColors.text50) {
    val shape = RoundedCornerShape(4.dp)
    // The outline uses the label color at 55% alpha, so it reads fainter than the "AI" text; the
    // padding sits inside the border.
    Box(modifier.border(1.dp, color.copy(alpha = 0.55f), shape).padding(horizontal = 4.dp, vertical = 1.dp)) {
        PrismText("AI", PrismType.label(9.5.sp, tracking = 0.12f), color = color)
    }
}

/** [text] with the [AiTag] badge appended when [ai] is true. */
@Composable
fun WithAiTag(ai: Boolean, color: Color = PrismColors.text50, modifier: Modifier = Modifier, text: @Composable () -> Unit) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        text()
        if (ai) {
            // The spacer is added only together with the badge, so untagged text gets no trailing
            // gap.
            Spacer(Modifier.width(6.dp))
            AiTag(color = color)
        }
    }
}

/** AI section card: an "AI"-tagged label with a smaller paragraph on a quiet neutral tint.
 *  Shows a placeholder while [writing] and nothing when there is neither a summary nor one being written. */
@Composable
fun AiSummaryCard(summary: AiInsights.Summary?, writing: Boolean, accent: Color, modifier: Modifier = Modifier) {
    // Returning early emits nothing at all, not even the card's background or border.
    if (summary == null && !writing) return
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier.fillMaxWidth().background(PrismColors.white.copy(alpha = 0.045f), shape)
            .border(1.dp, PrismColors.hairlineFaint, shape).padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        WithAiTag(ai = true, color = accent) {
            PrismText("Summary", PrismType.label(11.sp, tracking = 0.2f), color = accent, uppercase = true)
        }
        Spacer(Modifier.height(6.dp))
        // While the summary is null the placeholder uses the dimmer text50 color; once a summary
        // arrives it switches to text78, and maxLines lets it wrap without limit.
        PrismText(
            summary?.text ?: "Gemini Nano is writing a summary from the transcript…",
            PrismType.body(14.5.sp, FontWeight.W500).copy(lineHeight = 21.sp),
            color = if (summary != null) PrismColors.text78 else PrismColors.text50,
            maxLines = Int.MAX_VALUE,
        )
    }
}

/** Loads the summary for [episodeId] and reloads it whenever [changed] emits that id. */
@Composable
fun rememberAiSummary(
    episodeId: String,
    load: suspend (String) -> AiInsights.Summary?,
    changed: Flow<String>,
): State<AiInsights.Summary?> = produceState<AiInsights.Summary?>(null, episodeId) {
    // Keyed on episodeId, so a new id cancels the old collector and starts over from null.
    value = load(episodeId)
    // Emissions for other ids are ignored, and a null result from load clears the shown summary.
    changed.collect { if (it == episodeId) value = load(episodeId) }
}
