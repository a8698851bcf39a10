/*
 * Shows the signed-in account and lets the user rename it, change or remove its photo, open the
 * plans and sign out. All edits share two state holders. isUpdatingProfile is set before each edit
 * starts and disables the photo and name controls while true. profileErrorMessage is cleared at
 * each start and shown in red when not blank. The writes happen in helper functions launched in
 * the screen's coroutine scope, which get the repository and these holders as MutableState; the
 * photo path goes through the system content picker first. Until account is non-null only a
 * spinner shows, and the two dialogs are drawn after the Scaffold so they sit above it.
 */
package com.example.ui.screens

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.LicenseExpiryFormatter
import com.example.model.UserAccount
import com.example.ui.theme.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The signed-in user's account: name, email, photo, licence status (trial calculations left or
 * the subscription and its expiry), the way to the plans, and sign out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreen(
    account: UserAccount?,
    repository: AuthAndLicensingRepository,
    language: AppLanguage,
    onShowPlans: () -> Unit,
    onBack: () -> Unit
) {
    // Handed to the upload helper together with the picked uri.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These holders use remember, not rememberSaveable, so they return to their defaults when the
    // activity is recreated, for example on rotation; an open editor or dialog closes then.
    val isUpdatingProfile = remember { mutableStateOf(false) }
    val profileErrorMessage = remember { mutableStateOf("") }
    val editingName = remember { mutableStateOf(false) }
    val showPhotoDialog = remember { mutableStateOf(false) }
    val showSignOutDialog = remember { mutableStateOf(false) }

    // GetContent gives null when the user backs out of the picker. That case still goes to
    // finishProfilePhotoPick with the busy flag, because the Change photo button set that flag to
    // true before launching.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) {
            finishProfilePhotoPick(isUpdatingProfile)
        } else {
            // The upload helper runs on Dispatchers.IO, so its work with the picked uri stays off
            // the main thread; it gets context, uri, repository and both state holders.
            scope.launch(Dispatchers.IO) {
                accountProfilePhotoUpload(context, uri, repository, language, isUpdatingProfile, profileErrorMessage)
            }
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = Strings.menuMyAccount(language),
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack, modifier = Modifier.testTag("account_back_button")) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = harmonizedSapphireHeader,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        },
        containerColor = harmonizedSapphireBackground
    ) { innerPadding ->
        if (account == null) {
            // While account is null, only a centred spinner shows inside the Scaffold padding.
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = harmonizedSapphireCyan)
            }
            // return@Scaffold leaves only the content lambda, so the top bar stays and the dialogs
            // below still compose; after this point account is smart-cast to non-null.
            return@Scaffold
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp)
                .testTag("account_screen"),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Profile: photo, name and email
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = harmonizedSapphireCard),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, harmonizedSapphireCardBorder)
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Decoding is keyed on the Base64 string, so it reruns only when the stored
                    // photo changes, not on each recomposition. Malformed Base64 makes
                    // Base64.decode throw, which runCatching turns into null. Bytes that are not
                    // an image make decodeByteArray return null. Either way the placeholder icon
                    // shows.
                    val photo = remember(account.profilePhotoBase64) {
                        account.profilePhotoBase64?.let { b64 ->
                            runCatching {
                                val bytes = Base64.decode(b64, Base64.NO_WRAP)
                                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
                            }.getOrNull()
                        }
                    }
                    // The avatar opens the photo options dialog, but not while an update is
                    // running.
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(CircleShape)
                            .background(harmonizedSapphireInputBg)
                            .clickable(enabled = !isUpdatingProfile.value) { showPhotoDialog.value = true }
                            .testTag("account_photo"),
                        contentAlignment = Alignment.Center
                    ) {
                        if (photo != null) {
                            Image(photo, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                        } else {
                            Icon(Icons.Default.Person, contentDescription = null, tint = harmonizedSapphireFieldLabel, modifier = Modifier.size(36.dp))
                        }
                    }
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = account.displayName,
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                            modifier = Modifier.testTag("account_display_name")
                        )
                        Text(
                            text = account.email,
                            color = harmonizedSapphireTextSecondary,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.testTag("account_email")
                        )
                        // Wording and colour both follow isEmailVerified: green when verified,
                        // orange otherwise.
                        Text(
                            text = if (account.isEmailVerified) Strings.emailVerifiedStatus(language) else Strings.emailUnverifiedStatus(language),
                            color = if (account.isEmailVerified) harmonizedSapphireProfitGreen else harmonizedSapphireOrange,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                    // Only opens the inline editor; like the avatar, it is disabled while
                    // isUpdatingProfile is true.
                    IconButton(
                        onClick = { editingName.value = true },
                        enabled = !isUpdatingProfile.value,
                        modifier = Modifier.testTag("account_edit_name_button")
                    ) {
                        Icon(Icons.Default.Edit, contentDescription = Strings.editDisplayNameTitle(language), tint = harmonizedSapphireCyan)
                    }
                }
            }

            // Display name, edited in place
            if (editingName.value) {
                // This remember sits inside the if block, so the field state is dropped when
                // editing closes. Each opening therefore starts again from the current displayName
                // rather than from a cancelled draft.
                val nameInput = remember { mutableStateOf(account.displayName) }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = harmonizedSapphireCard),
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(1.dp, harmonizedSapphireCardBorder)
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(
                            text = Strings.editDisplayNameTitle(language),
                            color = harmonizedSapphireFieldLabel,
                            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                        )
                        OutlinedTextField(
                            value = nameInput.value,
                            onValueChange = { nameInput.value = it },
                            label = { Text(Strings.displayNameLabel(language)) },
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp),
                            colors = tripOutlinedTextFieldColors(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("account_name_input")
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            TextButton(onClick = { editingName.value = false }) {
                                Text(Strings.cancelAction(language), color = harmonizedSapphireFieldLabel)
                            }
                            // The name is trimmed before use, e.g. "  Driver 1  " is saved as
                            // "Driver 1". The editor closes either way, but a name that is empty
                            // after trimming starts no update and the old name stays.
                            Button(
                                onClick = {
                                    val trimmed = nameInput.value.trim()
                                    editingName.value = false
                                    if (trimmed.isNotEmpty()) {
                                        // The busy flag and the cleared error are set here, before
                                        // the coroutine starts, so the controls are disabled from
                                        // the tap on.
                                        isUpdatingProfile.value = true
                                        profileErrorMessage.value = ""
                                        // updateProfileName runs in the screen scope with no
                                        // dispatcher switch and gets the holders as MutableState,
                                        // which lets it write them.
                                        scope.launch { updateProfileName(repository, trimmed, language, isUpdatingProfile, profileErrorMessage) }
                                    }
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = harmonizedSapphireActionBlue, contentColor = Color.White),
                                modifier = Modifier.testTag("account_name_save_button")
                            ) { Text(Strings.saveAction(language)) }
                        }
                    }
                }
            }

            // The progress bar and the error line are shared by the rename, photo change and photo
            // removal paths.
            if (isUpdatingProfile.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = harmonizedSapphireCyan)
            }
            if (profileErrorMessage.value.isNotBlank()) {
                Text(
                    text = profileErrorMessage.value,
                    color = harmonizedSapphireLossRed,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.testTag("account_error")
                )
            }

            // Licence status
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = harmonizedSapphireCard),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, harmonizedSapphireCardBorder)
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = Strings.accountStatus(language),
                        color = harmonizedSapphireFieldLabel,
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                    )
                    // An active subscription takes precedence: the trial figures show only when
                    // isSubscriptionActive() is false.
                    if (account.isSubscriptionActive()) {
                        Text(
                            text = "${Strings.subscriptionTierLabel(language)}: ${Strings.activeSubscriptionPlan(account.activePlanMonths, language)}",
                            color = harmonizedSapphireProfitGreen,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                            modifier = Modifier.testTag("account_subscription")
                        )
                        // The formatter may return null, and then neither the expiry date nor the
                        // remaining time appears; isExpiringSoon turns the remaining time orange.
                        LicenseExpiryFormatter.format(account.subscriptionExpiresAtMillis, language)?.let { expiry ->
                            Text(
                                text = "${Strings.licenseExpiryLabel(language)}: ${expiry.formattedExpiryDate}",
                                color = Color.White,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.testTag("account_expiry")
                            )
                            Text(
                                text = "${Strings.licenseRemainingLabel(language)}: ${expiry.remainingText}",
                                color = if (expiry.isExpiringSoon) harmonizedSapphireOrange else Color.White,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    } else {
                        // With trial left, the remaining count shows in white; otherwise the
                        // exhausted badge shows in orange.
                        Text(
                            text = if (account.hasTrialAvailable) {
                                Strings.remainingCalculationsCount(language, account.trialCalculationsRemaining)
                            } else {
                                Strings.trialExhaustedBadge(language)
                            },
                            color = if (account.hasTrialAvailable) Color.White else harmonizedSapphireOrange,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                            modifier = Modifier.testTag("account_trial_status")
                        )
                        // Used against the allowance, e.g. 3 used of 5 reads "3/5".
                        Text(
                            text = "${Strings.calculationsUsedLabel(language)}: ${account.trialCalculationsUsed}/${account.maxFreeTrials}",
                            color = harmonizedSapphireTextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // Offered to both subscribed and trial accounts; the navigation itself is the
                    // caller's onShowPlans.
                    Button(
                        onClick = onShowPlans,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("account_plans_button"),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = harmonizedSapphireActionBlue, contentColor = Color.White)
                    ) {
                        Icon(Icons.Default.WorkspacePremium, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(Strings.homeMenuSubscriptionPlans(language), fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Only opens the confirmation dialog; nothing is signed out until its confirm button
            // is pressed.
            OutlinedButton(
                onClick = { showSignOutDialog.value = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .testTag("account_sign_out_button"),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, harmonizedSapphireLossRed)
            ) {
                Icon(Icons.Default.Logout, contentDescription = null, tint = harmonizedSapphireLossRed, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(Strings.signOutAction(language), color = harmonizedSapphireLossRed, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
            }
        }
    }

    // Reachable only from the avatar, which is disabled during an update, so a second photo action
    // cannot start while one runs.
    if (showPhotoDialog.value) {
        AlertDialog(
            onDismissRequest = { showPhotoDialog.value = false },
            title = { Text(Strings.profilePhotoOptionsTitle(language)) },
            confirmButton = {
                Button(
                    onClick = {
                        showPhotoDialog.value = false
                        isUpdatingProfile.value = true
                        profileErrorMessage.value = ""
                        try {
                            // The busy flag is already true when the picker opens. A launch that
                            // throws, such as when no app handles GetContent, goes to
                            // profilePhotoPickFailed with the exception, the busy flag and the
                            // error holder.
                            photoPicker.launch("image/*")
                        } catch (e: Exception) {
                            profilePhotoPickFailed(e, language, isUpdatingProfile, profileErrorMessage)
                        }
                    },
                    modifier = Modifier.testTag("account_change_photo_button")
                ) { Text(Strings.changePhotoAction(language)) }
            },
            dismissButton = {
                if (account?.profilePhotoBase64 != null) {
                    // Remove is offered only when a photo is stored. account is read with ?.
                    // because the dialogs sit outside the Scaffold's null check.
                    TextButton(
                        onClick = {
                            showPhotoDialog.value = false
                            isUpdatingProfile.value = true
                            profileErrorMessage.value = ""
                            scope.launch { removeProfilePhoto(repository, language, isUpdatingProfile, profileErrorMessage) }
                        },
                        modifier = Modifier.testTag("account_remove_photo_button")
                    ) { Text(Strings.removePhotoAction(language), color = harmonizedSapphireLossRed) }
                }
            }
        )
    }

    // Confirming closes the dialog first and then calls repository.signOut(); this screen does not
    // navigate anywhere after the call.
    if (showSignOutDialog.value) {
        AlertDialog(
            onDismissRequest = { showSignOutDialog.value = false },
            title = { Text(Strings.confirmSignOutTitle(language)) },
            text = { Text(Strings.confirmSignOutMessage(language)) },
            confirmButton = {
                Button(
                    onClick = {
                        showSignOutDialog.value = false
                        repository.signOut()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    modifier = Modifier.testTag("account_sign_out_confirm_button")
                ) { Text(Strings.signOutAction(language)) }
            },
            dismissButton = {
                TextButton(onClick = { showSignOutDialog.value = false }) { Text(Strings.cancelAction(language)) }
            }
        )
    }
}
