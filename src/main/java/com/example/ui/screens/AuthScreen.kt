/*
 * Shows one form that switches between sign-in, registration and password reset according to an
 * integer mode kept in composition state. Input that passes the local checks goes to
 * authSignInAction, authRegisterAction or authPasswordResetAction, each launched on a coroutine.
 * All field, loading and message state lives in remembered MutableState objects inside AuthScreen.
 * The submit lambda checks that state, sets the loading flag, then passes the state holders
 * themselves to the chosen action. The layout reads the same mode to pick which fields, labels and
 * footer links appear; system back and the top-bar arrow first return to sign-in and call onBack
 * only from there.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.ui.theme.*
import kotlinx.coroutines.launch

/**
 * Authentication screen with sign-in, registration and password-reset modes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthScreen(
    repository: AuthAndLicensingRepository,
    language: AppLanguage,
    onAuthSuccess: () -> Unit,
    onToggleLanguage: () -> Unit,
    onBack: () -> Unit
) {
    // Only the values 0, 1 and 2 are ever assigned in this function. remember keeps this and every
    // other state below across recompositions but not across activity recreation, so a rotation
    // puts the screen back in sign-in mode with empty fields.
    val mode = remember { mutableIntStateOf(0) } // 0 = Login, 1 = Register, 2 = Forgot
    // Every user-facing literal below comes as a pair chosen by this flag, so any AppLanguage
    // other than BURMESE gets the English text.
    val isMyanmar = language == AppLanguage.BURMESE

    // From register or reset, the system back gesture returns to sign-in instead of leaving the
    // screen, and only a back press while already in sign-in reaches onBack. The top-bar arrow
    // repeats this branch, so the two must be changed together.
    BackHandler {
        if (mode.intValue != 0) {
            mode.intValue = 0
        } else {
            onBack()
        }
    }

    // Coroutines launched from this scope are cancelled when AuthScreen leaves the composition,
    // which ends any auth request still pending at that point.
    val scope = rememberCoroutineScope()

    // Credential Fields
    val fullName = remember { mutableStateOf("") }
    // Email, password and confirmation are shared by all three modes and are not cleared on a mode
    // switch. For example, an email typed in sign-in is still filled in after tapping "Forgot
    // Password?".
    val email = remember { mutableStateOf("") }
    // Hidden in reset mode but kept, so returning to sign-in shows the same password again.
    val password = remember { mutableStateOf("") }
    // Read only in register mode, where it must equal password exactly.
    val confirmPassword = remember { mutableStateOf("") }

    // The two show/hide toggles are independent, so the password can be shown while the
    // confirmation stays masked.
    val passwordVisible = remember { mutableStateOf(false) }
    val confirmVisible = remember { mutableStateOf(false) }
    // The option starts checked. Both the checkbox and its label toggle this same state; sign-in
    // passes it on, and unchecked the session ends at the app's next start.
    val rememberMe = remember { mutableStateOf(true) }

    // While true, the submit button is disabled and shows a spinner, so a second tap cannot start
    // a second request for the same submission.
    val isLoading = remember { mutableStateOf(false) }
    // A non-null value shows the red card. Editing any text field sets it back to null, so a stale
    // error disappears as soon as the user starts correcting input.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // A non-null value shows the green card. Typing does not clear it; only submit and the
    // mode-switch controls do.
    val successMessage = remember { mutableStateOf<String?>(null) }

    // The lambda is labelled so each failed check can leave early with return@submit before
    // isLoading is set and before any coroutine starts.
    val submit: () -> Unit = submit@{
        // Validate inputs
        errorMessage.value = null
        // Both messages are cleared first, so a card left over from the previous attempt never
        // sits next to the result of this one.
        successMessage.value = null

        // This is the only check that applies to all three modes. isBlank treats whitespace-only
        // input as empty, so "   " is rejected. The address format is not checked here.
        if (email.value.isBlank()) {
            errorMessage.value = if (isMyanmar) "အီးမေးလ် ထည့်သွင်းပေးပါ" else "Please enter your email."
            return@submit
        }

        // No branch matches a mode outside 0, 1 and 2, so submit would do nothing for such a
        // value.
        when (mode.intValue) {
            0 -> {
                // Login
                if (password.value.isBlank()) {
                    errorMessage.value =
                        if (isMyanmar) "စကားဝှက် ထည့်သွင်းပေးပါ" else "Please enter your password."
                    return@submit
                }
                // The flag is set before launch, so the button is disabled on the next frame even
                // before the coroutine starts running.
                isLoading.value = true
                // The MutableState objects themselves are passed, not their current values. Only
                // rememberMe goes in as a plain Boolean, read at the moment of the tap.
                scope.launch {
                    // The loading flag is cleared before the result is handled, on both paths, so
                    // the button is enabled again after a failure. The failure text comes from
                    // AuthErrorMapper in the chosen language.
                    authSignInAction(repository, email, password, rememberMe.value, isLoading, onAuthSuccess, language, errorMessage)
                }
            }

            // The length check runs before the match check. For example, "abc" against "abd"
            // reports the length error, not the mismatch.
            1 -> {
                // Register
                if (password.value.length < 6) {
                    errorMessage.value =
                        if (isMyanmar) "စကားဝှက်သည် အနည်းဆုံး ၆ လုံး ရှိရပါမည်" else "Password must be at least 6 characters."
                    return@submit
                }
                // The comparison is exact and case-sensitive, so "Secret1" and "secret1" count as
                // different.
                if (password.value != confirmPassword.value) {
                    errorMessage.value =
                        if (isMyanmar) "စကားဝှက်နှစ်ခု မတူညီပါ" else "Passwords do not match."
                    return@submit
                }
                // fullName is passed along without any check, so a registration can be submitted
                // with an empty name.
                isLoading.value = true
                // The same state objects used by the form are handed over, including fullName as a
                // MutableState rather than a String.
                scope.launch {
                    authRegisterAction(repository, email, password, fullName, isLoading, onAuthSuccess, language, errorMessage)
                }
            }

            // Only the email is required here. The password fields are hidden in this mode and are
            // not read. On success the "link sent" text is shown in the green card and the mode
            // does not change.
            2 -> {
                // Send Recovery link
                isLoading.value = true
                // This is the only action that gets successMessage. The sign-in and register calls
                // do not receive it, so only a reset can fill the green card.
                scope.launch {
                    authPasswordResetAction(repository, email, isLoading, language, successMessage, errorMessage)
                }
            }
        }
    }

    // innerPadding from the Scaffold keeps the scrolling content clear of the top bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = "",
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
                    )
                },
                navigationIcon = {
                    IconButton(onClick = {
                        if (mode.intValue != 0) {
                            // Same branch as the BackHandler above: leave register or reset for
                            // sign-in first.
                            mode.intValue = 0
                        } else {
                            // Called only from sign-in mode, so the caller's back navigation never
                            // runs while a secondary form is open.
                            onBack()
                        }
                    }, modifier = Modifier.testTag("auth_back_button")) {
                        // The test tag on this button and the others in this file are identifiers
                        // for finding nodes by tag. Renaming a tag breaks any lookup that uses the
                        // old one.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    // Compact language toggle
                    Surface(
                        onClick = onToggleLanguage,
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .testTag("auth_language_toggle"),
                        shape = RoundedCornerShape(10.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.5.dp, harmonizedSapphireOrange)
                    ) {
                        // onToggleLanguage only notifies the caller; the new language comes back
                        // through the language parameter on the next recomposition. Messages
                        // already stored in errorMessage or successMessage are plain Strings, so
                        // they stay in the language used when they were set.
                        Text(
                            text = Strings.compactLanguageBadge(language),
                            color = harmonizedSapphireOrange,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp
                            ),
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = harmonizedSapphireHeader
                )
            )
        },
        containerColor = harmonizedSapphireBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Width-limited content column
            Column(
                modifier = Modifier
                    .widthIn(max = 480.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The inner column is capped at 480dp and centred by the outer column, so on wide
                // screens the form does not stretch edge to edge. The outer column scrolls, so the
                // taller register form stays reachable above an open keyboard.
                Spacer(modifier = Modifier.height(12.dp))

                // The else branch covers mode 2, the reset heading.
                Text(
                    text = when (mode.intValue) {
                        0 -> if (isMyanmar) "အကောင့်ဝင်ရန်" else "Sign In"
                        1 -> if (isMyanmar) "အကောင့်အသစ်ဖွင့်ရန်" else "Create Account"
                        else -> if (isMyanmar) "စကားဝှက် ပြန်လည်ရယူရန်" else "Reset Password"
                    },
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold, fontSize = 24.sp),
                    color = Color.White,
                    textAlign = TextAlign.Center
                )

                // The alert cards sit between the heading and the fields, so they push the form
                // down while visible.
                Spacer(modifier = Modifier.height(24.dp))

                // Validation and Success Alerts
                AnimatedVisibility(visible = errorMessage.value != null) {
                    // The value is read again through a null-safe let, because a MutableState
                    // property cannot be smart-cast after the visibility check. If it is null,
                    // nothing is drawn.
                    errorMessage.value?.let { err ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 16.dp),
                            colors = CardDefaults.cardColors(containerColor = harmonizedSapphireLossRed.copy(alpha = 0.16f)),
                            shape = RoundedCornerShape(10.dp),
                            border = BorderStroke(1.dp, harmonizedSapphireLossRed)
                        ) {
                            // The icon is decorative (null content description), so screen readers
                            // announce only the message text.
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                Icon(
                                    Icons.Default.Warning,
                                    contentDescription = null,
                                    tint = harmonizedSapphireLossRed,
                                    modifier = Modifier.size(18.dp)
                                )
                                // Fixed gap between the warning icon and the message text.
                                Spacer(modifier = Modifier.width(8.dp))
                                // The message is shown exactly as stored; any wording or
                                // translation happened where errorMessage was set.
                                Text(
                                    text = err,
                                    color = Color(0xFFFCA5A5),
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }

                // Mirrors the error card. In the shown code it becomes visible only after a
                // password-reset request.
                AnimatedVisibility(visible = successMessage.value != null) {
                    // Same null-safe re-read as the error card, for the same smart-cast reason.
                    successMessage.value?.let { msg ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 16.dp),
                            colors = CardDefaults.cardColors(containerColor = harmonizedSapphireProfitGreen.copy(alpha = 0.16f)),
                            shape = RoundedCornerShape(10.dp),
                            border = BorderStroke(1.dp, harmonizedSapphireProfitGreen)
                        ) {
                            // Same row layout as the error card, with the mail-read icon instead
                            // of the warning icon.
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // Decorative icon with no content description; only the text is
                                // announced.
                                Icon(
                                    Icons.Default.MarkEmailRead,
                                    contentDescription = null,
                                    tint = harmonizedSapphireProfitGreen,
                                    modifier = Modifier.size(18.dp)
                                )
                                // Same icon-to-text gap as the error card.
                                Spacer(modifier = Modifier.width(8.dp))
                                // Shows the reset confirmation text stored by the reset action.
                                Text(
                                    text = msg,
                                    color = Color(0xFFA7F3D0),
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }

                // Main Forms
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The visible fields depend on the mode. Register shows name, email, password
                    // and confirmation. Sign-in shows email, password and the remember-me row.
                    // Reset shows email only.
                    if (mode.intValue == 1) {
                        // Name input (Register ONLY)
                        OutlinedTextField(
                            value = fullName.value,
                            onValueChange = { fullName.value = it; errorMessage.value = null },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("auth_fullname_input"),
                            label = { Text(if (isMyanmar) "အမည်အပြည့်အစုံ" else "Full Name") },
                            placeholder = { Text(if (isMyanmar) "အမည် ထည့်သွင်းပါ" else "Full Name") },
                            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null, tint = harmonizedSapphireActionBlue) },
                            shape = RoundedCornerShape(10.dp),
                            singleLine = true,
                            colors = tripOutlinedTextFieldColors()
                        )
                    }

                    // Email Input
                    OutlinedTextField(
                        value = email.value,
                        onValueChange = { email.value = it; errorMessage.value = null },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("auth_email_input"),
                        label = { Text(if (isMyanmar) "အီးမေးလ်" else "Email") },
                        placeholder = { Text(if (isMyanmar) "အီးမေးလ် လိပ်စာ ထည့်ပါ" else "Email") },
                        leadingIcon = { Icon(Icons.Default.Email, contentDescription = null, tint = harmonizedSapphireActionBlue) },
                        shape = RoundedCornerShape(10.dp),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        colors = tripOutlinedTextFieldColors()
                    )

                    // In reset mode this field is hidden rather than cleared, which matches submit
                    // never reading the password in mode 2.
                    if (mode.intValue != 2) {
                        // Password Input
                        OutlinedTextField(
                            value = password.value,
                            onValueChange = { password.value = it; errorMessage.value = null },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("auth_password_input"),
                            label = { Text(if (isMyanmar) "စကားဝှက်" else "Password") },
                            placeholder = { Text(if (isMyanmar) "စကားဝှက် ထည့်ပါ" else "Password") },
                            leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null, tint = harmonizedSapphireActionBlue) },
                            trailingIcon = {
                                IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                                    // The icon shows the current state, and the description names
                                    // the action a tap performs: when the text is visible, the
                                    // open-eye icon is labelled "Hide password".
                                    Icon(
                                        imageVector = if (passwordVisible.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                                        contentDescription = if (passwordVisible.value) "Hide password" else "Show password",
                                        tint = harmonizedSapphireFieldLabel
                                    )
                                }
                            },
                            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            shape = RoundedCornerShape(10.dp),
                            singleLine = true,
                            colors = tripOutlinedTextFieldColors()
                        )
                    }

                    // Appears only in register mode, the only branch of submit that compares it
                    // with password.
                    if (mode.intValue == 1) {
                        // Confirm Password Input (Register ONLY)
                        OutlinedTextField(
                            value = confirmPassword.value,
                            onValueChange = { confirmPassword.value = it; errorMessage.value = null },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("auth_confirm_password_input"),
                            label = { Text(if (isMyanmar) "စကားဝှက် ထပ်ရိုက်ပါ" else "Confirm Password") },
                            placeholder = { Text(if (isMyanmar) "စကားဝှက် အတည်ပြုပါ" else "Confirm Password") },
                            leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null, tint = harmonizedSapphireActionBlue) },
                            trailingIcon = {
                                IconButton(onClick = { confirmVisible.value = !confirmVisible.value }) {
                                    // Driven by confirmVisible, separate from the main password
                                    // field's toggle.
                                    Icon(
                                        imageVector = if (confirmVisible.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                                        contentDescription = if (confirmVisible.value) "Hide password" else "Show password",
                                        tint = harmonizedSapphireFieldLabel
                                    )
                                }
                            },
                            visualTransformation = if (confirmVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            shape = RoundedCornerShape(10.dp),
                            singleLine = true,
                            colors = tripOutlinedTextFieldColors()
                        )
                    }

                    // Appears only in sign-in mode. Its value is kept when switching modes, so an
                    // unchecked box stays unchecked after a trip to the register form.
                    if (mode.intValue == 0) {
                        // Remember me
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The checkbox and the label below toggle the same state, so either
                            // one flips it.
                            Checkbox(
                                checked = rememberMe.value,
                                onCheckedChange = { rememberMe.value = it },
                                colors = CheckboxDefaults.colors(
                                    checkedColor = harmonizedSapphireActionBlue,
                                    uncheckedColor = harmonizedSapphireFieldLabel,
                                    checkmarkColor = Color.White
                                )
                            )
                            // Small fixed gap between the checkbox and its tappable label.
                            Spacer(modifier = Modifier.width(4.dp))
                            // The label's own clickable area makes the text toggle the option as
                            // well.
                            Text(
                                text = if (isMyanmar) "မှတ်ထားပေးပါ" else "Remember me",
                                color = Color(0xFFE2E8F0),
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.clickable {
                                    // Flips the current value instead of setting one, which keeps
                                    // it in step with the checkbox.
                                    rememberMe.value = !rememberMe.value
                                }
                            )
                        }
                    }

                    // This spacer and the column's 14dp spacing set the gap above the submit
                    // button.
                    Spacer(modifier = Modifier.height(4.dp))

                    // Submit button, shows a spinner while loading
                    Button(
                        onClick = submit,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .testTag("auth_submit_button"),
                        enabled = !isLoading.value,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = harmonizedSapphireActionBlue,
                            contentColor = Color.White
                        )
                    ) {
                        // The spinner replaces the label instead of sitting beside it, so the
                        // button keeps its fixed 50dp height while loading.
                        if (isLoading.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                                color = Color.White
                            )
                        } else {
                            // The label follows the mode, and else covers reset.
                            Text(
                                text = when (mode.intValue) {
                                    // Sign-in button label.
                                    0 -> if (isMyanmar) "အကောင့်ဝင်မည်" else "Sign In"
                                    // Register button label.
                                    1 -> if (isMyanmar) "အကောင့်ဖွင့်မည်" else "Register"
                                    else -> if (isMyanmar) "လင့်ခ် ပေးပို့မည်" else "Send Reset Link"
                                },
                                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, fontSize = 16.sp)
                            )
                        }
                    }

                    // Bottom action items: Forgot or Toggle mode
                    if (mode.intValue == 0) {
                        // Switching to reset clears both messages, so a sign-in error does not
                        // appear over the reset form. The typed email is kept for the reset
                        // request.
                        TextButton(
                            onClick = { mode.intValue = 2; errorMessage.value = null; successMessage.value = null },
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        ) {
                            // Shown only in sign-in mode, together with the create-account button
                            // below.
                            Text(
                                text = if (isMyanmar) "စကားဝှက် မေ့နေပါသလား?" else "Forgot Password?",
                                color = harmonizedSapphireFieldLabel,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }

                        // Separates the forgot-password link from the create-account button.
                        Spacer(modifier = Modifier.height(10.dp))
                        // Switches to register with both messages cleared. Email and password
                        // carry over, but the confirmation field keeps whatever it held before.
                        OutlinedButton(
                            onClick = { mode.intValue = 1; errorMessage.value = null; successMessage.value = null },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp)
                                .testTag("auth_goto_register_button"),
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.dp, harmonizedSapphireCardBorder),
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = harmonizedSapphireCard,
                                contentColor = Color.White
                            )
                        ) {
                            // Label for the switch to registration.
                            Text(
                                text = if (isMyanmar) "အကောင့်အသစ် ဖွင့်မည်" else "Create New Account",
                                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                            )
                        }
                    }

                    // The reset form's only way out besides back navigation.
                    if (mode.intValue == 2) {
                        // Returns to sign-in and clears both cards, including the green one shown
                        // after a reset link was sent.
                        TextButton(
                            onClick = { mode.intValue = 0; errorMessage.value = null; successMessage.value = null },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp)
                        ) {
                            // Same colour as the register footer's sign-in link.
                            Text(
                                text = if (isMyanmar) "အကောင့်ဝင်ရန် စာမျက်နှာသို့ ပြန်သွားမည်" else "Back to Sign In",
                                color = harmonizedSapphireCyan,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }

                    // Register-mode footer. Only the second text is tappable; the first is a plain
                    // prompt.
                    if (mode.intValue == 1) {
                        // Centres the prompt and the link on one line.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 10.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Trailing space in both variants separates the prompt from the link
                            // text.
                            Text(
                                text = if (isMyanmar) "အကောင့်ရှိပြီးသားလား? " else "Already have an account? ",
                                color = harmonizedSapphireFieldLabel,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            // The clickable modifier comes before testTag, so the tag is on the
                            // tappable node.
                            Text(
                                text = if (isMyanmar) "အကောင့်ဝင်ရန်" else "Sign In",
                                color = harmonizedSapphireCyan,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier
                                    .clickable {
                                        // Same reset as the other mode switches: go to sign-in,
                                        // then clear both messages.
                                        mode.intValue = 0
                                        // Clears any register validation error so it does not
                                        // appear on the sign-in form.
                                        errorMessage.value = null
                                        // Cleared for consistency, although in the shown code only
                                        // reset mode sets a success message.
                                        successMessage.value = null
                                    }
                                    .testTag("auth_goto_signin_link")
                            )
                        }
                    }
                }
            }
        }
    }
}
