/*
 * Renders the vehicle marketplace's "more" area: a menu screen plus the sub-screens it opens,
 * chosen by VehicleMoreHostScreen from ui.moreSubScreen. All data comes in through
 * VehicleMarketplaceUiState, and every user action goes back out as a callback, either to the view
 * model (navigation, notification clicks, popup dismissal, mark-all-read) or to the host's caller
 * (back from the vehicle area, language toggle, contact us). The screens defined here keep no
 * state of their own beyond the scroll positions passed in. Each follows one layout pattern: a
 * Scaffold with a branded header and the caller's bottom bar, then a scrolling column whose inner
 * list is capped at 620dp and centred. Rows, cards and tiles get test tags built from fixed
 * prefixes plus an item id or label.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.UserAccount
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehicleNotificationItem
import com.example.model.VehiclePaidTierCounts
import com.example.model.VehiclePaymentRequestRecord
import com.example.model.VehiclePaymentStatus
import com.example.ui.theme.FreightCardSurfaceBrush
import com.example.ui.theme.MarketplaceBorderStrong
import com.example.ui.theme.MarketplaceDestructiveButtonDiagonalBrush
import com.example.ui.theme.MarketplaceLayeredCardSurface
import com.example.ui.theme.MarketplaceNavyText
import com.example.ui.theme.MarketplacePrimaryBlue
import com.example.ui.theme.MarketplaceSlateText
import com.example.ui.theme.freightCardSurfaceBrush
import com.example.ui.theme.marketplaceAlertRedDiagonalBrush
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceCallGreen
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelAmberDiagonalBrush
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePastelGreenDiagonalBrush
import com.example.ui.theme.marketplacePendingYellowBorder
import com.example.ui.theme.marketplacePendingYellowText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSlateText
import com.example.viewmodel.VehicleMarketplaceUiState
import com.example.viewmodel.VehicleMarketplaceViewModel
import com.example.viewmodel.VehicleMoreSubScreen

// Host screen that picks which more-section sub-screen to show and wires its callbacks to the view model.
@Composable
fun VehicleMoreHostScreen(
    ui: VehicleMarketplaceUiState,
    viewModel: VehicleMarketplaceViewModel,
    userAccount: UserAccount?,
    language: AppLanguage,
    onBackFromVehicle: () -> Unit,
    onToggleLanguage: () -> Unit,
    onNavigateToContactUs: () -> Unit,
    bottomBar: @Composable () -> Unit,
    moreMenuScrollState: ScrollState = rememberScrollState(),
    moreSubScreenScrollState: ScrollState = rememberScrollState()
) {
    // Both scroll states are remembered here, outside the branches. The shared sub-screen state
    // goes back to the top whenever the sub-screen changes. With no else branch, a new
    // VehicleMoreSubScreen value needs a branch here.
    LaunchedEffect(ui.moreSubScreen) {
        // LaunchedEffect runs once on first composition and again each time the key changes, so
        // opening any sub-screen starts it at scroll offset 0. The menu state is never reset, so
        // going back to MENU restores the menu's earlier position.
        moreSubScreenScrollState.scrollTo(0)
    }
    // Each branch hands back navigation as viewModel.navigateBack(), while the menu's back goes to
    // onBackFromVehicle, which leaves the "more" area entirely.
    when (ui.moreSubScreen) {
        // Menu rows report only which sub-screen was tapped, and the host turns that into
        // viewModel.openMoreSubScreen. The next recomposition then sees the new ui.moreSubScreen
        // and takes a different branch.
        VehicleMoreSubScreen.MENU -> VehicleMoreMenuScreen(
            state = ui,
            language = language,
            onBack = onBackFromVehicle,
            onToggleLanguage = onToggleLanguage,
            onNavigate = { sub -> viewModel.openMoreSubScreen(sub) },
            onContactUs = onNavigateToContactUs,
            bottomBar = bottomBar,
            scrollState = moreMenuScrollState,
        )

        // userAccount may be null. VehicleProfileAccountSection handles that case with preview or
        // default placeholder text.
        VehicleMoreSubScreen.MY_PROFILE -> VehicleProfileScreen(
            uiState = ui,
            account = userAccount,
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            bottomBar = bottomBar,
            scrollState = moreSubScreenScrollState,
        )

        // A click on a notification goes to the view model. The popup appears only once the
        // state's selectedNotificationPopup becomes non-null, and dismissal is likewise a
        // view-model call.
        VehicleMoreSubScreen.NOTIFICATIONS -> VehicleNotificationsScreen(
            state = ui,
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            onNotificationClick = { item -> viewModel.onNotificationClicked(item) },
            onDismissPopup = { viewModel.dismissNotificationPopup() },
            onMarkAllRead = { viewModel.markAllNotificationsRead() },
            bottomBar = bottomBar,
            scrollState = moreSubScreenScrollState,
        )

        // Payment history reads everything from ui, so the records and the preview flag come from
        // the same state snapshot as the rest of the screen.
        VehicleMoreSubScreen.PAYMENT_HISTORY -> VehiclePaymentHistoryScreen(
            state = ui,
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            bottomBar = bottomBar,
            scrollState = moreSubScreenScrollState,
        )

        // The tapped tier is passed to openMoreSubScreen together with PLAN_DETAIL in a single
        // call, so both the screen change and the tier selection go through the view model.
        VehicleMoreSubScreen.PLANS_BENEFITS -> VehiclePlansBenefitsListScreen(
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            onSelectPlan = { tier -> viewModel.openMoreSubScreen(VehicleMoreSubScreen.PLAN_DETAIL, tier) },
            bottomBar = bottomBar,
            state = moreSubScreenScrollState,
        )

        // The tier comes from ui.selectedPlanGuideTier, not from the onSelectPlan argument.
        VehicleMoreSubScreen.PLAN_DETAIL -> VehiclePlanDetailScreen(
            tier = ui.selectedPlanGuideTier,
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            bottomBar = bottomBar,
            state = moreSubScreenScrollState,
        )

        // Policies and terms needs only language and navigation callbacks; it takes nothing from
        // ui.
        VehicleMoreSubScreen.POLICIES_TERMS -> VehiclePoliciesTermsScreen(
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            bottomBar = bottomBar,
            state = moreSubScreenScrollState,
        )
    }
}

// Main "more" menu screen: its header, scaffold and the list of menu rows.
@Composable
private fun VehicleMoreMenuScreen(
    state: VehicleMarketplaceUiState,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    onNavigate: (VehicleMoreSubScreen) -> Unit,
    onContactUs: () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
) {
    // The header's back button calls onBack, which the host wires to onBackFromVehicle rather than
    // to viewModel.navigateBack.
    Scaffold(
        topBar = { VehicleBrandedHeader(VehicleStrings.moreTitle(language), language, onBack, onToggleLanguage) },
        bottomBar = bottomBar,
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // widthIn followed by fillMaxWidth caps the list at 620dp on wide screens, and the
            // outer column's CenterHorizontally keeps that capped list centred.
            Column(
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxWidth()
                    .testTag("vehicle_more_menu_list"),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the notifications row passes a live badgeCount,
                // state.unreadNotificationCount. Every other row passes 0, so MoreMenuRow never
                // draws a badge for them.
                MoreMenuRow(Icons.Default.AccountCircle, VehicleStrings.moreRowMyProfile(language), badgeCount = 0, onClick = { onNavigate(VehicleMoreSubScreen.MY_PROFILE) }, testTag = "vehicle_more_row_profile")
                MoreMenuRow(Icons.Default.Notifications, VehicleStrings.moreRowNotifications(language), badgeCount = state.unreadNotificationCount, onClick = { onNavigate(VehicleMoreSubScreen.NOTIFICATIONS) }, testTag = "vehicle_more_row_notifications")
                MoreMenuRow(Icons.Default.Payments, VehicleStrings.moreRowPaymentHistory(language), badgeCount = 0, onClick = { onNavigate(VehicleMoreSubScreen.PAYMENT_HISTORY) }, testTag = "vehicle_more_row_payments")
                MoreMenuRow(Icons.Default.StarOutline, VehicleStrings.moreRowPlansAndBenefits(language), badgeCount = 0, onClick = { onNavigate(VehicleMoreSubScreen.PLANS_BENEFITS) }, testTag = "vehicle_more_row_plans")
                // This row routes through vehicleMoreMenuScreenPoliciesTerms. That ends in the
                // same onNavigate call the other rows make directly, here with POLICIES_TERMS.
                MoreMenuRow(Icons.Default.Description, VehicleStrings.moreRowPoliciesAndTerms(language), badgeCount = 0, onClick = { vehicleMoreMenuScreenPoliciesTerms(onNavigate) }, testTag = "vehicle_more_row_policies")
                // Contact us bypasses onNavigate and the sub-screen enum. It calls the host's
                // onNavigateToContactUs, so the view model's moreSubScreen does not change.
                MoreMenuRow(Icons.Default.SupportAgent, VehicleStrings.moreRowContactUs(language), badgeCount = 0, onClick = onContactUs, testTag = "vehicle_more_row_contact_us")
            }
        }
    }
}

// Opens the policies and terms sub-screen from the vehicle "more" menu.
fun vehicleMoreMenuScreenPoliciesTerms(onNavigate: (VehicleMoreSubScreen) -> Unit): Unit {
    // Behaves exactly like passing POLICIES_TERMS straight to onNavigate. The explicit Unit return
    // adds nothing to the call's effect.
    onNavigate(VehicleMoreSubScreen.POLICIES_TERMS)
    return Unit
}

/**
 * One tappable card in the "more" menu: a leading icon, a bold label that takes the free width, an
 * optional count badge and a trailing arrow. The caller supplies testTag, and the badge's tag is
 * derived from it.
 */
@Composable
private fun MoreMenuRow(
	icon: ImageVector,
	label: String,
	badgeCount: Int,
	onClick: () -> Unit,
	testTag: String,
) {
	// The whole card is the click target, at least 58dp tall.
	Surface(
		modifier = Modifier
			.fillMaxWidth()
			.heightIn(min = 58.dp)
			.testTag(testTag),
		shape = RoundedCornerShape(14.dp),
		color = MarketplaceLayeredCardSurface,
		border = BorderStroke(1.1.dp, MarketplaceBorderStrong.copy(alpha = 0.85f)),
		shadowElevation = 2.dp,
		onClick = onClick,
	) {
		// The gradient is applied as a Row background inside the Surface, so it covers the whole
		// card under the padding. The Surface's solid colour is painted underneath it.
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.background(FreightCardSurfaceBrush)
				.padding(horizontal = 14.dp, vertical = 12.dp),
			horizontalArrangement = Arrangement.spacedBy(12.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The contentDescription is null, so accessibility services announce the row by its
			// label text only.
			Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = MarketplacePrimaryBlue)
			Text(
				text = label,
				modifier = Modifier.weight(1f),
				style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
				color = MarketplaceNavyText,
			)
			// The badge is drawn only for a positive count, so zero or negative hides it and the
			// "${testTag}_badge" test tag exists only while it is shown.
			if (badgeCount > 0) {
				// The Surface's CircleShape clips the gradient box. Because CircleShape rounds
				// corners at 50%, a count wider than it is tall, such as 12, gives a pill rather
				// than a circle.
				Surface(
					shape = CircleShape,
					color = Color.Transparent,
					modifier = Modifier.testTag("${testTag}_badge"),
				) {
					// The red diagonal gradient fills the badge, and the padding (8dp sides, 3dp
					// top and bottom) sets its size around the number.
					Box(
						modifier = Modifier
							.background(MarketplaceDestructiveButtonDiagonalBrush)
							.padding(horizontal = 8.dp, vertical = 3.dp),
						contentAlignment = Alignment.Center,
					) {
						// The count is printed as-is with no cap, so 150 unread shows as "150".
						Text(
							text = badgeCount.toString(),
							color = Color.White,
							style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
						)
					}
				}
			}
			// AutoMirrored flips the arrow for right-to-left layouts, so it always points toward
			// the reading direction's end.
			Icon(
				Icons.AutoMirrored.Filled.KeyboardArrowRight,
				contentDescription = null,
				tint = MarketplaceSlateText,
			)
		}
	}
}

// Profile screen: branded header on top, a scrollable body with the account card and the tier counts card.
@Composable
private fun VehicleProfileScreen(
    uiState: VehicleMarketplaceUiState,
    account: UserAccount?,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
) {
    // The header back button calls the supplied onBack, which the host wires to
    // viewModel.navigateBack, returning to the menu.
    Scaffold(
        topBar = {
            VehicleBrandedHeader(
                title = VehicleStrings.moreRowMyProfile(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        bottomBar = bottomBar,
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This is the same 620dp cap and centring as the menu list, so the two profile cards
            // line up with the other "more" screens on wide displays.
            Column(
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The account card's border uses marketplaceBorderStrong. The tier card below uses
                // marketplaceCyanBorder, so the two cards are told apart by border colour.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = marketplaceLayeredCardSurface,
                    border = BorderStroke(1.1.dp, marketplaceBorderStrong),
                ) {
                    // The whole uiState is passed only so the section can read isPreviewMode when
                    // the account is missing.
                    VehicleProfileAccountSection(
                        account = account,
                        uiState = uiState,
                    )
                }
                // The tag "vehicle_profile_tier_counts" marks the card, and each tile inside gets
                // its own tag from TierCountTile.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("vehicle_profile_tier_counts"),
                    shape = RoundedCornerShape(16.dp),
                    color = marketplaceLayeredCardSurface,
                    border = BorderStroke(1.1.dp, marketplaceCyanBorder),
                ) {
                    VehicleProfileTierCounts(
                        language = language,
                        counts = uiState.paidTierCounts,
                    )
                }
            }
        }
    }
}

/**
 * Shows the account's display name and, when it is not blank, its email. A fallback chain fills
 * the gaps: a blank name becomes "Origin Seller", a missing account gives "Preview Seller" in
 * preview mode and "Origin Seller" otherwise.
 */
@Composable
private fun VehicleProfileAccountSection(
    account: UserAccount?,
    uiState: VehicleMarketplaceUiState
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(freightCardSurfaceBrush)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Preview placeholders apply only when the account has no value at all.
        val displayName = account?.displayName?.ifBlank { "Origin Seller" }
            ?: if (uiState.isPreviewMode) {
                "Preview Seller"
            } else {
                "Origin Seller"
            }
        val email = account?.email?.ifBlank { "" }
            ?: if (uiState.isPreviewMode) {
                "preview@seller.example"
            } else {
                ""
            }
        Text(
            text = displayName,
            color = marketplaceNavyText,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
        // A blank email skips the Text entirely rather than leaving an empty line in the
        // 6dp-spaced column.
        if (email.isNotBlank()) {
            Text(
                text = email,
                color = marketplaceSlateText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Heading plus a row of three count tiles, one each for the top spot, featured and bump counts
 * read from VehiclePaidTierCounts.
 */
@Composable
private fun VehicleProfileTierCounts(
    language: AppLanguage,
    counts: VehiclePaidTierCounts
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Only AppLanguage.BURMESE gets the Burmese heading. Every other language value falls to
        // the English text.
        Text(
            text = if (language == AppLanguage.BURMESE) {
                "လက်ရှိအသက်ဝင်နေသော အဆင့်မြှင့်ကြော်ငြာ အရေအတွက်"
            } else {
                "Active Paid Listings by Tier"
            },
            color = marketplaceNavyText,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
        )
        // Each tile gets weight(1f), so the three tiles split the row's width equally after the
        // two 8dp gaps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            TierCountTile("Top Spot", counts.topSpotCount, Modifier.weight(1f))
            TierCountTile("Featured", counts.featuredCount, Modifier.weight(1f))
            TierCountTile("Bump", counts.bumpCount, Modifier.weight(1f))
        }
    }
}

/**
 * Bordered tile with the count in large bold type over its label. The caller's modifier, which
 * carries the row weight, is extended with a test tag.
 */
@Composable
private fun TierCountTile(
    label: String,
    count: Int,
    modifier: Modifier = Modifier
) {
    // The tag is built by lowercasing the label and turning spaces into underscores. For example,
    // "Top Spot" becomes "vehicle_tier_count_top_spot" and "Bump" becomes
    // "vehicle_tier_count_bump", so renaming a label changes its tag.
    Surface(
        modifier = modifier.testTag("vehicle_tier_count_${label.lowercase().replace(" ", "_")}"),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, marketplaceCyanBorder)
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            // count.toString() prints the raw Int, so zero shows as "0" and no value hides the
            // tile.
            Text(
                text = count.toString(),
                color = marketplaceNavyText,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                text = label,
                color = marketplaceSlateText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Lists every notification from state as a tappable card, with a "mark all read" action above the
 * list. A detail dialog is drawn on top whenever the state holds a selected notification. Tapping
 * and dismissing only report to callbacks; read status and popup selection change through new
 * state.
 */
@Composable
private fun VehicleNotificationsScreen(
    state: VehicleMarketplaceUiState,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    onNotificationClick: (VehicleNotificationItem) -> Unit,
    onDismissPopup: () -> Unit,
    onMarkAllRead: () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: androidx.compose.foundation.ScrollState = rememberScrollState(),
) {
    // Inner padding is applied before verticalScroll so the scrolling area stops at the bars. The
    // 12dp padding after it scrolls with the content.
    Scaffold(
        topBar = { VehicleBrandedHeader(VehicleStrings.moreRowNotifications(language), language, onBack, onToggleLanguage) },
        bottomBar = bottomBar,
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // widthIn(max = 620.dp) followed by fillMaxWidth fills narrow screens but stops at
            // 620dp on wide ones, where the outer column's CenterHorizontally centres the list.
            Column(
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The mark-all-read button exists only while unreadNotificationCount is positive.
                // Once the view model reports zero unread, the button and its test tag disappear
                // on the next recomposition.
                if (state.unreadNotificationCount > 0) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        TextButton(
                            onClick = onMarkAllRead,
                            modifier = Modifier.testTag("vehicle_notifications_mark_all_read")
                        ) {
                            Text(VehicleStrings.markAllReadAction(language), fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // Unread items get a transparent surface with a 1.4dp primary-blue border, and
                // NotificationRow paints them with the aqua gradient. Read items use the layered
                // card colour with a 1dp cyan border. The tag uses item.id, so an item with id 7
                // is "vehicle_notification_item_7".
                state.notifications.forEach { item ->
                    Surface(
                        onClick = { onNotificationClick(item) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("vehicle_notification_item_${item.id}"),
                        shape = RoundedCornerShape(14.dp),
                        color = if (!item.isRead) Color.Transparent else marketplaceLayeredCardSurface,
                        border = BorderStroke(
                            width = if (!item.isRead) 1.4.dp else 1.dp,
                            color = if (!item.isRead) marketplacePrimaryBlue else marketplaceCyanBorder
                        )
                    ) {
                        // NotificationRow repeats the unread checks for the gradient, the dot and
                        // the title weight. Card and row both key off item.isRead, so they always
                        // switch together.
                        NotificationRow(item, language)
                    }
                }
            }
        }
    }

    // The dialog is composed after the Scaffold and depends only on selectedNotificationPopup.
    // Tapping outside and pressing the confirm action both call onDismissPopup, so the view model
    // alone decides when it closes.
    state.selectedNotificationPopup?.let { item ->
        AlertDialog(
            onDismissRequest = onDismissPopup,
            confirmButton = {
                NotificationAction(onClick = onDismissPopup, language = language)
            },
            title = { NotificationTitle(item, language) },
            text = { NotificationBody(item, language) },
            containerColor = marketplaceLayeredCardSurface,
            titleContentColor = marketplaceNavyText,
            textContentColor = marketplaceSlateText,
            modifier = Modifier.testTag("vehicle_notification_popup"),
        )
    }
}

// Notification row, title, body and action pieces, and the payment history screen that lays
// out its header, bottom bar and body content.
// VehiclePaymentHistoryContent is declared elsewhere in this file.
@Composable
private fun NotificationRow(item: VehicleNotificationItem, language: AppLanguage) {
    // The aqua gradient is added through then() only for unread items. Read rows get no background
    // of their own and show the card colour of the surrounding Surface.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (!item.isRead) Modifier.background(marketplacePastelAquaDiagonalBrush) else Modifier)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (!item.isRead) {
            // This Surface has empty content and serves only as a 10dp blue dot. It is composed
            // only for unread items, so its id-based test tag exists only while the item is
            // unread.
            Surface(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .size(10.dp)
                    .testTag("vehicle_notification_unread_dot_${item.id}"),
                shape = CircleShape,
                color = marketplacePrimaryBlue,
            ) {}
        }
        // weight(1f) gives the text column all width left after the optional dot and the 10dp gap,
        // so long titles wrap instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Unread titles use ExtraBold and read ones SemiBold, so the weight change is the only
            // title difference between the two states.
            Text(
                item.title(language),
                style = MaterialTheme.typography.titleSmall.copy(
                    fontWeight = if (!item.isRead) FontWeight.ExtraBold else FontWeight.SemiBold,
                ),
                color = marketplaceNavyText,
            )
            Text(
                item.body(language),
                style = MaterialTheme.typography.bodySmall,
                color = marketplaceSlateText,
            )
        }
    }
}

/**
 * Dialog title slot: the same localized title the list row shows, in bold.
 */
@Composable
private fun NotificationTitle(item: VehicleNotificationItem, language: AppLanguage) {
    Text(item.title(language), fontWeight = FontWeight.Bold)
}

/**
 * Dialog text slot: the notification body in the dialog's default text style. The dialog's
 * textContentColor supplies the colour.
 */
@Composable
private fun NotificationBody(item: VehicleNotificationItem, language: AppLanguage) {
    Text(item.body(language))
}

/**
 * The dialog's confirm action, a borderless rounded Surface showing the localized "got it" text in
 * primary blue. The 48dp minimum height keeps it at least that tall, and the text padding adds to
 * the tap area.
 */
@Composable
private fun NotificationAction(onClick: () -> Unit, language: AppLanguage) {
    Surface(
        color = Color.Transparent,
        onClick = onClick,
        shape = RoundedCornerShape(24.dp),
        modifier = Modifier.heightIn(min = 48.dp).testTag("vehicle_notification_popup_dismiss"),
    ) {
        // The 16dp side padding and 12dp top and bottom padding sit inside the Surface, so they
        // count toward the tappable area.
        Text(
            VehicleStrings.gotIt(language),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            color = marketplacePrimaryBlue,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The branded header's back calls onBack. Everything below the header is delegated to
 * VehiclePaymentHistoryContent, with the Scaffold's innerPadding passed through so the list clears
 * the top and bottom bars.
 */
@Composable
private fun VehiclePaymentHistoryScreen(
    state: VehicleMarketplaceUiState,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
) {
    Scaffold(
        topBar = {
            VehicleBrandedHeader(
                title = VehicleStrings.moreRowPaymentHistory(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        bottomBar = bottomBar,
        containerColor = Color.Transparent,
    ) { innerPadding ->
        VehiclePaymentHistoryContent(scrollState, state, language, innerPadding)
    }
}

// Content of the vehicle payment history screen: a scrollable column that holds a
// preview badge, an empty-state message or one card per payment request.
@Composable
fun VehiclePaymentHistoryContent(
    scrollState: ScrollState,
    uiState: VehicleMarketplaceUiState,
    language: AppLanguage,
    innerPadding: PaddingValues
) {
    // Same pattern as the other screens: bar padding first, then scrolling, then 12dp content
    // padding that scrolls with the list.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(scrollState)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 620dp cap sits on this inner column, and the outer CenterHorizontally centres it on
        // wide screens.
        Column(
            modifier = Modifier
                .widthIn(max = 620.dp)
                .fillMaxWidth()
                .testTag("vehicle_payment_history_list"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // In preview mode the badge row comes before everything else, including the
            // empty-state message.
            if (uiState.isPreviewMode) {
                VehiclePreviewModeBadgeRow(language)
            }

            // An empty paymentHistory shows one localized muted message. Only AppLanguage.BURMESE
            // gets the Burmese text, and every other language gets the English one.
            if (uiState.paymentHistory.isEmpty()) {
                Text(
                    text = if (language == AppLanguage.BURMESE) "ငွေပေးချေမှု မှတ်တမ်း မရှိသေးပါ" else "No payment requests yet",
                    modifier = Modifier.padding(16.dp),
                    color = marketplaceMutedText
                )
            } else {
                // Cards follow the list's order, since forEach adds no sorting or grouping.
                uiState.paymentHistory.forEach { record ->
                    val (brush, borderColor, textColor) = when (record.status) {
                        /**
                         * APPROVED uses green for both the border and the status text, over the
                         * pastel green gradient.
                         */
                        VehiclePaymentStatus.APPROVED -> Triple(marketplacePastelGreenDiagonalBrush, marketplaceCallGreen, marketplaceCallGreen)
                        /**
                         * PENDING is the only status with separate border and text colours, both
                         * yellow, over the amber gradient.
                         */
                        VehiclePaymentStatus.PENDING -> Triple(marketplacePastelAmberDiagonalBrush, marketplacePendingYellowBorder, marketplacePendingYellowText)
                        /**
                         * REJECTED uses the error red for both the border and the text, over the
                         * red alert gradient. Because the when has no else, a new
                         * VehiclePaymentStatus value needs its own triple here.
                         */
                        VehiclePaymentStatus.REJECTED -> Triple(marketplaceAlertRedDiagonalBrush, marketplaceErrorRed, marketplaceErrorRed)
                    }

                    // The tag carries paymentRequestId, so a record with id "42" is tagged
                    // "vehicle_payment_record_42". The card border uses the status colour from the
                    // triple above.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("vehicle_payment_record_${record.paymentRequestId}"),
                        shape = RoundedCornerShape(14.dp),
                        color = marketplaceLayeredCardSurface,
                        border = BorderStroke(1.dp, borderColor)
                    ) {
                        // The card body reads the real VehiclePaymentRequestRecord fields.
                        PaymentRecordCard(
                            record = record,
                            language = language,
                            borderColor = borderColor,
                            backgroundBrush = brush,
                            statusColor = textColor
                        )
                    }
                }
            }
        }
    }
}

// Content of a payment history card: tier and amount, status badge, ad title,
// channel with the last card digits, and the rejection reason when there is one.
@Composable
private fun PaymentRecordCard(
    record: VehiclePaymentRequestRecord,
    language: AppLanguage,
    borderColor: Color,
    backgroundBrush: Brush,
    statusColor: Color
) {
    // Four text blocks with 4dp spacing: a header row, the ad title, the channel line, and the
    // optional rejection reason.
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // SpaceBetween pushes the tier and amount text to the start and the status badge to the
        // end of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text joins the tier's badgeLabel and the amount formatted by
            // VehicleMarketplaceRules.formatMmk for the current language, separated by a bullet.
            Text(
                text = "${record.planTier.badgeLabel} • ${VehicleMarketplaceRules.formatMmk(record.amountMmk, language)}",
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = marketplaceNavyText
            )
            // The badge repeats the card's border colour and fills with the status gradient, so
            // card and badge always share one status colour set.
            Surface(
                shape = RoundedCornerShape(8.dp),
                border = androidx.compose.foundation.BorderStroke(1.dp, borderColor),
                color = Color.Transparent
            ) {
                Box(
                    modifier = Modifier
                        .background(backgroundBrush)
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = record.status.displayName(language),
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                        color = statusColor
                    )
                }
            }
        }

        // The ad title is shown as stored, with no localization or truncation.
        Text(
            text = record.adTitle,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
            color = marketplaceSlateText
        )

        // The channel name and record.last4Digits are joined after a masked prefix of four
        // asterisks, so only the digits the record already holds are ever shown.
        Text(
            text = "${record.channelName} • **** ${record.last4Digits}",
            style = MaterialTheme.typography.labelMedium,
            color = marketplaceMutedText
        )

        // The reason line appears only when rejectionReason is non-null and not blank, so null, ""
        // and whitespace all hide it, whatever the status.
        record.rejectionReason?.let { reason ->
            if (reason.isNotBlank()) {
                Text(
                    text = reason,
                    style = MaterialTheme.typography.bodySmall,
                    color = marketplaceErrorRed
                )
            }
        }
    }
}
