/*
 * Shows the offered update in a dialog and drives it through the AppUpdater, which supplies the
 * prompt flag and an update state holding the available release and the current step. The dialog
 * renders only while a release is available and the prompt flag is set. Taps on the main button
 * run start(), which either flags a missing install permission, so the next tap opens the system
 * permission screen, or launches the install coroutine. A resume effect retries start() once the
 * permission has been granted. The updater's step then sets the button label, the progress fill,
 * the status line and whether the dialog may be dismissed.
 */
package com.cyrora.prism.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.update.AppUpdater
import com.cyrora.prism.data.update.AppUpdater.Step
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import kotlinx.coroutines.launch

/**
 * Dialog offering the available update. The main button downloads and installs it; while Prism
 * may not install packages yet, the button opens the system permission screen instead, and the
 * install starts on its own once the user comes back (ON_RESUME) with the permission granted.
 */
@Composable
fun UpdatePrompt(updater: AppUpdater) {
    val shown by updater.prompt.collectAsStateWithLifecycle()
    val state by updater.state.collectAsStateWithLifecycle()
    // Both flows are collected before these early returns, so the subscriptions stay active.
    // Returning here also drops the remembered needsPermission flag, so a prompt that is hidden
    // and shown again starts without the permission panel.
    val release = state.available ?: return
    if (!shown) return

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // True only while the system "allow from this source" permission is what's blocking install.
    var needsPermission by remember { mutableStateOf(false) }

    // Checks canInstall() on every call rather than trusting the flag, so the flag always mirrors
    // the latest check. The install runs in the composition's coroutine scope, which is cancelled
    // if the dialog leaves composition.
    fun start() {
        if (!updater.canInstall()) {
            needsPermission = true
            return
        }
        needsPermission = false
        scope.launch { updater.install(release) }
    }

    // Return from the system grant screen: start the install once the permission is granted.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // The needsPermission guard keeps ordinary resumes, such as switching apps, from starting
        // an install the user never asked for.
        if (needsPermission && updater.canInstall()) start()
    }

    // Clear any leftover step whenever the offered release changes.
    LaunchedEffect(release.version) { updater.resetStep() }

    val step = state.step
    // Downloading carries progress and is matched by type, while Installing is compared by
    // equality. Being busy dims and disables the main button, hides Later and blocks
    // back-dismissal.
    val busy = step is Step.Downloading || step == Step.Installing

    // Outside taps never dismiss it; back does only while no download or install is underway.
    Dialog(
        onDismissRequest = { if (!busy) updater.hidePrompt() },
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        val cardShape = RoundedCornerShape(24.dp)
        // Padding is applied before the background, so the card sits 20dp in from the screen edges
        // with 24dp of inner padding. usePlatformDefaultWidth is off, so the card's width comes
        // from these modifiers.
        Column(
            Modifier
                .padding(horizontal = 20.dp)
                .fillMaxWidth()
                .background(PrismColors.neutralGround, cardShape)
                .border(1.dp, PrismColors.hairlineStrong, cardShape)
                .padding(24.dp),
        ) {
            PrismText(
                "Update ready",
                PrismType.label(12.sp, tracking = 0.2f),
                color = PrismColors.tabHome,
                uppercase = true,
            )
            Spacer(Modifier.height(10.dp))
            PrismText("Prism ${release.version}", PrismType.screenTitle.copy(fontSize = 40.sp))
            Spacer(Modifier.height(6.dp))
            PrismText(
                "You have ${updater.installedVersion}",
                PrismType.body(14.sp),
                color = PrismColors.text62,
            )

            // The notes block is skipped entirely when the release has no notes. Otherwise it is
            // capped at 260dp high and scrolls past that.
            if (release.notes.isNotEmpty()) {
                Spacer(Modifier.height(18.dp))
                PrismText(
                    "What's new",
                    PrismType.label(11.sp, tracking = 0.16f),
                    color = PrismColors.text50,
                    uppercase = true,
                )
                Spacer(Modifier.height(8.dp))
                Column(
                    Modifier
                        .heightIn(max = 260.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    release.notes.forEach { line ->
                        Row(verticalAlignment = Alignment.Top) {
                            PrismText("•", PrismType.body(15.sp), color = PrismColors.tabHome)
                            Spacer(Modifier.width(10.dp))
                            // Each note is cut off at four lines so that one long entry cannot
                            // crowd out the rest.
                            PrismText(
                                line,
                                PrismType.body(15.sp, FontWeight.W500),
                                color = PrismColors.text86,
                                maxLines = 4,
                            )
                        }
                    }
                }
            }

            // Explains why the button below opens a settings screen.
            if (needsPermission) {
                Spacer(Modifier.height(20.dp))
                // Appears only after start() has found that installs are not allowed, and stays
                // until a later check passes.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(PrismColors.surfaceSubtleStrong, RoundedCornerShape(14.dp))
                        .padding(16.dp),
                ) {
                    PrismText(
                        "One-time step",
                        PrismType.label(11.sp, tracking = 0.16f),
                        color = PrismColors.tabHome,
                        uppercase = true,
                    )
                    Spacer(Modifier.height(6.dp))
                    PrismText(
                        "Android needs your OK for Prism to install its own updates. Tap Open " +
                            "settings, turn on \"Allow from this source\", then go back. The " +
                            "update starts by itself.",
                        PrismType.body(15.sp, FontWeight.W500),
                        color = PrismColors.text86,
                        maxLines = 5,
                    )
                }
            }

            // Downloading has no status line because its progress is shown inside the button
            // itself. A failure shows the updater's own message in the queue accent colour.
            when (step) {
                is Step.Failed -> {
                    Spacer(Modifier.height(16.dp))
                    PrismText(
                        step.message,
                        PrismType.body(14.sp),
                        color = PrismColors.tabQueue,
                        maxLines = 3,
                    )
                }
                Step.Installing -> {
                    Spacer(Modifier.height(16.dp))
                    PrismText(
                        "Tap Update when Android asks. Prism closes to finish; open it again after.",
                        PrismType.body(14.sp),
                        color = PrismColors.text62,
                        maxLines = 3,
                    )
                }
                else -> {}
            }

            Spacer(Modifier.height(22.dp))

            // Order matters: needsPermission is checked first, so a leftover Failed step still
            // reads "Open settings" while the permission is missing. Example: progress 0.437
            // becomes 43.7, and toInt truncates it to "Downloading 43%".
            val label = when {
                needsPermission -> "Open settings"
                step is Step.Downloading -> "Downloading ${(step.progress * 100).toInt()}%"
                step == Step.Installing -> "Installing…"
                step is Step.Failed -> "Try again"
                else -> "Update"
            }
            val buttonShape = RoundedCornerShape(16.dp)
            // While busy, no click modifier is attached at all, so taps do nothing. When idle, a
            // tap either opens the permission screen or calls start(), which checks again in case
            // the permission was granted some other way.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(PrismColors.tabHome.copy(alpha = if (busy) 0.35f else 1f), buttonShape)
                    .then(
                        if (busy) Modifier
                        else Modifier.bouncyClickable(label, shape = buttonShape) {
                            if (needsPermission) {
                                context.startActivity(updater.installPermissionIntent())
                            } else {
                                start()
                            }
                        },
                    ),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Download progress fills the button from its start edge.
                if (step is Step.Downloading) {
                    // Drawn at full opacity over the dimmed base, so the filled part stands out.
                    // coerceIn keeps at least a 2% sliver visible at zero progress and caps the
                    // fill at full width. For example, progress 0.5 fills half the button.
                    Box(
                        Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(step.progress.coerceIn(0.02f, 1f))
                            .background(PrismColors.tabHome, buttonShape),
                    )
                }
                // Declared after the fill so that it draws on top of it. It is aligned to the
                // centre on its own, while the Box's CenterStart alignment anchors the fill at the
                // start edge.
                PrismText(
                    label,
                    PrismType.title(20.sp),
                    color = PrismColors.onAccent,
                    modifier = Modifier.align(Alignment.Center),
                )
            }

            // Later only hides the prompt; it leaves the updater's step as it is.
            if (!busy) {
                Spacer(Modifier.height(6.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .bouncyClickable("Later", shape = buttonShape) { updater.hidePrompt() },
                    contentAlignment = Alignment.Center,
                ) {
                    PrismText(
                        "Later",
                        PrismType.label(13.sp, tracking = 0.14f),
                        color = PrismColors.text62,
                        uppercase = true,
                    )
                }
            }
        }
    }
}
