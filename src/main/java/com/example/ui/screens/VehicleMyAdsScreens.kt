/*
 * Renders the seller's My Ads list, the owner's detail view of one ad, and an upgrade or renewal
 * request dialog, all as Jetpack Compose UI. VehicleMyAdsScreen reads VehicleMarketplaceUiState
 * and splits myAdsListings into the cards of the chosen sub-tab and the pending-approval summary.
 * VehicleMyAdsScreenContent and vehicleMyAdsListContent then lay these out as keyed LazyColumn
 * items, and tapping a card calls openOwnerAdDetail on the view model. On the detail screen one
 * MutableState<Boolean> is shared by the upgrade button, which opens the dialog, and by the
 * dialog's dismiss, cancel and submit paths, which close it. Inside the dialog, remembered
 * MutableState objects go by reference to small helpers that read or write their value. The submit
 * button hands those values to onRequestUpgrade.
 */
package com.example.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePlanTier
import com.example.model.VehicleUploadAttempt
import com.example.model.WalletChannel
import com.example.ui.theme.freightCardSurfaceBrush
import com.example.ui.theme.freightFieldTextStyle
import com.example.ui.theme.freightOutlinedTextFieldColors
import com.example.ui.theme.marketplaceAlertRedDiagonalBrush
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMintTint
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelAmberDiagonalBrush
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePendingYellowBorder
import com.example.ui.theme.marketplacePendingYellowText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplacePrimaryBlueDiagonalBrush
import com.example.ui.theme.marketplaceSecondaryButtonBorder
import com.example.ui.theme.marketplaceSlateText
import com.example.viewmodel.VehicleMarketplaceUiState
import com.example.viewmodel.VehicleMarketplaceViewModel
import com.example.viewmodel.VehicleMyAdsSubTab

// Warning card for an unfinished upload attempt: the warning header,
// the attempt details and the row of action surfaces.
@Composable
private fun IncompleteUploadBanner(
    attempt: VehicleUploadAttempt,
    language: AppLanguage,
    model: VehicleMarketplaceViewModel,
    uiState: VehicleMarketplaceUiState
) {
    // The background is applied before the padding, so the red gradient also fills the 12dp inset.
    // The border and rounded shape come from the Surface in IncompleteUploadItem, which wraps this
    // column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(marketplaceAlertRedDiagonalBrush)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Unfinished upload row
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The icon is decorative and has no content description; the bold title next to it
            // carries the warning for screen readers.
            Icon(
                Icons.Default.Warning,
                contentDescription = null,
                tint = marketplaceErrorRed
            )
            // The title and the icon share the error red, so the header reads as a single warning
            // unit.
            Text(
                VehicleStrings.uploadIncompleteWarningTitle(language),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = marketplaceErrorRed
            )
        }

        // Attempt title + remaining inactivity window
        Text(
            "${attempt.title} \u2022 ${VehicleMarketplaceRules.formatRemainingInactivityWindow(attempt, language = language)}",
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
            color = marketplaceNavyText
        )

        // Warning copy
        Text(
            VehicleStrings.uploadIncompleteWarningDesc(language),
            style = MaterialTheme.typography.bodySmall,
            color = marketplaceSlateText
        )

        // In preview mode a cleanup-simulation button shares the row
        // with the resume button.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The Surface is transparent and the blue gradient comes from resumeButtonLabel's Box.
            // weight(1f) gives this button the whole row when it is alone, and half the row when
            // the preview-only cleanup button is present.
            Surface(
                onClick = { model.resumeIncompleteAttempt() },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp)
                    .testTag("vehicle_my_ads_resume_upload"),
                shape = RoundedCornerShape(24.dp),
                color = Color.Transparent,
                contentColor = Color.White,
                shadowElevation = 2.dp
            ) {
                // The label Box fills the Surface and draws the gradient that the transparent
                // Surface leaves out.
                resumeButtonLabel(language)
            }

            // The cleanup button is composed only while uiState.isPreviewMode is true; otherwise
            // the resume button takes the full width.
            if (uiState.isPreviewMode) {
                // This button has no fill, only a 1dp red outline, so it looks secondary to the
                // gradient resume button beside it.
                Surface(
                    onClick = { simulateCleanup(model, language) },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp)
                        .testTag("vehicle_my_ads_simulate_cleanup"),
                    shape = RoundedCornerShape(24.dp),
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, marketplaceErrorRed)
                ) {
                    // simulateButtonLabel draws no background, so only the Surface border and the
                    // red text show.
                    simulateButtonLabel(language)
                }
            }
        }
    }
}

/**
 * Gradient content for the resume Surface. It fills the weighted Surface's width and keeps the
 * same 48dp minimum height, so the gradient covers the whole tappable area.
 */
@Composable
private fun resumeButtonLabel(language: AppLanguage) {
    // The background goes before the padding, so the gradient runs under the 12dp by 10dp text
    // inset as well.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(marketplacePrimaryBlueDiagonalBrush)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // White bold text stands out against the blue gradient; the wording comes from
        // VehicleStrings for the current language.
        Text(VehicleStrings.resumeUploadAction(language), color = Color.White, fontWeight = FontWeight.Bold)
    }
}

// QA / preview: runs the incomplete-attempt cleanup as if 31 minutes had passed.
private fun simulateCleanup(model: VehicleMarketplaceViewModel, language: AppLanguage) =
    model.simulateThirtyMinuteCleanup(language)

/**
 * Content for the cleanup button. Unlike resumeButtonLabel it paints no background, which keeps it
 * visually behind the resume action.
 */
@Composable
private fun simulateButtonLabel(language: AppLanguage) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The red text matches the red border that the enclosing Surface in IncompleteUploadBanner
        // supplies.
        Text(VehicleStrings.simulateCleanupAction(language), color = marketplaceErrorRed, fontWeight = FontWeight.Bold)
    }
}

// My Ads tab: branded header, the Active / Hidden / Sold sub-tabs and the seller's listings of the
// chosen sub-tab. Listings awaiting Admin approval are summarised above the cards.
@Composable
fun VehicleMyAdsScreen(
    ui: VehicleMarketplaceUiState,
    viewModel: VehicleMarketplaceViewModel,
    language: AppLanguage,
    myAdsListState: LazyListState,
    onBackFromVehicle: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    // The flag is passed unchanged to MarketplaceScrollChromeScaffold as imeVisible.
    val isImeVisible = rememberSafeIsImeVisible()
    // The same myAdsListState goes to the controller and to the LazyColumn. The returned
    // connection is attached to the list through nestedScroll in VehicleMyAdsScreenContent, which
    // is how list scrolls reach the chrome state.
    val (chrome, mpScrollConnection) = rememberMarketplaceScrollChromeController(
        listState = myAdsListState,
    )
    // This when is an exhaustive expression over the enum, so adding a VehicleMyAdsSubTab entry
    // will not compile until it gets a status here.
    val tabStatus = when (ui.myAdsTab) {
        VehicleMyAdsSubTab.ACTIVE -> VehicleListingStatus.ACTIVE
        VehicleMyAdsSubTab.HIDDEN -> VehicleListingStatus.HIDDEN
        VehicleMyAdsSubTab.SOLD -> VehicleListingStatus.SOLD
    }
    // No sub-tab maps to PENDING_APPROVAL, so pending listings never show as cards. For example,
    // with A ACTIVE, B PENDING_APPROVAL and C SOLD on the Active tab, sellerAds is [A] and
    // pendingListings is [B].
    val sellerAds = ui.myAdsListings.filter { it.status == tabStatus }
    // This list ignores the selected sub-tab, so the pending summary appears above the cards on
    // all three tabs.
    val pendingListings = ui.myAdsListings.filter { it.status == VehicleListingStatus.PENDING_APPROVAL }

    // Header, sub-tab row and bottom bar are slots of the chrome scaffold; the list body gets the
    // scaffold's innerPadding so it can inset its content.
    MarketplaceScrollChromeScaffold(
        chromeState = chrome,
        imeVisible = isImeVisible,
        headerContent = {
            VehicleBrandedHeader(
                title = VehicleStrings.myAdsTitle(language),
                language = language,
                onBack = onBackFromVehicle,
                onToggleLanguage = onToggleLanguage,
            )
        },
        secondaryTopBar = {
            VehicleMyAdsSubTabRow(
                selected = ui.myAdsTab,
                language = language,
                onSelect = { tab -> viewModel.selectMyAdsSubTab(tab) },
            )
        },
        bottomBar = bottomBar,
    ) { innerPadding ->
        VehicleMyAdsScreenContent(
            innerPadding = innerPadding,
            uiState = ui,
            language = language,
            sellerAds = sellerAds,
            pendingListings = pendingListings,
            listState = myAdsListState,
            nestedScrollConnection = mpScrollConnection,
            model = viewModel,
        )
    }
}

/**
 * Tab row for the My Ads sub-tabs. It reports taps through onSelect and keeps no state of its own;
 * the selection always comes from the caller.
 */
@Composable
private fun VehicleMyAdsSubTabRow(
    selected: VehicleMyAdsSubTab,
    language: AppLanguage,
    onSelect: (VehicleMyAdsSubTab) -> Unit,
) {
    // selectedTabIndex uses the enum ordinal. This matches the tab positions because the tabs
    // below are emitted in entries order, which is declaration order.
    TabRow(
        selectedTabIndex = selected.ordinal,
        containerColor = marketplaceLayeredCardSurface,
        contentColor = marketplacePrimaryBlue,
    ) {
        // The test tags are built from the lower-cased enum name, for example
        // "vehicle_my_ads_tab_hidden" for HIDDEN.
        VehicleMyAdsSubTab.entries.forEach { tab ->
            Tab(
                selected = tab == selected,
                onClick = { onSelect(tab) },
                modifier = Modifier.testTag("vehicle_my_ads_tab_${tab.name.lowercase()}"),
                text = {
                    Text(
                        text = when (tab) {
                            VehicleMyAdsSubTab.ACTIVE -> VehicleStrings.myAdsTabActive(language)
                            VehicleMyAdsSubTab.HIDDEN -> VehicleStrings.myAdsTabHidden(language)
                            VehicleMyAdsSubTab.SOLD -> VehicleStrings.myAdsTabSold(language)
                        },
                        fontWeight = FontWeight.Bold,
                    )
                },
            )
        }
    }
}

// Summary of the seller's listings that wait for Admin approval of their payment.
@Composable
private fun PrivatePendingSummaryItem(
    language: AppLanguage,
    pendingListings: List<VehicleListing>,
) {
    // The Surface is transparent and only adds the yellow border and the 12dp clip; the amber
    // gradient comes from the inner Column.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_my_ads_pending_summary"),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, marketplacePendingYellowBorder),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(marketplacePastelAmberDiagonalBrush)
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // BURMESE gets its own sentence and every other language gets English. The English
            // wording does not vary with count: a size of 2 gives "2 listing(s) awaiting Admin
            // approval".
            Text(
                text = if (language == AppLanguage.BURMESE) {
                    "Admin အတည်ပြုချက် စောင့်ဆိုင်းနေသော ကြော်ငြာ ${pendingListings.size} ခု"
                } else {
                    "${pendingListings.size} listing(s) awaiting Admin approval"
                },
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = marketplacePendingYellowText,
            )
            // Each pending listing becomes one line of title, plan tier name and status badge,
            // tagged with its adId for UI tests.
            pendingListings.forEach { listing ->
                Text(
                    text = "${listing.title} • ${listing.planTier.displayName(language)} • " +
                        VehicleStrings.statusBadgeLabel(listing.status, language),
                    modifier = Modifier.testTag("vehicle_my_ads_pending_${listing.adId}"),
                    style = MaterialTheme.typography.bodySmall,
                    color = marketplaceNavyText,
                )
            }
        }
    }
}

// Body of the My Ads screen: a width-capped list with owner feedback, an unfinished
// upload banner, the pending summary and the seller's own listings.
@Composable
internal fun VehicleMyAdsScreenContent(
    innerPadding: PaddingValues,
    uiState: VehicleMarketplaceUiState,
    language: AppLanguage,
    sellerAds: List<VehicleListing>,
    pendingListings: List<VehicleListing>,
    listState: LazyListState,
    nestedScrollConnection: NestedScrollConnection,
    model: VehicleMarketplaceViewModel
) {
    // The full-size Box with TopCenter alignment is what centres the width-capped list
    // horizontally.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // widthIn then fillMaxSize caps the list at 620dp on wide screens, and the parent's
        // TopCenter alignment centres it. Scaffold insets go into contentPadding rather than an
        // outer padding, so items scroll under the bars but the first and last still clear them.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 620.dp)
                .fillMaxSize()
                .nestedScroll(nestedScrollConnection)
                .testTag("vehicle_my_ads_list"),
            state = listState,
            contentPadding = PaddingValues(
                start = 12.dp,
                top = innerPadding.calculateTopPadding() + 10.dp,
                end = 12.dp,
                bottom = innerPadding.calculateBottomPadding() + 14.dp
            ),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The items are built in a LazyListScope extension, so the item order and keys live in
            // one place apart from the list's layout settings.
            vehicleMyAdsListContent(
                uiState = uiState,
                pendingListings = pendingListings,
                sellerAds = sellerAds,
                language = language,
                model = model
            )
        }
    }
}

/**
 * Adds the list items in a fixed order: owner feedback, the unfinished-upload banner, the pending
 * summary, then either the seller's cards or the empty-state card. Each optional item has a
 * constant string key.
 */
private fun LazyListScope.vehicleMyAdsListContent(
    uiState: VehicleMarketplaceUiState,
    pendingListings: List<VehicleListing>,
    sellerAds: List<VehicleListing>,
    language: AppLanguage,
    model: VehicleMarketplaceViewModel
) {
    // Both null and blank feedback produce no item. For example, "  " is dropped by takeIf, so no
    // empty cyan banner appears.
    uiState.ownerActionFeedback?.takeIf { it.isNotBlank() }?.let { feedback ->
        item(key = "owner_feedback") {
            OwnerFeedbackItem(feedback = feedback)
        }
    }
    // The banner item exists only while uiState.incompleteAttempt is non-null, and the same
    // attempt object is passed down for its title and remaining window.
    uiState.incompleteAttempt?.let { attempt ->
        item(key = "upload_incomplete_banner") {
            IncompleteUploadItem(
                attempt = attempt,
                language = language,
                model = model,
                uiState = uiState
            )
        }
    }
    // The summary is skipped when nothing awaits approval, so it takes no slot and no spacing in
    // the list.
    if (pendingListings.isNotEmpty()) {
        item(key = "private_pending_summary") {
            PrivatePendingSummaryItem(language = language, pendingListings = pendingListings)
        }
    }

    // The empty card depends only on sellerAds. If a seller has just one pending listing, the
    // Active tab shows the pending summary and the empty card together.
    if (sellerAds.isEmpty()) {
        item(key = "my_ads_empty") {
            MyAdsEmptyItem(language = language)
        }
    } else {
        // Keys come from listing.adId, so ids in sellerAds must be unique, since the list rejects
        // duplicate keys. An id equal to one of the fixed keys above would also clash. Stable keys
        // keep each card's state attached to its listing when the list reorders.
        items(
            items = sellerAds,
            key = { listing -> vehicleMyAdsItemKey(listing) }
        ) { listing ->
            MyAdListingCard(
                listing = listing,
                language = language,
                model = model
            )
        }
    }
}

/**
 * The transparent Surface supplies the cyan border and the 12dp rounded clip; OwnerFeedbackBanner
 * paints the aqua gradient inside it.
 */
@Composable
private fun OwnerFeedbackItem(feedback: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        border = BorderStroke(width = 1.dp, color = marketplaceCyanBorder)
    ) {
        OwnerFeedbackBanner(feedback = feedback)
    }
}

/**
 * Inner content of the feedback card. The gradient is drawn before the 10dp padding, so it fills
 * the card edge to edge.
 */
@Composable
private fun OwnerFeedbackBanner(feedback: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(marketplacePastelAquaDiagonalBrush)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The feedback string is shown as given, with no localisation; whoever sets
        // ownerActionFeedback decides its language.
        Text(
            text = feedback,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
            color = marketplaceNavyText
        )
    }
}

/**
 * Wraps IncompleteUploadBanner in a 1.3dp red border with 14dp corners. It also carries the test
 * tag that UI tests use to find the banner.
 */
@Composable
private fun IncompleteUploadItem(
    attempt: VehicleUploadAttempt,
    language: AppLanguage,
    model: VehicleMarketplaceViewModel,
    uiState: VehicleMarketplaceUiState
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_upload_incomplete_banner"),
        shape = RoundedCornerShape(14.dp),
        color = Color.Transparent,
        border = BorderStroke(width = 1.3.dp, color = marketplaceErrorRed)
    ) {
        IncompleteUploadBanner(
            attempt = attempt,
            language = language,
            model = model,
            uiState = uiState
        )
    }
}

// Empty-state card shown when the current tab of the ads list has no listings.
@Composable
private fun MyAdsEmptyItem(
    language: AppLanguage,
) {
    // The card uses the same surface colour and cyan border as the detail panel, so the empty
    // state looks like a listing slot.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.dp, marketplaceCyanBorder),
    ) {
        // Only BURMESE gets the Burmese text; every other language value falls through to the
        // English sentence.
        Text(
            text = if (language == AppLanguage.BURMESE) {
                "\u1024\u1005\u102c\u101b\u1004\u103a\u1038\u1010\u103d\u1004\u103a \u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1019\u101b\u103e\u102d\u101e\u1031\u1038\u1015\u102b"
            } else {
                "No listings in this tab yet"
            },
            style = MaterialTheme.typography.bodyMedium,
            color = marketplaceMutedText,
            modifier = Modifier.padding(16.dp),
        )
    }
}

/**
 * The key is the listing's adId as Any. Compose's LazyColumn needs item keys that can be saved in
 * an Android Bundle, so adId's type has to meet that.
 */
private fun vehicleMyAdsItemKey(listing: VehicleListing): Any = listing.adId

/**
 * Owner view of a single ad. One remembered flag links the action buttons in
 * AdDetailSummarySection to the upgrade dialog below. The dialog's choices are sent out through
 * onRequestUpgrade and are not kept here.
 */
@Composable
fun VehicleOwnerAdDetailScreen(
    listing: VehicleListing,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    onMarkAsSold: () -> Unit,
    onHideFromApp: () -> Unit,
    onRequestUpgrade: (VehiclePlanTier, Int, WalletChannel, String, String) -> Unit,
    scrollState: ScrollState = rememberScrollState(),
) {
    // This uses remember, not rememberSaveable, so the open state survives recomposition but not
    // activity recreation. The flag goes down to the upgrade button as showComingSoonDialog.
    val dialogOpen = remember { mutableStateOf(false) }

    // The transparent container lets whatever is drawn behind this screen show through. The header
    // receives the title, language and callbacks by position.
    Scaffold(
        topBar = {
            VehicleBrandedHeader(listing.title, language, onBack, onToggleLanguage)
        },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        VehicleOwnerAdDetailContent(
            scrollState = scrollState,
            listing = listing,
            language = language,
            onMarkSold = onMarkAsSold,
            onHide = onHideFromApp,
            showComingSoonDialog = dialogOpen,
            innerPadding = innerPadding,
        )
    }

    // Upgrade / renewal request dialog with plan, wallet, note and payment photo.
    if (dialogOpen.value) {
        // Every remember in this branch is dropped once dialogOpen turns false, so each opening
        // starts over with BUMP, the first default wallet, empty last 4 digits and no receipt.
        val selectedPlan = remember { mutableStateOf(VehiclePlanTier.BUMP) }
        // first() throws if DEFAULT_WALLETS is empty, so that list must hold at least one channel
        // before the dialog opens.
        val selectedWallet = remember { mutableStateOf(AuthAndLicensingRepository.DEFAULT_WALLETS.first()) }
        // note holds the last-four-digits text. It goes to the column as fieldState and to the
        // submit button as verificationCodeState.
        val note = remember { mutableStateOf("") }
        // The confirm button sends pickedPhotoUri (the receipt uri), while the column only displays
        // pickedPhotoPreview (its file name); both are set by the picker callback.
        val pickedPhotoUri = remember { mutableStateOf("") }
        // Starting empty makes AttachReceiptLabel show the prompt until a receipt is picked.
        val pickedPhotoPreview = remember { mutableStateOf("") }
        // The launcher is registered inside the open-dialog branch, so it exists only while the
        // dialog is shown. Its result goes to onReceiptPicked, which ignores a null uri.
        val photoPicker = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickVisualMedia(),
            onResult = { uri ->
                onReceiptPicked(pickedPhotoUri, pickedPhotoPreview, uri)
            },
        )
        // The dialog has its own scroll state, separate from the detail screen's, so its chips and
        // wallet cards scroll inside the dialog body.
        val dialogScroll = rememberScrollState()

        // Back presses and taps outside the dialog go through closePlanSheet. The submit button
        // receives note and pickedPhotoUri, so it enables only after four digits are typed and a
        // receipt is picked.
        AlertDialog(
            onDismissRequest = { closePlanSheet(dialogOpen) },
            confirmButton = {
                VehicleOwnerSubmitAdButton(
                    onSubmitAd = onRequestUpgrade,
                    verificationCodeState = note,
                    salikInputState = pickedPhotoUri,
                    selectedPlanState = selectedPlan,
                    selectedChannelState = selectedWallet,
                    showAdPreviewDialogState = dialogOpen,
                    language = language,
                )
            },
            dismissButton = {
                VehicleOwnerCancelButton(dialogOpen, language)
            },
            title = {
                dialogTitle(language)
            },
            text = {
                vehicleOwnerAdDetailColumn(
                    scrollState = dialogScroll,
                    launcher = photoPicker,
                    tierState = selectedPlan,
                    language = language,
                    channelState = selectedWallet,
                    receiptState = pickedPhotoPreview,
                    fieldState = note,
                )
            },
            containerColor = marketplaceLayeredCardSurface,
            titleContentColor = marketplaceNavyText,
            textContentColor = marketplaceSlateText,
        )
    }
}

// Content of the owner's ad detail screen: the compact summary card, the layered
// status panel and the action buttons that depend on the listing's status.
@Composable
internal fun VehicleOwnerAdDetailContent(
    scrollState: ScrollState,
    listing: VehicleListing,
    language: AppLanguage,
    onMarkSold: () -> Unit,
    onHide: () -> Unit,
    showComingSoonDialog: MutableState<Boolean>,
    innerPadding: PaddingValues,
) {
    // innerPadding sits before verticalScroll, so the scroll viewport starts below the top bar.
    // The 12dp padding after it belongs to the scrolled content and moves with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(scrollState)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // widthIn followed by fillMaxWidth caps the content at 620dp on wide screens. The outer
        // column's CenterHorizontally then centres the capped block.
        Column(
            modifier = Modifier
                .widthIn(max = 620.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The summary card gets a no-op click lambda, so tapping it on this screen does
            // nothing.
            VehicleCompactSummaryCard(listing, language, {})
            // The Surface gives the status panel its cyan border and 14dp clip;
            // AdDetailSummarySection paints the freight gradient inside it.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = marketplaceLayeredCardSurface,
                border = BorderStroke(1.dp, marketplaceCyanBorder),
            ) {
                // The dialog flag is handed down, so the upgrade button can open the dialog
                // without a separate callback.
                AdDetailSummarySection(
                    listing = listing,
                    language = language,
                    onMarkSold = onMarkSold,
                    onHide = onHide,
                    showComingSoonDialog = showComingSoonDialog,
                )
            }
        }
    }
}

/**
 * Status panel of the owner detail. ACTIVE listings get the sold, hide and upgrade buttons, HIDDEN
 * listings get the policy note, and any other status shows only the status line.
 */
@Composable
private fun AdDetailSummarySection(
    listing: VehicleListing,
    language: AppLanguage,
    onMarkSold: () -> Unit,
    onHide: () -> Unit,
    showComingSoonDialog: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(brush = freightCardSurfaceBrush)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // For example, an active listing on some tier reads as its localised status badge, a
        // bullet, then the tier's display name.
        Text(
            text = VehicleStrings.statusBadgeLabel(listing.status, language) + " • " +
                listing.planTier.displayName(language),
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
            color = marketplaceNavyText,
        )
        // The three actions exist only for ACTIVE listings, so a SOLD or PENDING_APPROVAL listing
        // cannot be marked sold, hidden or upgraded from here.
        if (listing.status == VehicleListingStatus.ACTIVE) {
            // Like the other buttons here, this Surface is transparent; markAsSoldLabel paints the
            // blue gradient and the Surface adds the white content colour and the shadow.
            Surface(
                onClick = onMarkSold,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("vehicle_owner_mark_sold_button"),
                shape = RoundedCornerShape(12.dp),
                color = Color.Transparent,
                contentColor = Color.White,
                shadowElevation = 2.dp,
            ) {
                markAsSoldLabel(language)
            }
            // The hide action calls onHide directly, with no confirmation step.
            Surface(
                onClick = onHide,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("vehicle_owner_hide_button"),
                shape = RoundedCornerShape(12.dp),
                color = Color.Transparent,
                border = BorderStroke(1.2.dp, marketplaceSecondaryButtonBorder),
            ) {
                hideListingLabel(language)
            }
            // This sets the shared flag to true, and VehicleOwnerAdDetailScreen then composes the
            // upgrade dialog on its next recomposition.
            Surface(
                onClick = { openPlanSheet(showComingSoonDialog) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("vehicle_owner_upgrade_button"),
                shape = RoundedCornerShape(12.dp),
                color = Color.Transparent,
                border = BorderStroke(1.2.dp, marketplacePrimaryBlue),
            ) {
                // The same upgradeOrRenewAction string also serves as the dialog's title in
                // dialogTitle.
                upgradeOrRenewLabel(language)
            }
        }
        // This is a separate if, not an else, but since a listing has one status at a time, at
        // most one of the two blocks shows.
        if (listing.status == VehicleListingStatus.HIDDEN) {
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = Color.Transparent,
                border = BorderStroke(1.dp, marketplacePendingYellowBorder),
            ) {
                // The note is information only; this Surface has no onClick.
                ownerReviewNote(language)
            }
        }
    }
}

// Members used here but declared elsewhere in the file:
//   private fun setBooleanState(state: MutableState<Boolean>, value: Boolean)
//   private fun setReceiptUri(state: MutableState<String>, value: String)
//   private fun setReceiptName(state: MutableState<String>, value: String)
@Composable
private fun markAsSoldLabel(language: AppLanguage) {
    // Fills the transparent sold-button Surface with the blue gradient, with no padding, so the
    // gradient reaches every edge of the 48dp button.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(marketplacePrimaryBlueDiagonalBrush),
        contentAlignment = Alignment.Center,
    ) {
        Text(VehicleStrings.markAsSoldAction(language), color = Color.White, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun hideListingLabel(language: AppLanguage) {
    // The amber fill marks hiding as a secondary action next to the blue primary sold button.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(marketplacePastelAmberDiagonalBrush),
        contentAlignment = Alignment.Center,
    ) {
        // Navy text keeps contrast on the pale amber gradient, where white would not.
        Text(VehicleStrings.hideListingAction(language), color = marketplaceNavyText, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun upgradeOrRenewLabel(language: AppLanguage) {
    // The aqua fill sits inside the Surface's 1.2dp blue border drawn in AdDetailSummarySection.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(marketplacePastelAquaDiagonalBrush),
        contentAlignment = Alignment.Center,
    ) {
        // Blue text matches the button's blue border.
        Text(VehicleStrings.upgradeOrRenewAction(language), color = marketplacePrimaryBlue, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun ownerReviewNote(language: AppLanguage) {
    // The gradient is painted before the 10dp padding, so the note background fills the bordered
    // Surface around it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(marketplacePastelAmberDiagonalBrush)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Both language branches end with the same ownerReviewMarker text; only the leading phrase
        // changes, with Burmese for BURMESE and English otherwise.
        val label = if (language == AppLanguage.BURMESE) {
            "Hidden \u1019\u103e \u1015\u103c\u1014\u103a\u1016\u1031\u102c\u103a\u1001\u103d\u1004\u1037\u103a \u1005\u100a\u103a\u1038\u1000\u1019\u103a\u1038 ${VehicleStrings.ownerReviewMarker(language)}"
        } else {
            "Unhide / Restore policy ${VehicleStrings.ownerReviewMarker(language)}"
        }
        Text(
            text = label,
            color = marketplacePendingYellowText,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Opens the upgrade dialog by writing true to the shared flag through setBooleanState.
 */
private fun openPlanSheet(state: MutableState<Boolean>) = setBooleanState(state, true)

/**
 * Reads the current value inside composition, so the chip row recomposes when the tier changes.
 */
private fun selectedPlanTier(state: MutableState<VehiclePlanTier>) = state.value
/**
 * The wallet cards compare this channel's id with each card's id to decide which one is
 * highlighted.
 */
private fun selectedWalletChannel(state: MutableState<WalletChannel>) = state.value

/**
 * Supplies the text field's value from the note state on every recomposition.
 */
private fun transactionRef(state: MutableState<String>) = state.value

private fun receiptUri(state: MutableState<String>) = state.value

/**
 * AttachReceiptLabel reads this name to decide between the file name and the prompt.
 */
private fun receiptName(state: MutableState<String>) = state.value

/**
 * Writes both receipt states from one picker result. A null uri, which PickVisualMedia returns
 * when nothing is chosen, leaves any earlier selection in place.
 */
private fun onReceiptPicked(
    receiptUriState: MutableState<String>,
    receiptNameState: MutableState<String>,
    uri: Uri?,
) {
    // Skipping null keeps the submit button's readiness unchanged when the user backs out of the
    // picker.
    if (uri != null) {
        // The full uri string is what the submit button later sends through onRequestUpgrade.
        setReceiptUri(receiptUriState, uri.toString())
        // The name is only for display. A path ending in "/IMG_01.jpg" shows "IMG_01.jpg", and a
        // uri with no path segments falls back to "receipt.jpg".
        setReceiptName(receiptNameState, uri.lastPathSegment ?: "receipt.jpg")
    }
}

/**
 * Writing false removes the dialog branch from composition, which drops every state remembered
 * inside it.
 */
private fun closePlanSheet(state: MutableState<Boolean>) = setBooleanState(state, false)

// Upgrade-and-renew column of the owner ad detail screen: the plan tier chips, the wallet
// channel cards, the receipt picker and the number field.
@Composable
internal fun vehicleOwnerAdDetailColumn(
    scrollState: ScrollState,
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    tierState: MutableState<VehiclePlanTier>,
    language: AppLanguage,
    channelState: MutableState<WalletChannel>,
    receiptState: MutableState<String>,
    fieldState: MutableState<String>
) {
    // The column scrolls with the dialog's own scroll state, which keeps long wallet lists
    // reachable inside the dialog.
    Column(
        modifier = Modifier.verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The chips follow the order of PREMIUM_HOME_ORDER. A chip is selected when its tier
        // equals the state value, so only one chip is highlighted at a time.
        VehiclePlanTier.PREMIUM_HOME_ORDER.forEach { tier ->
            val selected = selectedPlanTier(tierState) == tier
            // The label joins the tier's badge with its price formatted for the language by
            // formatMmk, and the 48dp minimum height keeps each chip easy to tap.
            FilterChip(
                selected = selected,
                onClick = { setSelectedTier(tierState, tier) },
                label = {
                    Text(
                        "${tier.badgeLabel} (${VehicleMarketplaceRules.formatMmk(tier.priceMmk, language)})",
                    )
                },
                modifier = Modifier.heightIn(min = 48.dp),
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = marketplacePrimaryBlue,
                    selectedLabelColor = Color.White,
                ),
            )
        }
        // At most the first four channels are offered; take returns the whole list when it has
        // fewer. The initial selection comes from first(), so it is always among the cards shown.
        AuthAndLicensingRepository.DEFAULT_WALLETS.take(4).forEach { channel ->
            val selected = selectedWalletChannel(channelState).id == channel.id
            // A selected card gets the mint fill, a thicker 1.5dp blue border and a new highlight
            // on tap, by setting the whole channel into channelState.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                onClick = { setSelectedChannel(channelState, channel) },
                color = if (selected) marketplaceMintTint else marketplaceLayeredCardSurface,
                border = BorderStroke(
                    if (selected) 1.5.dp else 1.dp,
                    if (selected) marketplacePrimaryBlue else marketplaceCyanBorder,
                ),
                shape = RoundedCornerShape(10.dp),
                content = { WalletChannelRow(channel) },
            )
        }
        // Tapping this opens the system image picker; the result returns through the launcher
        // created in VehicleOwnerAdDetailScreen.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .testTag("vehicle_owner_upgrade_pick_receipt"),
            onClick = { launchReceiptPicker(launcher) },
            shape = RoundedCornerShape(10.dp),
            color = Color.Transparent,
            border = BorderStroke(1.2.dp, marketplacePrimaryBlue),
            content = { AttachReceiptLabel(language, receiptState) },
        )
        // The Number keyboard type only chooses the on-screen keyboard and does not stop pasted
        // non-digits, so every edit reaches onTransactionDigitsChanged unfiltered.
        OutlinedTextField(
            value = transactionRef(fieldState),
            onValueChange = { onTransactionDigitsChanged(fieldState, it) },
            label = { TransactionLastFourLabel(language) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            textStyle = freightFieldTextStyle(),
            colors = freightOutlinedTextFieldColors(),
        )
    }
}

/**
 * The dialog title reuses the upgrade button's action string, so button and dialog always read the
 * same in either language.
 */
@Composable
internal fun dialogTitle(language: AppLanguage) {
    Text(
        text = VehicleStrings.upgradeOrRenewAction(language),
        fontWeight = FontWeight.Bold,
    )
}

/**
 * One wallet card body: the logo, then the channel name above the recipient's name and phone.
 */
@Composable
internal fun WalletChannelRow(channel: WalletChannel) {
    Row(
        modifier = Modifier.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The logo is chosen by channel id through walletLogoRes, and the channel name doubles as
        // the image's content description.
        Image(
            painter = painterResource(id = walletLogoRes(channel.id)),
            contentDescription = channel.name,
            modifier = Modifier.size(28.dp).clip(RoundedCornerShape(6.dp))
        )
        // weight(1f) gives the text column all the width the 28dp logo and 8dp gap leave over.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = channel.name, color = marketplaceNavyText, fontWeight = FontWeight.Bold)
            // Recipient name and phone share one line, separated by a bullet.
            Text(text = "${channel.recipientName} • ${channel.recipientPhone}", style = MaterialTheme.typography.bodySmall, color = marketplaceSlateText)
        }
    }
}

// Logo drawable for a wallet channel id of AuthAndLicensingRepository.DEFAULT_WALLETS; an unknown
// id shows the app's truck icon.
internal fun walletLogoRes(channelId: String): Int = when (channelId) {
    "kpay" -> R.drawable.logo_kpay
    "wavepay" -> R.drawable.logo_wavepay
    "cbpay" -> R.drawable.logo_cbpay
    "ayapay" -> R.drawable.logo_ayapay
    "uabpay" -> R.drawable.logo_uabpay
    "aplus" -> R.drawable.logo_aplus
    else -> R.drawable.app_icon_truck_1793433200287
}

/**
 * ImageOnly limits the system picker to images, so video files cannot be chosen as the receipt.
 */
private fun launchReceiptPicker(
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) {
    launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}

@Composable
private fun AttachReceiptLabel(language: AppLanguage, state: MutableState<String>) {
    // A picked receipt's file name replaces the prompt. Otherwise the prompt depends on
    // language, and every language other than BURMESE gets English.
    val displayText = receiptName(state).takeIf { it.isNotBlank() } ?: if (language == AppLanguage.BURMESE) {
        "ငွေလွှဲပြေစာ ဓာတ်ပုံရွေးချယ်ရန် *"
    } else {
        "Attach Receipt Screenshot *"
    }
    
    // The icon and text are centred in a row at least 48dp tall, over the aqua gradient inside the
    // blue-bordered Surface.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(marketplacePastelAquaDiagonalBrush)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // The icon is decorative; the text beside it names the action or the picked file.
        Icon(Icons.Default.UploadFile, contentDescription = null, modifier = Modifier.size(18.dp), tint = marketplacePrimaryBlue)
        Spacer(Modifier.width(6.dp))
        Text(
            text = displayText,
            color = marketplacePrimaryBlue,
            fontWeight = FontWeight.Bold
        )
    }
}

// Keeps only the digits of the input, at most four of them.
private fun onTransactionDigitsChanged(state: MutableState<String>, value: String) {
    // isDigit also accepts digits from other scripts, such as Myanmar digits. For example, "12-34
    // 56" becomes "123456" and then "1234", and "9a8" becomes "98".
    setTransactionRef(state, buildString { value.forEach { if (it.isDigit()) append(it) } }.take(4))
}

@Composable
private fun TransactionLastFourLabel(language: AppLanguage) {
    // BURMESE gets the Burmese label and every other language the English one.
    if (language == AppLanguage.BURMESE) {
        Text("ငွေလွှဲနံပါတ် ၄ လုံး")
    } else {
        Text("Transaction Last 4 Digits")
    }
}

/*
 * Submit and cancel buttons of the owner ad detail screen, plus small state setters.
 */
private fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    // Writing to a MutableState triggers recomposition of whatever read it. For the dialog flag,
    // that opens or removes the whole dialog.
    state.value = value
}

private fun setSelectedTier(state: MutableState<VehiclePlanTier>, tier: VehiclePlanTier) {
    // The chip row reads this state, so the highlighted chip moves on the next recomposition.
    state.value = tier
}

private fun setSelectedChannel(state: MutableState<WalletChannel>, channel: WalletChannel) {
    // The whole WalletChannel is stored, and the submit button later passes it as-is to
    // onRequestUpgrade.
    state.value = channel
}

private fun setReceiptUri(state: MutableState<String>, s: String) {
    // Called only with a non-null picked uri from onReceiptPicked.
    state.value = s
}

private fun setReceiptName(state: MutableState<String>, s: String) {
    // AttachReceiptLabel shows this name in place of the prompt once it is non-blank.
    state.value = s
}

/**
 * The stored value is already filtered, so the field can never hold more than four digits.
 */
private fun setTransactionRef(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * Confirm button of the upgrade dialog. It reads the dialog's states directly, and on a valid tap
 * it reports them and closes the dialog.
 */
@Composable
private fun VehicleOwnerSubmitAdButton(
    onSubmitAd: (VehiclePlanTier, Int, WalletChannel, String, String) -> Unit,
    verificationCodeState: MutableState<String>,
    salikInputState: MutableState<String>,
    selectedPlanState: MutableState<VehiclePlanTier>,
    selectedChannelState: MutableState<WalletChannel>,
    showAdPreviewDialogState: MutableState<Boolean>,
    language: AppLanguage
) {
    // Submitting needs a 4-character verification code and a non-blank second input
    val verificationDigitsReady = verificationCodeState.value.length == 4 &&
        salikInputState.value.isNotBlank()

    // enabled blocks taps while the inputs are not ready, and the onClick checks the same flag
    // again before submitting.
    Surface(
        onClick = {
            if (verificationDigitsReady) {
                // The arguments go in order: the selected tier, the constant 1, the selected
                // channel, the four-digit text, then the receipt uri string.
                onSubmitAd(
                    selectedPlanState.value,
                    1,
                    selectedChannelState.value,
                    verificationCodeState.value,
                    salikInputState.value
                )
                // Closing comes after the callback, so the remembered dialog values are read
                // before the dialog branch leaves composition and drops them.
                showAdPreviewDialogState.value = false
            }
        },
        modifier = Modifier.heightIn(min = 48.dp),
        enabled = verificationDigitsReady,
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent
    ) {
        // At 0.45 alpha the gradient and text look dimmed while submitting is blocked; the
        // button's layout stays the same in both states.
        Box(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .alpha(if (verificationDigitsReady) 1f else 0.45f)
                .background(brush = marketplacePrimaryBlueDiagonalBrush)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = VehicleStrings.submitAdAction(language),
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Dismiss button of the upgrade dialog. It only clears the shared flag and sends nothing.
 */
@Composable
private fun VehicleOwnerCancelButton(
    showAdPreviewDialogState: MutableState<Boolean>,
    language: AppLanguage
) {
    // Clearing the flag discards the plan, wallet, digits and receipt chosen so far, so reopening
    // starts from the defaults.
    Surface(
        onClick = { showAdPreviewDialogState.value = false },
        modifier = Modifier.heightIn(min = 48.dp),
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, marketplaceSecondaryButtonBorder)
    ) {
        // The aqua gradient sits inside the 1dp secondary border, matching the outline style of
        // the other secondary buttons.
        Box(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .background(brush = marketplacePastelAquaDiagonalBrush)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = VehicleStrings.cancelAction(language),
                color = marketplaceNavyText,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// One seller listing in the My Ads list; tapping it opens the owner ad detail.
@Composable
private fun MyAdListingCard(
    listing: VehicleListing,
    language: AppLanguage,
    model: VehicleMarketplaceViewModel
) {
    // The test tag includes the adId, for example "vehicle_my_ad_card_" followed by that listing's
    // id, so each card can be found on its own in UI tests.
    VehicleCompactSummaryCard(
        listing = listing,
        language = language,
        onClick = { model.openOwnerAdDetail(listing) },
        testTag = "vehicle_my_ad_card_${listing.adId}"
    )
}
