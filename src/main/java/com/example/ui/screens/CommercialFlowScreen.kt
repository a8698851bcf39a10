/*
 * Runs the paid subscription flow as one screen whose content switches on the top entry of its own
 * stage stack. Forward moves push through CommercialStageNavigator.pushStage. Back, from the arrow
 * or the system gesture, asks navigateBack, which either pops or ends the flow through onDismiss,
 * using whether the server holds a pending request. The top stage is mirrored into the caller's
 * stageState, and a different stage written there from outside is pushed. Form state is held here
 * and handed as MutableState to runPaymentSubmission, while the observed latest request drives the
 * status view.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.data.AuthAndLicensingRepository
import com.example.data.formatRejectionReasonVerbatim
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.PaymentRecord
import com.example.model.TripCalculation
import com.example.model.UserAccount
import com.example.model.WalletChannel
import com.example.ui.theme.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The plans the Strings price: months and the amount in MMK. */
private val COMMERCIAL_PLANS = listOf(3 to 15_000L, 6 to 27_000L, 12 to 45_000L)

/**
 * Months 3 and 6 get their own names, and any other value, 12 included, falls to the 12-month
 * strings; planPrice below branches the same way.
 */
private fun planName(months: Int, language: AppLanguage): String = when (months) {
    3 -> Strings.plan3Months(language)
    6 -> Strings.plan6Months(language)
    else -> Strings.plan12Months(language)
}

private fun planPrice(months: Int, language: AppLanguage): String = when (months) {
    3 -> Strings.plan3MonthsPrice(language)
    6 -> Strings.plan6MonthsPrice(language)
    else -> Strings.plan12MonthsPrice(language)
}

/** The logo image of a wallet, or null for a wallet without one. */
private fun walletLogo(walletId: String): Int? = when (walletId) {
    "kpay" -> R.drawable.logo_kpay
    "wavepay" -> R.drawable.logo_wavepay
    "cbpay" -> R.drawable.logo_cbpay
    "ayapay" -> R.drawable.logo_ayapay
    "uabpay" -> R.drawable.logo_uabpay
    "aplus" -> R.drawable.logo_aplus
    else -> null
}

/**
 * The trial-exhausted prompt and the paid plans flow: TRIAL_EXHAUSTED → PLANS → INSTRUCTIONS →
 * SUBMIT_PAYMENT → PENDING_STATUS. [stageState] is the stage the root opens the flow at; the
 * screen keeps its own stage back stack (CommercialStageNavigator) and mirrors its top into it.
 * Payments are only submitted here; an administrator approves them outside the app.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommercialFlowScreen(
    repository: AuthAndLicensingRepository,
    account: UserAccount?,
    language: AppLanguage,
    stageState: MutableState<CommercialStage>,
    onContactUs: () -> Unit,
    onGoHome: () -> Unit,
    onDismiss: () -> Unit
) {
    // Handed to loadSelectedImage along with the picked receipt uri.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The stack starts with the stage the caller opened at. It lives only in remember, so it
    // starts over when this screen leaves composition.
    val stageBackStack = remember { mutableStateOf(listOf(stageState.value)) }
    // The title, the content and the column's test tag all follow this top entry.
    val stage = stageBackStack.value.last()
    // Mirrors each new top stage out to the caller's stageState.
    LaunchedEffect(stage) { stageState.value = stage }
    // Reacts to writes to stageState from outside by pushing a stage that differs from the top.
    // When the mirror above writes the top back, the two values match and nothing is pushed, which
    // keeps the two effects from feeding each other.
    LaunchedEffect(stageState.value) {
        if (stageState.value != stageBackStack.value.last()) {
            stageBackStack.value = CommercialStageNavigator.pushStage(stageBackStack.value, stageState.value)
        }
    }

    // Starts on the 3-month plan. In this screen it changes only by tapping a plan card, which
    // sets months from COMMERCIAL_PLANS.
    val selectedPlanMonths = remember { mutableIntStateOf(3) }
    // Both start from the repository's default wallets, so a wallet is selected before the server
    // list loaded below arrives.
    val wallets = remember { mutableStateOf(repository.getDefaultWallets()) }
    val selectedWallet = remember { mutableStateOf(repository.getDefaultWallets().first()) }
    val transactionLast4 = remember { mutableStateOf("") }
    val selectedImageBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val selectedImageBase64 = remember { mutableStateOf<String?>(null) }
    val selectedImageFileName = remember { mutableStateOf<String?>(null) }
    val isSubmitting = remember { mutableStateOf(false) }
    val submittedRecord = remember { mutableStateOf<PaymentRecord?>(null) }
    val serverHasPending = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Wallet recipients can be changed on the server (system_config/wallets).
    LaunchedEffect(Unit) {
        // Runs once on entry. If the loaded list has an enabled wallet, a selection whose id is
        // enabled there is kept but swapped for the loaded object with that id. Any other
        // selection is replaced by the first enabled wallet; e.g. a selected kpay that comes back
        // disabled gives way to it. With no enabled wallet loaded, the selection stays as it was.
        val loaded = repository.getWalletChannels()
        wallets.value = loaded
        loaded.firstOrNull { it.isEnabled }?.let { first ->
            if (loaded.none { it.id == selectedWallet.value.id && it.isEnabled }) selectedWallet.value = first
            else selectedWallet.value = loaded.first { it.id == selectedWallet.value.id }
        }
    }
    // A new flow is obtained when the user id changes; before the first emission latestRequest is
    // null.
    val latestRequest by remember(account?.userId) { repository.observeLatestPaymentRequest() }
        .collectAsState(initial = null)
    LaunchedEffect(latestRequest) {
        // Pending is matched case-insensitively, so "PENDING" counts; a null request or status
        // gives false.
        serverHasPending.value = latestRequest?.status.equals("pending", ignoreCase = true)
    }

    // A null uri from a cancelled pick changes nothing. The file name keeps only the text after
    // the last '/', e.g. a last segment "images/r1.jpg" gives "r1.jpg". It falls back to
    // receipt.jpg when the uri has no path segment, and the image is loaded on Dispatchers.IO.
    val receiptPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            errorMessage.value = null
            selectedImageFileName.value = uri.lastPathSegment?.substringAfterLast('/') ?: "receipt.jpg"
            scope.launch(Dispatchers.IO) {
                loadSelectedImage(context, uri, selectedImageBitmap, selectedImageBase64, errorMessage)
            }
        }
    }

    // Every forward move clears the error card before pushing the target.
    val goTo: (CommercialStage) -> Unit = { target ->
        errorMessage.value = null
        stageBackStack.value = CommercialStageNavigator.pushStage(stageBackStack.value, target)
    }
    // Back also clears the error. Whether it pops or leaves the flow is decided by
    // CommercialStageNavigator from the stack and serverHasPending.
    val goBack: () -> Unit = {
        errorMessage.value = null
        when (val outcome = CommercialStageNavigator.navigateBack(stageBackStack.value, serverHasPending.value)) {
            CommercialBackOutcome.ExitFlow -> onDismiss()
            is CommercialBackOutcome.PopToStage -> stageBackStack.value = outcome.updatedStack
        }
    }
    // The system back gesture follows the same rule as the top-bar arrow.
    BackHandler { goBack() }

    // Looks up the amount for the chosen plan, e.g. 6 months gives 27,000 MMK. The price text
    // shown on screen comes from planPrice, not from this number.
    val amountMmk = COMMERCIAL_PLANS.first { it.first == selectedPlanMonths.intValue }.second

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = when (stage) {
                            CommercialStage.TRIAL_EXHAUSTED -> Strings.trialExhaustedBadge(language)
                            CommercialStage.PLANS -> Strings.homeMenuSubscriptionPlans(language)
                            CommercialStage.INSTRUCTIONS -> Strings.paymentInstructionsTitle(language)
                            CommercialStage.SUBMIT_PAYMENT -> Strings.submitPaymentHeaderTitle(language)
                            CommercialStage.PENDING_STATUS -> Strings.paymentStatusTitle(language)
                        },
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                },
                navigationIcon = {
                    IconButton(onClick = goBack, modifier = Modifier.testTag("commercial_back_button")) {
                        Icon(Icons.Default.ArrowBack, contentDescription = Strings.backAction(language))
                    }
                },
                actions = {
                    IconButton(onClick = onDismiss, modifier = Modifier.testTag("commercial_close_button")) {
                        Icon(Icons.Default.Close, contentDescription = Strings.closeButton(language))
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = harmonizedSapphireHeader,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                    actionIconContentColor = Color.White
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
                .padding(20.dp)
                .testTag("commercial_stage_${stage.name.lowercase()}"),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The error card sits above whichever stage is shown.
            errorMessage.value?.let { message ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("commercial_error"),
                    colors = CardDefaults.cardColors(containerColor = harmonizedSapphireLossRed.copy(alpha = 0.16f)),
                    shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(1.dp, harmonizedSapphireLossRed)
                ) {
                    Text(message, color = Color.White, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(12.dp))
                }
            }

            when (stage) {
                CommercialStage.TRIAL_EXHAUSTED -> {
                    Icon(
                        Icons.Default.Lock,
                        contentDescription = null,
                        tint = harmonizedSapphireOrange,
                        modifier = Modifier
                            .size(56.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                    Text(
                        Strings.subscriptionRequiredTitle(language),
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Text(
                        Strings.subscriptionRequiredDesc(language),
                        color = harmonizedSapphireTextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    PrimaryFlowButton(Strings.homeMenuSubscriptionPlans(language), "commercial_view_plans_button") {
                        goTo(CommercialStage.PLANS)
                    }
                    // Contact and Close leave through the caller's callbacks without touching the
                    // stack.
                    SecondaryFlowButton(Strings.contactSupportToSubscribe(language), "commercial_contact_button", onContactUs)
                    SecondaryFlowButton(Strings.closeButton(language), "commercial_dismiss_button", onDismiss)
                }

                CommercialStage.PLANS -> {
                    // Tapping a card both selects its months and moves to the instructions, so
                    // there is no separate confirm step.
                    COMMERCIAL_PLANS.forEach { (months, _) ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    selectedPlanMonths.intValue = months
                                    goTo(CommercialStage.INSTRUCTIONS)
                                }
                                .testTag("commercial_plan_$months"),
                            colors = CardDefaults.cardColors(containerColor = harmonizedSapphireCard),
                            shape = RoundedCornerShape(14.dp),
                            border = BorderStroke(1.dp, harmonizedSapphireCardBorder)
                        ) {
                            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(planName(months, language), color = Color.White, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                                    // The savings labels agree with the list amounts. 27,000 is
                                    // 10% below two 3-month plans at 30,000, and 45,000 is 25%
                                    // below four at 60,000; the 3-month plan gets no label.
                                    when (months) {
                                        6 -> Text(Strings.save10PercentText(language), color = harmonizedSapphireProfitGreen, style = MaterialTheme.typography.labelMedium)
                                        12 -> Text(Strings.save25PercentText(language), color = harmonizedSapphireProfitGreen, style = MaterialTheme.typography.labelMedium)
                                    }
                                }
                                Text(planPrice(months, language), color = harmonizedSapphireOrange, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                            }
                        }
                    }
                    // The status shortcut appears only once the repository has emitted a request.
                    if (latestRequest != null) {
                        SecondaryFlowButton(Strings.viewPaymentStatusAction(language), "commercial_payment_status_button") {
                            goTo(CommercialStage.PENDING_STATUS)
                        }
                    }
                }

                CommercialStage.INSTRUCTIONS -> {
                    // No wallet is passed here, so the summary shows plan and amount only; the
                    // wallet line appears on the submit stage.
                    PaymentSummaryCard(language, selectedPlanMonths.intValue, null)
                    Text(Strings.selectWalletPrompt(language), color = harmonizedSapphireFieldLabel, style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold))
                    // Only enabled wallets are listed. The recipient card below shows the name and
                    // phone of whichever wallet is selected.
                    wallets.value.filter { it.isEnabled }.forEach { wallet ->
                        WalletRow(wallet, wallet.id == selectedWallet.value.id) { selectedWallet.value = wallet }
                    }
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("commercial_recipient_card"),
                        colors = CardDefaults.cardColors(containerColor = harmonizedSapphireInputBg),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, harmonizedSapphireInputBorder)
                    ) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            LabelValue(Strings.recipientAccountHolder(language), selectedWallet.value.recipientName)
                            LabelValue(Strings.recipientPhoneLabel(language), selectedWallet.value.recipientPhone)
                            // The transfer amount is the localized price text for the chosen plan.
                            LabelValue(Strings.transferAmountLabel(language), planPrice(selectedPlanMonths.intValue, language))
                        }
                    }
                    Text(Strings.manualPaymentNotice(language), color = harmonizedSapphireTextSecondary, style = MaterialTheme.typography.bodySmall)
                    PrimaryFlowButton(Strings.submitPaymentProofAction(language), "commercial_to_submit_button") {
                        goTo(CommercialStage.SUBMIT_PAYMENT)
                    }
                }

                CommercialStage.SUBMIT_PAYMENT -> {
                    PaymentSummaryCard(language, selectedPlanMonths.intValue, selectedWallet.value)
                    // take(4) keeps at most four characters, e.g. pasting 123456 leaves 1234.
                    // NumberPassword asks for a numeric keyboard, and any edit clears the error.
                    OutlinedTextField(
                        value = transactionLast4.value,
                        onValueChange = { transactionLast4.value = it.take(4); errorMessage.value = null },
                        label = { Text(Strings.transactionLast4Label(language)) },
                        placeholder = { Text(Strings.transactionLast4Placeholder(language)) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        shape = RoundedCornerShape(10.dp),
                        colors = tripOutlinedTextFieldColors(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("commercial_last4_input")
                    )
                    Text(Strings.uploadReceiptLabel(language), color = harmonizedSapphireFieldLabel, style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold))
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // A picker launch that throws is reported through
                                // reportPhotoLoadError into the error card instead of escaping the
                                // click handler.
                                try {
                                    receiptPicker.launch("image/*")
                                } catch (e: Exception) {
                                    reportPhotoLoadError(e, errorMessage)
                                }
                            }
                            .testTag("commercial_receipt_picker"),
                        colors = CardDefaults.cardColors(containerColor = harmonizedSapphireInputBg),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, harmonizedSapphireInputBorder)
                    ) {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .padding(14.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            val bitmap = selectedImageBitmap.value
                            // The preview needs both the bitmap and its Base64 form, so an image
                            // with only one of them still shows the upload prompt.
                            if (bitmap != null && selectedImageBase64.value != null) {
                                Image(
                                    bitmap.asImageBitmap(),
                                    contentDescription = null,
                                    contentScale = ContentScale.Fit,
                                    modifier = Modifier.heightIn(max = 180.dp)
                                )
                                Text(Strings.receiptAttached(language), color = harmonizedSapphireProfitGreen, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("commercial_receipt_attached"))
                                Text(Strings.changeOrRemoveImage(language), color = harmonizedSapphireCyan, style = MaterialTheme.typography.labelMedium)
                            } else {
                                Icon(Icons.Default.Receipt, contentDescription = null, tint = harmonizedSapphireFieldLabel, modifier = Modifier.size(36.dp))
                                Text(Strings.tapToUploadReceipt(language), color = Color.White, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                    // Clears the error and sets isSubmitting before the coroutine starts, which
                    // disables the button and shows the spinner at once. runPaymentSubmission gets
                    // the amount plus the form, result, pending and stack holders as MutableState.
                    Button(
                        onClick = {
                            errorMessage.value = null
                            isSubmitting.value = true
                            scope.launch {
                                runPaymentSubmission(
                                    amountMmk, repository, selectedPlanMonths, selectedWallet, transactionLast4,
                                    selectedImageBase64, selectedImageFileName, isSubmitting, submittedRecord,
                                    serverHasPending, stageBackStack, language, errorMessage
                                )
                            }
                        },
                        enabled = !isSubmitting.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .testTag("commercial_submit_button"),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = harmonizedSapphireActionBlue, contentColor = Color.White)
                    ) {
                        if (isSubmitting.value) {
                            CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = Color.White)
                        } else {
                            Text(Strings.submitPaymentEvidence(language), fontWeight = FontWeight.Bold)
                        }
                    }
                }

                CommercialStage.PENDING_STATUS -> {
                    // The server's latest request wins over the record kept from this session's
                    // submission; with neither, a no-payments notice shows.
                    val record = latestRequest ?: submittedRecord.value
                    if (record == null) {
                        Text(Strings.noPreviousPayments(language), color = harmonizedSapphireTextSecondary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("commercial_no_payments"))
                    } else {
                        PaymentStatusCard(record, language)
                        // Only a rejected request offers a new payment, and that pushes PLANS
                        // rather than popping back.
                        if (record.status.equals("rejected", ignoreCase = true)) {
                            PrimaryFlowButton(Strings.submitNewPaymentAction(language), "commercial_new_payment_button") {
                                goTo(CommercialStage.PLANS)
                            }
                        }
                    }
                    SecondaryFlowButton(Strings.contactSupportToSubscribe(language), "commercial_contact_button", onContactUs)
                    // Close on this stage calls onGoHome, whereas the trial stage's Close calls
                    // onDismiss.
                    SecondaryFlowButton(Strings.closeButton(language), "commercial_home_button", onGoHome)
                }
            }
        }
    }
}

@Composable
private fun PrimaryFlowButton(text: String, tag: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .testTag(tag),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = harmonizedSapphireActionBlue, contentColor = Color.White)
    ) {
        Text(text, fontWeight = FontWeight.Bold, fontSize = 15.sp)
    }
}

@Composable
private fun SecondaryFlowButton(text: String, tag: String, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .testTag(tag),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, harmonizedSapphireCardBorder),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = harmonizedSapphireCard, contentColor = Color.White)
    ) {
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun LabelValue(label: String, value: String) {
    // SpaceBetween plus an 8dp spacer keeps the label and the value apart, and the value stays
    // end-aligned when it wraps.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = harmonizedSapphireFieldLabel, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.width(8.dp))
        Text(value, color = Color.White, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold), textAlign = TextAlign.End)
    }
}

@Composable
private fun PaymentSummaryCard(language: AppLanguage, planMonths: Int, wallet: WalletChannel?) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = harmonizedSapphireCard),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, harmonizedSapphireCardBorder)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(Strings.paymentSummarySelectionTitle(language), color = harmonizedSapphireOrange, style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold))
            LabelValue(Strings.paymentSummaryPlan(language), planName(planMonths, language))
            LabelValue(Strings.paymentSummaryAmount(language), planPrice(planMonths, language))
            // The wallet line shows only when a wallet is passed.
            if (wallet != null) LabelValue(Strings.paymentSummaryWallet(language), wallet.name)
        }
    }
}

@Composable
private fun WalletRow(wallet: WalletChannel, selected: Boolean, onSelect: () -> Unit) {
    // The selected wallet gets the action-blue fill and a 2dp orange border; the others get a 1dp
    // card border.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect)
            .testTag("commercial_wallet_${wallet.id}"),
        colors = CardDefaults.cardColors(containerColor = if (selected) harmonizedSapphireActionBlue else harmonizedSapphireCard),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) harmonizedSapphireOrange else harmonizedSapphireCardBorder)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Wallet ids with no bundled logo get the generic wallet icon.
            val logo = walletLogo(wallet.id)
            if (logo != null) {
                Image(painterResource(logo), contentDescription = null, modifier = Modifier.size(36.dp))
            } else {
                Icon(Icons.Default.AccountBalanceWallet, contentDescription = null, tint = Color.White, modifier = Modifier.size(36.dp))
            }
            Spacer(Modifier.width(12.dp))
            Text(wallet.name, color = Color.White, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
        }
    }
}

@Composable
private fun PaymentStatusCard(record: PaymentRecord, language: AppLanguage) {
    // The status is lower-cased once, so colour, title, test tag and the extra rows all match
    // case-insensitively. Approved is green and rejected is red. Any other status, unknown ones
    // included, shows as pending review in orange, but the pending explanation line appears only
    // for an exact "pending".
    val status = record.status.lowercase()
    val tint = when (status) {
        "approved" -> harmonizedSapphireProfitGreen
        "rejected" -> harmonizedSapphireLossRed
        else -> harmonizedSapphireOrange
    }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("commercial_payment_status_$status"),
        colors = CardDefaults.cardColors(containerColor = harmonizedSapphireCard),
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, tint)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.HourglassTop, contentDescription = null, tint = tint, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text(
                    text = when (status) {
                        "approved" -> Strings.paymentStatusApproved(language)
                        "rejected" -> Strings.paymentStatusRejected(language)
                        else -> Strings.pendingReviewTitle(language)
                    },
                    color = tint,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )
            }
            if (status == "pending") {
                Text(Strings.pendingReviewMessage(language), color = harmonizedSapphireTextSecondary, style = MaterialTheme.typography.bodySmall)
            }
            LabelValue(Strings.paymentSummaryPlan(language), planName(record.planMonths, language))
            // The amount comes from the stored record, not from the current plan list.
            LabelValue(Strings.paymentSummaryAmount(language), "${TripCalculation.formatMmk(record.amountMmk)} MMK")
            LabelValue(Strings.paymentSummaryWallet(language), record.walletName)
            LabelValue(Strings.transactionLast4Label(language), record.last4Digits)
            if (status == "rejected") {
                Text(Strings.rejectionReasonLabel(language), color = harmonizedSapphireLossRed, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                // The rejection reason goes through formatRejectionReasonVerbatim, and the
                // localized next steps follow it.
                Text(formatRejectionReasonVerbatim(record.rejectionReason), color = Color.White, style = MaterialTheme.typography.bodyMedium)
                Text(Strings.rejectionNextSteps(language), color = harmonizedSapphireTextSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
