package com.cyrora.prism.ui.show

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.SkeletonText
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.components.topInsets

// This part of the ShowScreen file holds the skeleton layout shown while a podcast
// show is loading: a top bar with a back button, a spacer, and the title and
// episode-count placeholders.
@Composable
fun BoxScope.showSkeletonContent(
    nav: PrismNav,
    title: String,
    titleColor: Color,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Top bar
        Row(
            modifier = Modifier.fillMaxWidth().topInsets().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // remember keyed on nav keeps one lambda across recompositions, so IconTapTarget gets
            // the same onClick each time; a new one is made only when nav changes.
            val back = remember(nav) { { nav.pop() } }
            IconTapTarget(PrismIcon.ArrowBack, contentDescription = "Back", onClick = back, enabled = true)
        }

        Spacer(Modifier.height(96.dp))

        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 0.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Fixed sample text; no episode count is read here.
            SkeletonText("PODCAST · 000 EPISODES", style = PrismType.sectionLabel)
            Spacer(Modifier.height(12.dp))
            // A title known before loading ends is shown at once; a blank or whitespace-only title
            // falls back to the placeholder.
            if (title.isNotBlank()) {
                StrokeTitle(title, typography = PrismType.display(42.sp, 0.92f), color = titleColor, maxLines = 3)
            } else {
                // Uses the same display style as the real title, so the placeholder's size matches
                // it.
                SkeletonText("Loading the show", style = PrismType.display(42.sp, 0.92f))
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}
