/*
 * Renders an operator's own vehicle listings as one scrolling screen, plus a compact card for a
 * single related listing with its own action menu. VehicleMyAdsScreen collects the view model's UI
 * state and applies the search query. It then splits the listings by status into paused, published
 * and pending-or-rejected groups and lays each group out as its own run of LazyColumn items. User
 * actions go to VehicleMarketplaceViewModel, usually followed by an onNavigate call, so the view
 * model is asked to load a listing before the destination route opens. The boost dialog is driven
 * by one remembered nullable listing: setting it opens the dialog and clearing it closes it.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsCar
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.ui.theme.*
import com.example.viewmodel.VehicleMarketplaceViewModel
import kotlinx.coroutines.launch

/**
 * Builds the ads screen from a top bar, a bottom nav, an add-vehicle button and a LazyColumn. The
 * column's items come in a fixed order: search header, resume-draft banner, trend card, debug
 * cleanup button, pending summary, paused cards, pending and rejected cards, published cards, then
 * the empty state. A section whose group is empty adds no items. Route strings are written inline
 * at each call site, so renaming a destination means editing every literal here.
 */
@Composable
internal fun VehicleMyAdsScreen(
    viewModel: VehicleMarketplaceViewModel,
    strings: VehicleStrings,
    onNavigate: (String) -> Unit
) {
    // collectAsState re-reads the view model's state flow on each emission, so uiState and
    // everything derived from it below (filtered lists, counts, labels) is recomputed on
    // recomposition rather than cached.
    val uiState by viewModel.uiState.collectAsState()
    // Some calls below read this captured language and others read uiState.language directly;
    // within one composition pass both hold the same value.
    val language = uiState.language
    // The context is read here during composition because the toasts are shown from click
    // handlers, where LocalContext cannot be read.
    val context = LocalContext.current
    // Holds the listing whose promotion dialog is open; null means no dialog. It uses remember
    // rather than rememberSaveable, so an open dialog is dropped when the activity is recreated,
    // for example on rotation.
    var activeListingForBoost by remember { mutableStateOf<VehicleListing?>(null) }

    // The dialog is composed only while a listing is set. Every way out writes null back, and that
    // is the only thing that removes it: an outside tap or back press via onDismissRequest,
    // Cancel, and Confirm whatever its outcome.
    activeListingForBoost?.let { targetListing ->
        val promoModel = uiState.promotionPricing
        // promoModel comes from the current state, so the title, body, fee box, button colour and
        // button label all switch together between the BUMP wording and the featured wording. Any
        // promotion type other than BUMP takes the featured branch.
        AlertDialog(
            onDismissRequest = { activeListingForBoost = null },
            title = { 
                Text(
                    if (promoModel.promotionType == VehicleMarketplaceViewModel.PromotionType.BUMP) {
                        "Boost 'Bump Up' Gallery Listing"
                    } else {
                        "Promote 'Premium Featured' Listing"
                    },
                    fontWeight = FontWeight.Black, color = MarketplaceNavyText 
                ) 
            },
            text = {
                Column {
                    Text(
                        if (promoModel.promotionType == VehicleMarketplaceViewModel.PromotionType.BUMP) {
                            "Instantly bring '${targetListing.title}' to the absolute top of the search gallery! Your listing will gain an immediate padding advantage."
                        } else {
                            "Bypass search level caps! Feature '${targetListing.title}' prominently on priority carousel configurations for targeted traffic gains."
                        },
                        fontSize = 12.sp, color = MarketplaceNavyText
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // The terms box takes the fee and the duration from the same promoModel as the
                    // title, so the figures match the variant named above it.
                    Surface(
                        color = Color.White,
                        shape = RoundedCornerShape(8.dp),
                        modifier = Modifier.fillMaxWidth().border(1.dp, Color(0xFFECEFF1))
                    ) {
                        Column(modifier = Modifier.padding(8.dp)) {
                            // formattedPrice is printed as given with the currency code after it.
                            // durationHours is printed as a raw hour count, so 48 appears as "48
                            // hours" and is not converted to days.
                            Text("• Fee Deduction: ${promoModel.formattedPrice} MMK", fontWeight = FontWeight.Bold, fontSize = 11.sp, color = MarketplaceNavyText)
                            Text("• Advertising Time Length: ${promoModel.durationHours} hours", fontWeight = FontWeight.Medium, fontSize = 11.sp, color = MarketplaceNavyText)
                        }
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val boostRes = viewModel.purchasePromotionBoost(targetListing)
                        if (boostRes.isSuccess) {
                            // purchasePromotionBoost returns a Kotlin Result and runs directly in
                            // the click handler. On success its value becomes the toast text, with
                            // a fixed fallback when it is null. The user is then sent to that
                            // listing's status route, for example "sub_status/42" for id 42.
                            Toast.makeText(context, boostRes.getOrNull() ?: "Promoted successfully", Toast.LENGTH_LONG).show()
                            onNavigate("sub_status/${targetListing.id}")
                        } else {
                            // On failure the toast shows the exception's message, or a fixed
                            // fallback when the exception or its message is null. No navigation
                            // happens, so the user stays on this screen.
                            Toast.makeText(context, boostRes.exceptionOrNull()?.message ?: "Boost withdrawal failed", Toast.LENGTH_LONG).show()
                        }
                        activeListingForBoost = null
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = if (promoModel.promotionType == VehicleMarketplaceViewModel.PromotionType.BUMP) MarketplacePrimaryGreen else MarketplaceAccentGold)
                ) {
                    Text(
                        if (promoModel.promotionType == VehicleMarketplaceViewModel.PromotionType.BUMP) {
                            "Confirm Bump Up"
                        } else {
                            "Buy Magic Promotion"
                        },
                        fontWeight = FontWeight.Bold, color = Color.White
                    ) 
                }
            },
            dismissButton = {
                TextButton(onClick = { activeListingForBoost = null }) { Text("Cancel", color = MarketplaceGraySubText) }
            }
        )
    }

    // Local helper used by the published cards' boost button and passed by reference into
    // BoostRedirectButton. It captures this composition's uiState, so it reads the pricing from
    // the last recomposition. When the promotion type is DISABLED it returns before setting the
    // listing, so no dialog opens.
    fun upsellPromotion(listing: VehicleListing) {
        val promoModel = uiState.promotionPricing
        if (promoModel.promotionType == VehicleMarketplaceViewModel.PromotionType.DISABLED) { return }
        activeListingForBoost = listing
    }

    // A blank or whitespace-only query counts as no search and yields the full list. Otherwise a
    // listing is kept when its title or its brand contains the query, ignoring case. For example,
    // query "toy" keeps a listing with brand "Toyota" and drops one titled "Honda Fit" with brand
    // "Honda".
    val filteredMyListings = uiState.myAdsSearchQuery.takeIf { it.isNotBlank() }?.let { query ->
        uiState.realListings.filter {
            it.title.contains(query, ignoreCase = true) ||
            it.brand.contains(query, ignoreCase = true)
        }
    } ?: uiState.realListings
    // Splits the searched list into three groups by status. A listing has one status, so it lands
    // in at most one group, which keeps the LazyColumn keys below from colliding across sections.
    // Listings in any other status, such as SOLD, fall into no group and get no card here.
    val (myPausedListings, myReadyListings, myPendingOrRejectedListings) = filteredMyListings.let { scopedListings ->
        Triple(
            scopedListings.filter { it.status == VehicleListingStatus.PAUSED },
            scopedListings.filter { it.status == VehicleListingStatus.PUBLISHED },
            scopedListings.filter { it.status == VehicleListingStatus.PENDING_REVIEW || it.status == VehicleListingStatus.REJECTED }
        )
    }


    // The bottom bar's selected tab and role live in state remembered inside the bottomBar slot,
    // local to this screen. A tap on any tab navigates to the marketplace home route, whatever its
    // index. The role toggle only ever sets ADMIN and is shown only when the build flag enables
    // it. The pending badge counts PENDING_REVIEW listings in the unfiltered list, so it ignores
    // the search query.
    BaseScreenScaffold(
        title = strings.myAdsTitle(),
        topBar = {
            OperatorTopBar(
                title = strings.myAdsTitle(),
                language = uiState.language,
                operatorTitle = strings.operatorWorkspace(),
                onLanguageToggle = { viewModel.toggleLanguage() }
            )
        },
        bottomBar = {
            var scopedRole by remember { mutableStateOf(UserRole.VEHICLE_OPERATOR) }
            var navSelectedTab by remember { mutableStateOf(0) }
            VehicleBottomNav(
                selectedTab = navSelectedTab,
                role = scopedRole,
                strings = strings,
                onTabSelected = { idx ->
                    navSelectedTab = idx
                    onNavigate("vehicle_flow/marketplace_home")
                },
                onRoleToggled = { scopedRole = UserRole.ADMIN },
                pendingQueueCount = uiState.realListings.count { it.status == VehicleListingStatus.PENDING_REVIEW },
                showRoleToggle = BuildConfig.DEMO_ROLE_TOGGLE_ENABLED
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = {
                    viewModel.resetUpload()
                    if (viewModel.hasResumeableUploadDraft) {
                        // The add button calls resetUpload first and only then checks for a
                        // resumable draft. If one exists, the flow resumes at brand selection and
                        // skips the photo step. Otherwise a fresh draft is created before
                        // navigating, so it already exists when the photo route is entered.
                        onNavigate("vehicle_flow/select_brand")
                    } else {
                        viewModel.createFreshUploadDraft()
                        onNavigate("vehicle_flow/snap_photo")
                    }
                },
                containerColor = MarketplacePrimaryGreen,
                contentColor = Color.White,
                shape = RoundedCornerShape(16.dp),
                icon = { Icon(Icons.Filled.Add, contentDescription = "Add New Ad") },
                text = { 
                    Text(
                        if (uiState.language == AppLanguage.BURMESE) "ယာဉ်အသစ် တင်မည်" else "Post New Vehicle", 
                        fontWeight = FontWeight.Black, fontSize = 13.sp, color = Color.White 
                    ) 
                }
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(MarketplaceSoftGrayBackground)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(top = 12.dp, bottom = 80.dp)
        ) {
            // The header item filters and searches the listings again on its own, keeping only the
            // four statuses this screen draws. Its count therefore equals the combined size of the
            // paused, published and pending-or-rejected groups. Example: with two published, one
            // paused and one sold listing and no query, the header reads "Active Ads (3)".
            item {
                val filtered = uiState.realListings.filter {
                    it.status == VehicleListingStatus.PENDING_REVIEW ||
                        it.status == VehicleListingStatus.PUBLISHED ||
                        it.status == VehicleListingStatus.PAUSED ||
                        it.status == VehicleListingStatus.REJECTED
                }
                // Blank-query handling here matches filteredMyListings above, so whitespace-only
                // text filters nothing out.
                val searchedListings = uiState.myAdsSearchQuery.takeIf { it.isNotBlank() }?.let { q ->
                    filtered.filter { it.title.contains(q, ignoreCase = true) || it.brand.contains(q, ignoreCase = true) }
                } ?: filtered

                // The field is controlled: it shows uiState.myAdsSearchQuery, and each keystroke
                // goes through updateMyAdsSearchQuery. Typed text therefore appears only once the
                // state holds it.
                OutlinedTextField(
                    value = uiState.myAdsSearchQuery,
                    onValueChange = { viewModel.updateMyAdsSearchQuery(it) },
                    label = { Text(if (uiState.language == AppLanguage.BURMESE) "ယာဉ် ဗရုတ် / အမည်ဖြင့်ရှာမည်" else "Search Vehicle Brand / Title") },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = "Search Vehicles", tint = MarketplacePrimaryGreen) },
                    trailingIcon = {
                        if (uiState.myAdsSearchQuery.isNotEmpty()) {
                            // The clear icon appears for any non-empty query, including whitespace
                            // only. Tapping it sets the query to the empty string, which restores
                            // the full list through the blank check.
                            IconButton(onClick = { viewModel.updateMyAdsSearchQuery("") }) {
                                Icon(Icons.Filled.Clear, contentDescription = "Clear Field", tint = MarketplaceGraySubText)
                            }
                        }
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = MarketplacePrimaryGreen,
                        unfocusedBorderColor = Color(0xFFD1D5DB),
                        focusedLabelColor = MarketplacePrimaryGreen,
                        cursorColor = MarketplacePrimaryGreen
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 4.dp)
                        .testTag("vehicle_my_ads_search"),
                    textStyle = androidx.compose.ui.text.TextStyle(fontSize = 12.sp, color = Color.Black, fontWeight = FontWeight.Bold)
                )
                Text("Active Ads (${searchedListings.size})", fontWeight = FontWeight.Black, fontSize = 13.sp, color = MarketplaceNavyText)
            }

            // The banner is driven by uiState.hasPendingUploadDraft, while the add buttons branch
            // on viewModel.hasResumeableUploadDraft. These are two separate values, so whether the
            // banner shows and which route the add button takes are decided independently.
            if (uiState.hasPendingUploadDraft) {
                item {
                    Surface(
                        color = Color(0xFFF1F8E9),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, Color(0xFFD7ECC0), RoundedCornerShape(12.dp)),
                        shadowElevation = 1.dp
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    if (uiState.language == AppLanguage.BURMESE) "တင်ဆဲ မူကြမ်းကို ပြန်လည်ဆက်တင်မည်" else "Resume unfinished upload",
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Black,
                                    color = MarketplaceNavyText
                                )
                                // The retention note is static text; nothing on this screen
                                // computes or enforces an expiry.
                                Text(
                                    if (uiState.language == AppLanguage.BURMESE) {
                                        "၃ လ ကျော်ပါက ဖယ်ရှားပေးပါမည်"
                                    } else {
                                        "Drafts auto-clear after 3 months."
                                    },
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Medium,
                                    color = MarketplaceGraySubText,
                                    modifier = Modifier.padding(top = 2.dp)
                                )
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            // Calls resumeUploadDraft before navigating, so the view model has
                            // been asked to restore the draft before the brand-selection route is
                            // entered.
                            Button(
                                onClick = {
                                    viewModel.resumeUploadDraft()
                                    onNavigate("vehicle_flow/select_brand")
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = MarketplacePrimaryGreen),
                                shape = RoundedCornerShape(10.dp),
                                modifier = Modifier
                                    .widthIn(max = 132.dp)
                                    .heightIn(min = 34.dp)
                                    .testTag("vehicle_my_ads_resume_upload")
                            ) {
                                // This Box paints its own brush over the button's container
                                // colour. It asks for at least 48 dp of height inside a button
                                // capped at 132 dp wide.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(min = 48.dp)
                                        .background(MarketplaceDestructiveButtonDiagonalBrush)
                                        .padding(horizontal = 12.dp, vertical = 10.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The label comes from VehicleStrings with the captured
                                    // language, not from the strings instance passed into the
                                    // screen.
                                    Text(VehicleStrings.resumeUploadAction(language), fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }

            // The trend card shows fixed text in both languages; only the language choice affects
            // it, and nothing in it is computed from the listings.
            item {
                Surface(
                    color = Color(0xFFF9FAFB),
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, Color(0xFFD1D5DB), RoundedCornerShape(10.dp))
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                if (uiState.language == AppLanguage.BURMESE) "ဒေသဦးစွာမြင်သာမှု • နည်းပညာပိုင်းဆိုင်ရာ ဖြစ်ရပ်တိုးတက်မှု" else "Locality: Local Trends • Technical Engine Growth Rate",
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                color = MarketplaceNavyText
                            )
                            Text(
                                if (uiState.language == AppLanguage.BURMESE) "နောက်ဆုံးရွှေ့ပြောင်းချိန် အင်ဂျင်တိုးတက်မှု သုံးငါးရာခိုင်နှုန်း" else "Last 7 days maintenance spikes trending smoothly.",
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Medium,
                                color = MarketplaceGraySubText
                            )
                        }
                        Text(
                            "+3.8% ↗",
                            fontWeight = FontWeight.Black,
                            fontSize = 11.sp,
                            color = MarketplacePrimaryGreen
                        )
                    }
                }
            }

            // This item exists only in debug builds, so release lists have one fewer item and this
            // test tag cannot be found there. It passes the captured language to
            // simulateThirtyMinuteCleanup.
            if (BuildConfig.DEBUG) {
                item {
                    Button(
                        onClick = { viewModel.simulateThirtyMinuteCleanup(language) },
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                        shape = RoundedCornerShape(10.dp),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 42.dp)
                            .border(1.dp, MarketplaceErrorRed, RoundedCornerShape(10.dp))
                            .testTag("vehicle_my_ads_simulate_cleanup")
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp)
                                .background(MarketplaceAlertRedDiagonalBrush)
                                .padding(horizontal = 10.dp, vertical = 10.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                VehicleStrings.simulateCleanupAction(language),
                                color = MarketplaceErrorRed,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                            )
                        }
                    }
                }
            }

            // The summary lists every pending or rejected listing by title, with its status name
            // localised through displayName. The same listings also get full cards further down.
            if (myPendingOrRejectedListings.isNotEmpty()) {
                item {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("vehicle_my_ads_pending_summary"),
                        shape = RoundedCornerShape(12.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.dp, MarketplacePendingYellowBorder)
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MarketplacePastelAmberDiagonalBrush)
                                .padding(10.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // The count in the header is the size of myPendingOrRejectedListings
                            // in both languages, so it follows the search query just like the
                            // cards.
                            Text(
                                if (language == AppLanguage.BURMESE) {
                                    "Admin \u1005\u1005\u103a\u1006\u1031\u1038\u1014\u1031\u1006\u1032 / \u1004\u103c\u1004\u103a\u1038\u1015\u101a\u103a\u1001\u1036\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c (${myPendingOrRejectedListings.size})"
                                } else {
                                    "Private Payment Review Queue (${myPendingOrRejectedListings.size})"
                                },
                                color = MarketplacePendingYellowText,
                                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
                            )
                            // The rows are added with forEach inside a single item, not as
                            // LazyColumn items, so the whole summary is composed and measured as
                            // one item however many listings it holds.
                            myPendingOrRejectedListings.forEach { listing ->
                                Text(
                                    "\u2022 ${listing.title} (${listing.status.displayName(language)})",
                                    color = MarketplaceNavyText,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }

            // The paused group adds a heading item, one card per listing and a trailing spacer
            // item; none of them is added when the group is empty.
            if (myPausedListings.isNotEmpty()) {
                item {
                    Text(
                        if (uiState.language == AppLanguage.BURMESE) "က်န်ရှိနေသော စာရှင်းတမ်းများ (ခရက်ဒစ် ပြန်လည်ဖြည့်ရန် လိုအပ်)" else "Locked Draft Spreadsheets (Credit Renewal Required)",
                        fontWeight = FontWeight.Medium, fontSize = 11.sp, color = Color(0xFF8B5E06), modifier = Modifier.padding(top = 2.dp)
                    )
                }
                // Keys carry a "paused_" prefix so they cannot equal the raw ids used as keys for
                // the pending and rejected cards. LazyColumn needs keys that are unique across the
                // whole list, so listing ids must also be unique within each group.
                items(myPausedListings, key = { "paused_${it.id}" }) { listing ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable {
                            // Tapping a paused card loads the listing for editing first and then
                            // opens the edit route for its id, so the load call has already run
                            // when that route is entered.
                            viewModel.loadListingForEdit(listing)
                            onNavigate("sub_edit/${listing.id}")
                        }.testTag("vehicle_my_ads_locked_draft_${listing.id}"),
                        elevation = CardDefaults.cardElevation(0.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, MarketplacePausedDraftBorder)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                                    Icon(Icons.Default.Lock, contentDescription = null, tint = MarketplacePausedIcon, modifier = Modifier.size(16.dp))
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Column {
                                        Text(listing.title, fontWeight = FontWeight.Bold, fontSize = 12.sp, color = MarketplaceNavyText, maxLines = 1)
                                        // listingFee is shown through toLong, so the text carries
                                        // a whole number with no decimal part.
                                        Text(
                                            "Drafted Fee Reserves: MMK ${listing.listingFee.toLong()}",
                                            fontSize = 10.sp, fontWeight = FontWeight.Medium, color = MarketplaceGraySubText
                                        )
                                    }
                                }
                                // The button sits inside the clickable card but takes its own
                                // taps, so pressing it re-runs the listing without also opening
                                // the edit screen. Paused re-runs pass simulateBlockedTopUp =
                                // false explicitly, while the rejected cards below rely on the
                                // parameter's default.
                                FilledTonalButton(
                                    onClick = { viewModel.performVehicleReRun(listing, simulateBlockedTopUp = false) },
                                    colors = ButtonDefaults.filledTonalButtonColors(containerColor = Color(0xFFEBF2ED), contentColor = MarketplacePrimaryGreen),
                                    shape = RoundedCornerShape(6.dp),
                                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp), modifier = Modifier.height(26.dp)
                                ) {
                                    Text("Resume Drafting Run", fontSize = 10.5.sp, fontWeight = FontWeight.Black)
                                }
                            }
                        }
                    }
                }
                // The spacer is its own item, so the column's 12 dp spacing applies on both sides
                // of it. The gap after the last paused card is then 12 + 2 + 12 = 26 dp.
                item { Spacer(modifier = Modifier.height(2.dp)) }
            }

            // These cards are keyed by raw listing id and indexed, because each card's shape
            // depends on its neighbours' statuses. Their order is the order of
            // uiState.realListings after filtering.
            itemsIndexed(myPendingOrRejectedListings, key = { _, listing -> listing.id }) { index, listing ->
                val statusBg = if (listing.status == VehicleListingStatus.PENDING_REVIEW) MarketplaceStatusYellowBg else MarketplaceStatusRedBg
                // Given how the group was filtered, any listing here that is not PENDING_REVIEW is
                // REJECTED, so the else branches of both colour choices are the rejected colours.
                val statusFg = if (listing.status == VehicleListingStatus.PENDING_REVIEW) MarketplaceStatusYellowFg else MarketplaceStatusRedFg

                // If pending review listings are next to each-other, draw a grouped wrapper to naturally highlight queue state
                val isStartOfBatch = listing.status == VehicleListingStatus.PENDING_REVIEW && (index == 0 || myPendingOrRejectedListings[index - 1].status != VehicleListingStatus.PENDING_REVIEW)
                // isEndOfBatch looks one item ahead; the size check short-circuits before index +
                // 1 is read, so the last card never reads past the end of the list.
                val isEndOfBatch = listing.status == VehicleListingStatus.PENDING_REVIEW && (index == myPendingOrRejectedListings.size - 1 || myPendingOrRejectedListings[index + 1].status != VehicleListingStatus.PENDING_REVIEW)

                val regularShape = RoundedCornerShape(14.dp)
                // Traced for the order PENDING, PENDING, REJECTED, PENDING. Card 0 starts a run
                // (index 0) and gets rounded top corners. Card 1 ends one (the next card is
                // rejected) and gets rounded bottom corners. Card 2 is rejected and gets the plain
                // 14 dp shape. Card 3 both starts and ends a run; the start branch is tested
                // first, so it takes the top-rounded shape. Pending cards between a start and an
                // end get 4 dp on every corner.
                val specialShape = when {
                    listing.status != VehicleListingStatus.PENDING_REVIEW -> regularShape
                    isStartOfBatch -> RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp, bottomStart = 4.dp, bottomEnd = 4.dp)
                    isEndOfBatch -> RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp, bottomStart = 14.dp, bottomEnd = 14.dp)
                    else -> RoundedCornerShape(4.dp)
                }

                // The wrapper clips and draws its border with the chosen shape. Rejected cards get
                // a transparent border and no padding, so only pending runs show the yellow
                // outline. The fully qualified Column call is the same layout as the imported
                // Column.
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(specialShape)
                        .background(Color(0x0AFFF176)) // fill background slightly
                        .border(
                            1.dp,
                            if (listing.status == VehicleListingStatus.PENDING_REVIEW) MarketplacePendingYellowBorder else Color.Transparent,
                            specialShape
                        )
                        .padding(if (listing.status == VehicleListingStatus.PENDING_REVIEW) 4.dp else 0.dp)
                ) {
                    // The queue label is drawn only on the first card of each pending run, so a
                    // run of three pending listings shows it once.
                    if (isStartOfBatch) {
                        Surface(color = Color(0xFFFFE082).copy(alpha = 0.3f), shape = RoundedCornerShape(4.dp), modifier = Modifier.padding(4.dp)) {
                            Text(
                                "Awaiting Admin Evaluation Queue List",
                                fontSize = 9.sp, fontWeight = FontWeight.Bold, color = Color(0xFF8B5E06),
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp)
                            )
                        }
                    }

                    // Pending and rejected cards both load the listing for editing and then open
                    // the status route, the same call order the paused cards use before their edit
                    // route.
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable {
                            viewModel.loadListingForEdit(listing)
                            onNavigate("sub_status/${listing.id}")
                        }.testTag("vehicle_my_ads_queue_ad_${listing.id}"),
                        elevation = CardDefaults.cardElevation(defaultElevation = if (listing.status == VehicleListingStatus.PENDING_REVIEW) 1.dp else 2.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text("${listing.brand} • ${listing.model}", fontWeight = FontWeight.Medium, fontSize = 9.sp, color = MarketplaceGraySubText)
                                    Text(listing.title, fontWeight = FontWeight.Bold, fontSize = 12.sp, color = MarketplaceNavyText, maxLines = 1)
                                }
                                // The chip text is chosen here per status and language; it does
                                // not use the displayName text shown in the summary above.
                                Surface(color = statusBg, shape = RoundedCornerShape(6.dp)) {
                                    Text(
                                        if (listing.status == VehicleListingStatus.PENDING_REVIEW) {
                                            if (language == AppLanguage.BURMESE) "ဦးစားပေးတင် စစ်ဆေးရန်" else "Priority Filed"
                                        } else {
                                            if (language == AppLanguage.BURMESE) "ပယ်ချခံရပြီ" else "REJECTED"
                                        },
                                        color = statusFg, fontSize = 8.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Text("MMK ${listing.price.toLong()}", fontWeight = FontWeight.Black, fontSize = 12.sp, color = MarketplacePrimaryGreen)
                                // The actions row takes the width left after the price through
                                // weight(1f). The private-pay button also uses weight(1f), so it
                                // stretches into the space left in the row.
                                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                                    if (listing.status == VehicleListingStatus.PENDING_REVIEW) {
                                        // The private-pay button appears only when the call on
                                        // appPrivacySettings gives a non-null result; a null
                                        // appPrivacySettings or a null result both hide it. Its
                                        // route replaces the "{listingId}" placeholder in the
                                        // template with the listing id, so id "42" takes the
                                        // placeholder's place.
                                        if ((appPrivacySettings?.resetCollectionPaymentPath()) != null) {
                                            Button(
                                                onClick = {
                                                    onNavigate(
                                                        VehicleMarketplaceFlowRoutes.PAYMENT_REVIEW_PRIVATE
                                                            .replace("{listingId}", listing.id)
                                                    )
                                                },
                                                colors = ButtonDefaults.buttonColors(containerColor = MarketplaceAccentGold),
                                                shape = RoundedCornerShape(8.dp),
                                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp), modifier = Modifier
                                                    .weight(1f)
                                                    .heightIn(min = 36.dp)
                                                    .testTag("vehicle_private_pay_queue_${listing.id}")
                                            ) {
                                                Icon(Icons.Default.Lock, null, modifier = Modifier.size(12.dp))
                                                Spacer(Modifier.width(3.dp))
                                                Text(VehicleStrings.payPrivatelyAction(uiState.language), fontSize = 10.sp, fontWeight = FontWeight.Black)
                                            }
                                        }
                                        // The boost control for pending listings goes through
                                        // BoostRedirectButton. It receives the enclosing Column
                                        // scope, the view model, the local upsellPromotion helper
                                        // as a function reference, the state, a bolt icon and 8
                                        // dp.
                                        BoostRedirectButton(listing, this@Column, viewModel, ::upsellPromotion, uiState, Icons.Default.Bolt, 8.dp)
                                    } else {
                                        // Rejected listings get a resubmission button that calls
                                        // performVehicleReRun with its default arguments.
                                        FilledTonalButton(
                                            onClick = { viewModel.performVehicleReRun(listing) },
                                            shape = RoundedCornerShape(8.dp),
                                            colors = ButtonDefaults.filledTonalButtonColors(containerColor = MarketplaceErrorRedBg, contentColor = Color(0xFFC62828)),
                                            contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp), modifier = Modifier.height(28.dp)
                                        ) {
                                            Text("Corrective Resubmission Execution Operation", fontSize = 9.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Published listings use "ready_"-prefixed keys for the same uniqueness reason as the
            // paused group. Their cards open the status route after loading the listing for
            // editing.
            if (myReadyListings.isNotEmpty()) {
                item {
                    Spacer(modifier = Modifier.height(6.dp))
                    Text("Published Deployed Vehicle Spreadsheets", fontWeight = FontWeight.Medium, fontSize = 11.sp, color = MarketplacePrimaryGreen)
                }
                items(myReadyListings, key = { "ready_${it.id}" }) { listing ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable {
                            viewModel.loadListingForEdit(listing)
                            onNavigate("sub_status/${listing.id}")
                        }.testTag("vehicle_my_ads_published_${listing.id}"),
                        elevation = CardDefaults.cardElevation(0.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        border = BorderStroke(1.dp, MarketplacePublishedBorder),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                                    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = MarketplacePrimaryGreen, modifier = Modifier.size(16.dp))
                                    Spacer(modifier = Modifier.width(6.dp))
                                    Column {
                                        Text(listing.title, fontWeight = FontWeight.Bold, fontSize = 12.sp, color = MarketplaceNavyText, maxLines = 1)
                                        Text(listing.brand, fontWeight = FontWeight.Normal, fontSize = 10.sp, color = MarketplaceGraySubText)
                                    }
                                }
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // The badge reads isFeatured, not the status: a featured
                                    // listing shows PREMIUM, and any other shows LIVE.
                                    if (listing.isFeatured) {
                                        Surface(shape = RoundedCornerShape(8.dp), color = MarketplaceAccentGold) {
                                            Text("⭐ PREMIUM", color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
                                        }
                                    } else {
                                        Surface(shape = RoundedCornerShape(8.dp), color = MarketplacePrimaryGreen) {
                                            Text("LIVE", color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
                                        }
                                    }
                                }
                            }
                            Spacer(modifier = Modifier.height(10.dp))
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Column {
                                    Text("MMK ${listing.price.toLong()}", fontWeight = FontWeight.Black, fontSize = 12.sp, color = MarketplaceNavyText)
                                }
                                Spacer(modifier = Modifier.width(6.dp))
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The three buttons share the row's width equally through
                                    // weight(1f), each with a 36 dp minimum height. After
                                    // optimisticSold, this card leaves the list only when uiState
                                    // reports a status other than PUBLISHED for the listing.
                                    Button(
                                        onClick = { viewModel.optimisticSold(listing) },
                                        colors = ButtonDefaults.buttonColors(containerColor = MarketplaceSoldButtonRed),
                                        shape = RoundedCornerShape(4.dp),
                                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp), modifier = Modifier.weight(1f).heightIn(min = 36.dp)
                                    ) { Text(VehicleStrings.markAsSoldAction(uiState.language), fontSize = 10.sp, fontWeight = FontWeight.ExtraBold) }
                                    // The label is chosen from listing.isPaused, a flag separate
                                    // from the status that placed this card in the published
                                    // group.
                                    Button(
                                        onClick = { viewModel.togglePauseAd(listing) },
                                        colors = ButtonDefaults.buttonColors(containerColor = MarketplacePauseButtonOrange),
                                        shape = RoundedCornerShape(4.dp),
                                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp), modifier = Modifier.weight(1f).heightIn(min = 36.dp)
                                    ) { Text(if (listing.isPaused) VehicleStrings.unfreezeLiveAction(uiState.language) else VehicleStrings.pauseAdAction(uiState.language), fontSize = 10.sp, fontWeight = FontWeight.Black) }
                                    // For a featured listing the button stays enabled, shows the
                                    // featured text and does nothing when tapped. Otherwise it
                                    // goes through upsellPromotion, which still opens nothing
                                    // while promotions are DISABLED.
                                    Button(
                                        onClick = {
                                            if (listing.isFeatured) {
                                                // Already featured: nothing to upsell
                                            } else {
                                                upsellPromotion(listing)
                                            }
                                        },
                                        colors = ButtonDefaults.buttonColors(containerColor = MarketplaceUpgradeButtonGold),
                                        shape = RoundedCornerShape(4.dp),
                                        contentPadding = PaddingValues(horizontal = 3.dp, vertical = 2.dp), modifier = Modifier.weight(1f).heightIn(min = 36.dp)
                                    ) { Text(if (listing.isFeatured) VehicleStrings.featuredLabel(uiState.language) else VehicleStrings.boostListingAction(uiState.language), fontSize = 9.sp, fontWeight = FontWeight.Black) }
                                }
                            }
                        }
                    }
                }
            }

            // The empty state checks the unfiltered realListings, so it appears only when the
            // operator has no listings at all. A search that matches nothing shows only the header
            // with a zero count. If every listing is in a status this screen does not draw, the
            // empty state stays hidden and every section is empty.
            if (uiState.realListings.isEmpty()) {
                item {
                    Spacer(modifier = Modifier.height(30.dp))
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(Icons.Default.ReceiptLong, contentDescription = null, modifier = Modifier.size(72.dp), tint = MarketplaceMutedBadgeGray)
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            VehicleStrings.emptyAdsTitle(uiState.language),
                            fontWeight = FontWeight.Bold, fontSize = 14.sp, color = MarketplaceNavyText
                        )
                        Text(
                            VehicleStrings.emptyAdsSubtitle(uiState.language),
                            textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 20.dp),
                            fontSize = 11.sp, color = MarketplaceSecondarySubText
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // Repeats the add button's sequence exactly: resetUpload, then brand
                        // selection when a resumable draft exists, otherwise a fresh draft and the
                        // photo step. A change to one of the two buttons needs the same change in
                        // the other.
                        Button(
                            onClick = {
                                viewModel.resetUpload()
                                if (viewModel.hasResumeableUploadDraft) {
                                    onNavigate("vehicle_flow/select_brand")
                                } else {
                                    viewModel.createFreshUploadDraft()
                                    onNavigate("vehicle_flow/snap_photo")
                                }
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = MarketplacePrimaryGreen),
                            shape = RoundedCornerShape(10.dp)
                        ) {
                            Text(
                                VehicleStrings.createFirstAdAction(uiState.language),
                                fontWeight = FontWeight.Bold, fontSize = 11.sp, color = Color.White
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a 140 dp wide card for one listing with its image, price and an Actions dropdown holding a
 * single entry chosen from the listing's state. The two lookup parameters default to the view
 * model's private-payment functions. Together they decide whether a private payment is already
 * pending for the card's id, and callers may pass other functions in their place. Tapping the card
 * calls onClick, and the review menu entry calls the same onClick.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
@Deprecated(
    message = "Shared with customer-facing related-ad rails. Kept for old resource callers only.",
    level = DeprecationLevel.HIDDEN
)
fun RelatedUnlimitedCarCard(
    car: VehicleListing,
    language: AppLanguage,
    collectionPaymentMethod: String?,
    viewModel: VehicleMarketplaceViewModel,
    onClick: () -> Unit,
    privateSubmissionLooksSubmitted: (String) -> Boolean =
        viewModel::privatePaymentSubmissionLooksSubmitted,
    privateSubmissionLookupKeys: (String) -> Set<String> =
        viewModel::privatePaymentSubmissionLookupKeys
) {
    val isBurmese = language == AppLanguage.BURMESE
    // The coroutine scope is tied to this card's place in the composition, so a share check still
    // running is cancelled when the card leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // Fetches every lookup key for the car id and reports true as soon as any key passes the
    // submitted check; an empty key set gives false. It runs again on each recomposition: once in
    // the eligibility check, and again in the pending branch of the menu when that branch is
    // reached.
    fun hasPendingPrivatePayment(): Boolean = privateSubmissionLookupKeys(car.id).any(
        privateSubmissionLooksSubmitted
    )

    Card(
        modifier = Modifier
            .width(140.dp)
            .clickable { onClick() }
            .testTag("vehicle_related_item_${car.id}"),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        shape = RoundedCornerShape(10.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(6.dp)) {
            // The image box keeps a 4:3 ratio. On the 140 dp card with 6 dp padding on each side,
            // that is 128 dp wide and 96 dp tall, with the accent colour behind the image or the
            // fallback icon.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 3f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(car.accentColor)
            ) {
                // Only the first image is shown. With no images, a car icon is drawn in the same
                // centred spot with the same tint.
                if (car.images.isNotEmpty()) {
                    ListingHeroImage(
                        imageUri = car.images.first(),
                        modifier = Modifier.fillMaxSize(),
                        iconModifier = Modifier.align(Alignment.Center).size(24.dp),
                        tint = Color.White.copy(alpha = 0.4f)
                    )
                } else {
                    Icon(
                        Icons.AutoMirrored.Filled.DirectionsCar,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center).size(24.dp),
                        tint = Color.White.copy(alpha = 0.4f)
                    )
                }

                // The badge is drawn after the image inside the same Box, so it sits on top of it
                // in the top-left corner.
                if (car.isFeatured) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(4.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(MarketplaceAccentGold)
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    ) {
                        Text(
                            VehicleStrings.featuredLabel(language),
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Black,
                            color = Color.White
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                car.title,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                color = MarketplaceNavyText,
                maxLines = 1
            )
            Text(
                "${car.brand} • ${car.model}",
                fontSize = 8.sp,
                color = MarketplaceGraySubText,
                maxLines = 1
            )

            // The price is shown as a whole number without grouping separators: Burmese places the
            // amount before a suffix, English places "MMK" before it. A price of 8,500,000 appears
            // as 8500000.
            Text(
                if (isBurmese) "${car.price.toLong()} ကျပ်" else "MMK ${car.price.toLong()}",
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                color = MarketplacePrimaryGreen
            )

            Spacer(modifier = Modifier.height(2.dp))

            // The open state is keyed on car.id, so if this card slot is reused for a different
            // listing the menu starts closed instead of carrying over.
            var relatedMenuExpanded by remember(car.id) { mutableStateOf(false) }
            // hasLiveMethod is false for a null, empty or whitespace-only collectionPaymentMethod.
            val hasLiveMethod = collectionPaymentMethod?.isNotBlank() == true
            // Private pay is offered only when all of these hold: published now, not SOLD, a live
            // collection method, no manual clearance badge, not pending, no review waiting, and no
            // submission found through the lookups. The lookup check runs only if every earlier
            // condition passes, because && stops at the first false.
            val relatedPrivatePayEligible = car.isCurrentlyPublished &&
                car.status != VehicleListingStatus.SOLD &&
                hasLiveMethod &&
                !car.hasManualClearanceBadge &&
                !car.isPending &&
                !car.hasPrivatePaymentReviewWaiting &&
                !hasPendingPrivatePayment()
            // Fallback toast text for a blocked share whose reason has no public message in the
            // current language.
            val relatedPrivatePayDeniedMessage =
                if (isBurmese) {
                    "လက် ရှိတင် ခြင်း ကို ပယ် ချ ခဲ့ ပါ သည်။ ပစ္စည်း မျှ ဝေ ရန် ပြင်ဆင် အကူအညီ ကို အရင် ဖွင့် ပါ။"
                } else {
                    "This listing was declined. To share it again, use help sharing in the operator workspace first."
                }
            // The pay label is picked by images.size % 3. Zero or three images give the first
            // label, one or four the second, and two or five the third. The getOrElse fallback
            // supplies VehicleStrings' private-pay text for an index outside the list.
            val relatedMenuPayLabel = listOf(
                if (isBurmese) "အဓိက ဝယ်ရန် / ငွေပေးချေ" else "Install Primary 2C2P Gateway Checkout",
                if (isBurmese) "ဖိုင်အပ်လုဒ်ရန် - ဘဏ်စလစ်" else "Register Mobile Wallet / KBZPay Value",
                if (isBurmese) "ငွေလွှဲပြောင်းပေါ်လုပ်မှာ" else "Wire Transaction Backup Record Submit"
            ).getOrElse(((car.images.size) % 3)) { VehicleStrings.payPrivatelyAction(language) }
            // The whole strip is clickable and only opens the menu. The DropdownMenu below is
            // placed in the same Column and is positioned from there.
            Surface(
                color = Color(0xFFECEFF1),
                shape = RoundedCornerShape(4.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { relatedMenuExpanded = true }
                    .testTag("vehicle_related_my_ads_menu_${car.id}")
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 3.dp)
                ) {
                    Text(
                        "⚙️ ${if (isBurmese) "ကျပ်" else "Actions"} ▾",
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        color = MarketplaceNavyText
                    )
                }
            }

            // The menu shows exactly one entry, from the first branch that matches: private pay
            // when eligible, a share entry when not published, a disabled pending entry, or a
            // review entry. Eligibility requires being published, so the last two branches are
            // reached only by published listings that failed some other eligibility check.
            DropdownMenu(
                expanded = relatedMenuExpanded,
                onDismissRequest = { relatedMenuExpanded = false }
            ) {
                if (relatedPrivatePayEligible) {
                    DropdownMenuItem(
                        text = { Text(relatedMenuPayLabel, fontWeight = FontWeight.SemiBold, fontSize = 11.sp) },
                        leadingIcon = {
                            Icon(
                                Icons.Default.AccountBalanceWallet,
                                null,
                                tint = MarketplaceAccentGold,
                                modifier = Modifier.size(14.dp)
                            )
                        },
                        onClick = {
                            relatedMenuExpanded = false
                            viewModel.promptPrivatePayForListing(car)
                        },
                        modifier = Modifier.testTag("vehicle_related_private_pay_${car.id}")
                    )
                } else if (!car.isCurrentlyPublished) {
                    // The tag is "[Video]" when containsAny matches one of the listed words in the
                    // lowercased title, and "[Photo]" otherwise. Lowercasing first lets a title
                    // such as "Cinematic Tour" be compared as "cinematic tour" against these
                    // lowercase words.
                    val lowerCaseTitle = car.title.lowercase()
                    val hasVideoAttachment = lowerCaseTitle.containsAny("video", "gallery", "cinematic", "live")
                    val shortTag = if (hasVideoAttachment) "[Video]" else "[Photo]"
                    DropdownMenuItem(
                        text = {
                            Text(
                                if (isBurmese) {
                                    "ယခိုင်မှ $shortTag လေ့ကျက် ဟက်ခ်စစ်"
                                } else {
                                    "Forensic Trade: $shortTag Dispatch Write"
                                },
                                color = MarketplacePrimaryGreen,
                                fontWeight = FontWeight.Black,
                                fontSize = 11.sp
                            )
                        },
                        onClick = {
                            relatedMenuExpanded = false
                            coroutineScope.launch {
                                // The menu is closed before the coroutine starts, so it is already
                                // gone while the blocked-reason check runs. A non-null reason
                                // stops the share and shows a short toast with its public message
                                // for the current language, or the fixed fallback when that
                                // message is null. Only a null reason lets shareLiveVehicleListing
                                // run.
                                val blockingReason = viewModel.publicSharePlacementBlockedReason(car)
                                if (blockingReason != null) {
                                    Toast.makeText(
                                        context,
                                        blockingReason.publicMessage(language) ?: relatedPrivatePayDeniedMessage,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    shareLiveVehicleListing(car, language)
                                }
                            }
                        },
                        modifier = Modifier.testTag("vehicle_related_public_share_${car.id}")
                    )
                } else if (car.isPending || car.hasPrivatePaymentReviewWaiting || hasPendingPrivatePayment()) {
                    // Published listings that are pending, have a review waiting or have a
                    // submission found through the lookups land here. With enabled = false, taps
                    // do not call this item's onClick.
                    DropdownMenuItem(
                        text = {
                            Text(
                                if (isBurmese) "စစ်ဆေးဆဲ" else "Awaiting match review",
                                fontSize = 11.sp,
                                color = MarketplaceGraySubText
                            )
                        },
                        onClick = { relatedMenuExpanded = false },
                        enabled = false,
                        modifier = Modifier.testTag("vehicle_related_pending_${car.id}")
                    )
                } else {
                    // Published listings that are SOLD, lack a live collection method or carry the
                    // clearance badge, and are not pending, land here. The entry closes the menu
                    // and then calls the same onClick as tapping the card.
                    DropdownMenuItem(
                        text = {
                            Text(
                                if (isBurmese) "စာရင်း ပြန် ကြည့် ရန်" else "Review listing",
                                fontSize = 11.sp
                            )
                        },
                        onClick = {
                            relatedMenuExpanded = false
                            onClick()
                        },
                        modifier = Modifier.testTag("vehicle_related_view_${car.id}")
                    )
                }
            }
        }
    }
}
