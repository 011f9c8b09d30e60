package com.cyrora.prism.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.PlayerConnection

/**
 * Row body for the neutral home list. Every entry in items must be an EpisodeWithShow, or the cast
 * below throws.
 */
class NeutralHomeItem(
    private val items: List<*>,
    private val nav: PrismNav,
    private val player: PlayerConnection,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        // If the caller left the scope bits at zero, ask the composer whether scope changed: 4
        // means changed, 2 means unchanged.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Same for index, in the next bit pair: 32 means changed, 16 means unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when this mask matches 146; otherwise it runs again.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val show = items[index] as EpisodeWithShow
            composer.startReplaceGroup(-412642609)
            sourceInformation(
                composer,
                "CN(i,e)*425@18605L24,426@18656L29,427@18712L29,423@18503L253:HomeScreen.kt#qw698l"
            )
            // Passes index + 1, so row 0 passes 1 and row 3 passes 4.
            val modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp)
                .staggeredEntrance(index + 1, composer, 6)
            sourceInformationMarkerStart(composer, -13306380, "CC(remember):HomeScreen.kt#9igjgp")
            // Rebuild the open handler when nav or this row's show instance changes, so a click
            // acts on the current episode.
            val navInvalid = composer.changedInstance(nav) or composer.changedInstance(show)
            var openValue = composer.rememberedValue()
            // Composer.Empty means nothing has been remembered in this slot yet, as on first
            // composition.
            if (navInvalid || openValue == Composer.Empty) {
                openValue = NeutralHomeNav(nav, show)
                composer.updateRememberedValue(openValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onOpen = openValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            // Remembered slots are read back in call order, so the open handler must stay before
            // the play handler.
            sourceInformationMarkerStart(composer, -13304588, "CC(remember):HomeScreen.kt#9igjgp")
            val playInvalid = composer.changedInstance(player) or composer.changedInstance(show)
            var playValue = composer.rememberedValue()
            if (playInvalid || playValue == Composer.Empty) {
                playValue = NeutralHomePlay(player, show)
                composer.updateRememberedValue(playValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onPlay = playValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            NeutralCard(show, modifier, onOpen, onPlay, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Nothing relevant changed, so the previous output for this group is kept.
        composer.skipToGroupEnd()
    }
}
