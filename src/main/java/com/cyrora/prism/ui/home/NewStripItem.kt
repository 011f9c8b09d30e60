package com.cyrora.prism.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal
import com.cyrora.prism.navigation.PrismNav

/**
 * Row body for the new-episodes strip. Every entry in items must be an EpisodeWithShow, or the
 * cast below throws.
 */
class NewStripItem(
    private val items: List<*>,
    private val revealer: RevealState,
    private val nav: PrismNav,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val show = items[index] as EpisodeWithShow
            // Keeps only the scope and index change bits, mask 0x7e.
            val itemDirty = dirty and 0x7e
            composer.startReplaceGroup(-1339981159)
            sourceInformation(
                composer,
                "CN(i,e)*275@12276L33,275@12311L29,275@12210L130:HomeScreen.kt#qw698l"
            )
            // isFirst holds only at index 0. isLeftCol holds for odd indices such as 1 and 3.
            val isFirst = index == 0
            val isLeftCol = (index % 2) == 1
            // Shifting left by 6 and masking with 0x1c00 moves the index bits into higher
            // positions, so 0x10 becomes 0x400.
            val modifier = Modifier.reveal(
                revealer, show.episode.id, index, composer, ((itemDirty shl 6) and 0x1c00) or 6
            )
            sourceInformationMarkerStart(composer, 788061925, "CC(remember):HomeScreen.kt#9igjgp")
            // Rebuild the open handler when nav or this row's show changes, so a click opens the
            // current episode.
            val navInvalid = composer.changedInstance(nav) or composer.changedInstance(show)
            var openValue = composer.rememberedValue()
            if (navInvalid || openValue == Composer.Empty) {
                openValue = NewStripNav(nav, show)
                composer.updateRememberedValue(openValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onOpen = openValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            NewCard(show, isFirst, isLeftCol, modifier, onOpen, composer, 0)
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
