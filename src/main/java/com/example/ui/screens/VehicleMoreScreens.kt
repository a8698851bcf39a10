package com.example.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import com.example.localization.AppLanguage
import com.example.model.UserAccount
import com.example.viewmodel.VehicleMarketplaceUiState
import com.example.viewmodel.VehicleMarketplaceViewModel
import com.example.viewmodel.VehicleMoreSubScreen

// Host screen that picks which more-section sub-screen to show and wires its callbacks to the view model.
@Composable
fun VehicleMoreHostScreen(
    uiState: VehicleMarketplaceUiState,
    viewModel: VehicleMarketplaceViewModel,
    account: UserAccount?,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    onNavigateToContactUs: () -> Unit,
    bottomBar: @Composable () -> Unit,
    menuScrollState: ScrollState = rememberScrollState(),
    scrollState: ScrollState = rememberScrollState()
) {
    // Both scroll states are remembered here, outside the branches, so a position survives
    // switching sub-screens. With no else branch, a new VehicleMoreSubScreen value needs a branch
    // here.
    when (uiState.moreSubScreen) {
        // Only the menu uses the outer onBack, which leaves this section. It keeps its own scroll
        // state, separate from the shared one the sub-screens use.
        VehicleMoreSubScreen.MENU -> VehicleMoreMenuScreen(
            uiState = uiState,
            language = language,
            onBack = onBack,
            onToggleLanguage = onToggleLanguage,
            onSubScreen = { sub -> viewModel.openMoreSubScreen(sub) },
            onNavigateToContactUs = onNavigateToContactUs,
            bottomBar = bottomBar,
            scrollState = menuScrollState,
        )

        // Sub-screens go back through the view model, not the outer onBack.
        VehicleMoreSubScreen.MY_PROFILE -> VehicleProfileScreen(
            uiState = uiState,
            account = account,
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            bottomBar = bottomBar,
            scrollState = scrollState,
        )

        VehicleMoreSubScreen.NOTIFICATIONS -> VehicleNotificationsScreen(
            uiState = uiState,
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            onNotificationClicked = { item -> viewModel.onNotificationClicked(item) },
            onDismissPopup = { viewModel.dismissNotificationPopup() },
            onMarkAllRead = { viewModel.markAllNotificationsRead() },
            bottomBar = bottomBar,
            scrollState = scrollState,
        )

        VehicleMoreSubScreen.PAYMENT_HISTORY -> VehiclePaymentHistoryScreen(
            uiState = uiState,
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            bottomBar = bottomBar,
            scrollState = scrollState,
        )

        // The chosen tier goes to the view model along with PLAN_DETAIL.
        VehicleMoreSubScreen.PLANS_BENEFITS -> VehiclePlansBenefitsListScreen(
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            onPlanDetail = { tier -> viewModel.openMoreSubScreen(VehicleMoreSubScreen.PLAN_DETAIL, tier) },
            bottomBar = bottomBar,
            scrollState = scrollState,
        )

        // The tier comes from uiState.selectedPlanGuideTier, not from the onPlanDetail argument.
        VehicleMoreSubScreen.PLAN_DETAIL -> VehiclePlanDetailScreen(
            tier = uiState.selectedPlanGuideTier,
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            bottomBar = bottomBar,
            scrollState = scrollState,
        )

        VehicleMoreSubScreen.POLICIES_TERMS -> VehiclePoliciesTermsScreen(
            language = language,
            onBack = { viewModel.navigateBack() },
            onToggleLanguage = onToggleLanguage,
            bottomBar = bottomBar,
            scrollState = scrollState,
        )
    }
}
