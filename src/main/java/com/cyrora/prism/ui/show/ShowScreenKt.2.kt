package com.cyrora.prism.ui.show

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.components.EmptyHint
import com.cyrora.prism.ui.components.UndoController
import com.cyrora.prism.ui.components.topInsets

// Remembered state factories and their property accessors used by ShowScreen
internal fun ShowScreenLambda27Lambda26(): MutableState<Boolean> = mutableStateOf(false)
private fun ShowScreenLambda28(state: MutableState<Boolean>): Boolean {
    return state.value
}
private fun ShowScreenLambda29(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }
/**
 * The filter starts at All, and no setter is defined beside this getter.
 */
internal fun ShowScreenLambda31Lambda30(): MutableState<EpisodeFilter> = mutableStateOf(EpisodeFilter.All)
private fun ShowScreenLambda32(state: MutableState<EpisodeFilter>): EpisodeFilter {
    return state.value
}
/**
 * This flag starts true, unlike the other boolean states here, which start false.
 */
internal fun ShowScreenLambda35Lambda34(): MutableState<Boolean> = mutableStateOf(true)
private fun ShowScreenLambda36(state: MutableState<Boolean>): Boolean {
    return state.value
}
private fun ShowScreenLambda37(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }
/**
 * Starts null until a value is set through the state.
 */
internal fun ShowScreenLambda39Lambda38(): MutableState<Int?> = mutableStateOf(null)
private fun ShowScreenLambda40(state: MutableState<Int?>): Int? {
    return state.value
}
internal fun ShowScreenLambda43Lambda42(): MutableState<Boolean> = mutableStateOf(false)
private fun ShowScreenLambda44(state: MutableState<Boolean>): Boolean {
    return state.value
}
private fun ShowScreenLambda45(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }
internal fun ShowScreenLambda47Lambda46(): MutableState<Boolean> = mutableStateOf(false)
private fun ShowScreenLambda48(state: MutableState<Boolean>): Boolean {
    return state.value
}
private fun ShowScreenLambda49(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }
internal fun ShowScreenLambda51(state: MutableState<Set<String>>): Set<String> {
    return state.value
}
/**
 * The back callback is handed to the controller unchanged, so the caller decides what the undo
 * action restores.
 */
internal fun ShowScreenLambda54Lambda53(controller: UndoController, msg: String, back: () -> Unit) { controller.show(msg, back) }

// Error layout shown when the show fails to load
@Composable
internal fun BoxScope.ShowScreenLambda57(nav: PrismNav, state: State<String?>) {
    // Top insets keep the content clear of the status bar.
    Column(
        modifier = Modifier
            .topInsets()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(8.dp))
        // Back pops the navigation stack, so the error view never blocks leaving the screen.
        IconTapTarget(PrismIcon.ArrowBack, "Back", nav::pop, Modifier, true)
        // A null from ShowScreenLambda20 is replaced, so EmptyHint always gets a non-null detail
        // and the hint still shows when no reason is known.
        EmptyHint(
            "Couldn't load this show",
            ShowScreenLambda20(state) ?: "",
        )
    }
}
