/*
 * Draws the email verification screen and starts the check and resend work from it. Four
 * remembered holders (two busy flags, an error flag and a status message) are passed to the
 * suspend helpers checkEmailVerified and resendVerificationEmail, which run in the composition's
 * coroutine scope. The screen reads those holders back to disable buttons, show a spinner and
 * colour the status card. A lifecycle observer adds a third path, checkVerifiedAndNotify, which
 * gets only the repository and onVerified and none of the holders.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.ui.theme.*
import kotlinx.coroutines.launch

/**
 * Shown to a signed-in user whose address is not verified yet: resend the link, check after
 * following it ("I have verified"), or sign in with another account. The check also runs each
 * time the app comes back to the foreground.
 */
@Composable
fun EmailVerificationScreen(
    repository: AuthAndLicensingRepository,
    language: AppLanguage,
    onVerified: () -> Unit,
    onChangeAccount: () -> Unit
) {
    // Coroutines launched here are cancelled when the screen leaves composition, so a check or
    // resend still running at that point is abandoned.
    val scope = rememberCoroutineScope()
    // Each button has its own busy flag, so a check can run while a resend is still in flight, and
    // the other way round.
    val isResending = remember { mutableStateOf(false) }
    val isChecking = remember { mutableStateOf(false) }
    // Chooses the colour of the status card: red when true, green when false.
    val isError = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf("") }
    // Read once with no key, so the address stays fixed even if the current user changes later. A
    // missing user or address gives "", which hides the address line.
    val email = remember { repository.currentUser?.email.orEmpty() }

    // Coming back from the mail app re-checks silently; only a verified result calls onVerified.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner removes the old observer and registers a fresh one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // A lifecycle replays past events to an observer added late, so if the screen
                // appears while already resumed, this check also runs once straight away.
                scope.launch { checkVerifiedAndNotify(repository, onVerified) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // As the last expression of the DisposableEffect block, this result is the cleanup that
        // runs when the effect leaves or its key changes.
        RemoveObserverOnDispose(lifecycleOwner, observer)
    }

    Scaffold(containerColor = harmonizedSapphireBackground) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 32.dp)
                .testTag("email_verification_screen"),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Null description because the icon is decorative; the title below carries the
            // meaning.
            Icon(
                Icons.Default.MarkEmailRead,
                contentDescription = null,
                tint = harmonizedSapphireOrange,
                modifier = Modifier.size(64.dp)
            )
            Text(
                text = Strings.verifyEmailTitle(language),
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold, fontSize = 22.sp),
                color = Color.White,
                textAlign = TextAlign.Center
            )
            if (email.isNotBlank()) {
                Text(
                    text = email,
                    color = harmonizedSapphireCyan,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
                )
            }
            Text(
                text = Strings.verifyEmailMessage(language),
                color = harmonizedSapphireTextSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )

            // An empty message hides the card, so nothing shows until a check or resend sets one.
            if (statusMessage.value.isNotBlank()) {
                // For example, an error gives a red border and a red fill at 16% opacity behind
                // white text.
                val tint = if (isError.value) harmonizedSapphireLossRed else harmonizedSapphireProfitGreen
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("email_verification_status"),
                    colors = CardDefaults.cardColors(containerColor = tint.copy(alpha = 0.16f)),
                    shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(1.dp, tint)
                ) {
                    Text(
                        text = statusMessage.value,
                        color = Color.White,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(12.dp)
                    )
                }
            }

            // The flag is set before launching, so a second tap is blocked before the coroutine
            // even starts.
            Button(
                onClick = {
                    isChecking.value = true
                    scope.launch {
                        // This file never sets isChecking back to false, so the button stays
                        // disabled and keeps the spinner until this call changes the flag.
                        checkEmailVerified(repository, isChecking, onVerified, language, isError, statusMessage)
                    }
                },
                enabled = !isChecking.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .testTag("email_verification_check_button"),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = harmonizedSapphireActionBlue, contentColor = Color.White)
            ) {
                // The spinner replaces the label for as long as the check is busy.
                if (isChecking.value) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = Color.White)
                } else {
                    Text(Strings.checkVerificationStatus(language), fontWeight = FontWeight.Bold)
                }
            }

            // Same pattern as the check button: the flag is raised first, and only
            // resendVerificationEmail can clear it, since this file never does.
            OutlinedButton(
                onClick = {
                    isResending.value = true
                    scope.launch {
                        resendVerificationEmail(repository, isResending, language, isError, statusMessage)
                    }
                },
                enabled = !isResending.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .testTag("email_verification_resend_button"),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, harmonizedSapphireCardBorder),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = harmonizedSapphireCard, contentColor = Color.White)
            ) {
                // Unlike the check button, the resend button shows no spinner; it is only disabled
                // while busy.
                Text(Strings.resendVerificationEmail(language))
            }

            // The callback is passed on as it is; this file does nothing else before leaving.
            TextButton(
                onClick = onChangeAccount,
                modifier = Modifier.testTag("email_verification_change_account_button")
            ) {
                Text(Strings.backToSignIn(language), color = harmonizedSapphireCyan, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
