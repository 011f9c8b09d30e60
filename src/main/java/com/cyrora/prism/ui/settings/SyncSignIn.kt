/*
 * Shows a dialog that collects an email and password and hands them to a suspend callback, either
 * to sign in or to create an account depending on a toggle. SyncSignInDialog holds all form state
 * in remembered Compose state. Its local submit function validates the input, marks the form busy
 * and launches onSubmit in the composition's coroutine scope. Success dismisses the dialog, and
 * failure shows the error text. While busy, cancelling, switching mode and outside dismissal are
 * blocked. Field draws each rounded input with a placeholder hint.
 */
package com.cyrora.prism.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType

import kotlinx.coroutines.launch

/**
 * Sign in (or create an account) to turn on cross-device sync.
 */
@Composable
fun SyncSignInDialog(
    onSubmit: suspend (email: String, password: String, create: Boolean) -> Result<Unit>,
    onDismiss: () -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var create by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Recomputed on every recomposition. For example, "a@b" with "12345" is invalid and "123456"
    // is valid. It also turns false while busy, which keeps a second submission from starting
    // while one is running.
    val valid = email.contains("@") && password.length >= 6 && !busy

    // The check is repeated here because the keyboard Done action calls submit directly, bypassing
    // the confirm button's enabled state.
    fun submit() {
        if (!valid) return
        busy = true
        error = null
        // Runs in a scope tied to the dialog's composition, so the call is cancelled if the dialog
        // leaves composition first.
        scope.launch {
            // Success closes the dialog. On failure, the exception message is shown, with a fixed
            // fallback when the message is null. In both cases busy is cleared afterwards so the
            // form can be retried.
            onSubmit(email, password, create).onSuccess { onDismiss() }
                .onFailure { error = it.message ?: "Couldn't sign in" }
            busy = false
        }
    }

    // Back presses and taps outside the dialog are ignored while a request is in flight.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(if (create) "Create your sync account" else "Sign in to sync") },
        text = {
            Column {
                PrismText(
                    "Keeps your shows, progress, Up Next and settings the same on this phone and on Prism for Windows.",
                    PrismType.body(13.sp, FontWeight.W500), color = PrismColors.text62, maxLines = 3,
                )
                Spacer(Modifier.height(14.dp))
                // Input is trimmed on every edit, so leading and trailing spaces never reach
                // validation or onSubmit.
                Field(email, { email = it.trim() }, "Email", KeyboardType.Email, ImeAction.Next)
                Spacer(Modifier.height(10.dp))
                Field(
                    password, { password = it },
                    if (create) "Password (6+ characters)" else "Password",
                    KeyboardType.Password, ImeAction.Done, secret = true, onDone = ::submit,
                )
                error?.let {
                    Spacer(Modifier.height(10.dp))
                    // Shown only after a failed attempt, and capped at three lines.
                    PrismText(it, PrismType.body(13.sp, FontWeight.W600), color = Color(0xFFFF7A7A), maxLines = 3)
                }
                Spacer(Modifier.height(6.dp))
                // Switching between sign-in and create clears any earlier error, and the toggle is
                // disabled while busy.
                TextButton(
                    onClick = { create = !create; error = null },
                    enabled = !busy,
                ) { Text(if (create) "I already have an account" else "First time? Create an account") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancel") }
        },
        confirmButton = {
            TextButton(onClick = ::submit, enabled = valid) { Text(if (busy) "…" else if (create) "Create" else "Sign in") }
        },
    )
}

@Composable
private fun Field(
    value: String,
    onChange: (String) -> Unit,
    hint: String,
    type: KeyboardType,
    ime: ImeAction,
    secret: Boolean = false,
    onDone: () -> Unit = {},
) {
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(PrismColors.white.copy(alpha = 0.06f), shape)
            .border(1.dp, PrismColors.hairline, shape)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The hint is a placeholder drawn under the text field in the same Box. It disappears as
        // soon as any character is entered.
        if (value.isEmpty()) {
            PrismText(hint, PrismType.body(16.sp), color = PrismColors.text42)
        }
        // Only the Done action is wired to onDone. The email field uses Next, so its onDone
        // default is never triggered. When secret is true, the password is masked and autocorrect
        // stays off.
        BasicTextField(
            value = value,
            onValueChange = onChange,
            singleLine = true,
            textStyle = PrismType.body(16.sp).copy(color = PrismColors.text),
            cursorBrush = SolidColor(PrismColors.text),
            visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = type,
                imeAction = ime,
            ),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
