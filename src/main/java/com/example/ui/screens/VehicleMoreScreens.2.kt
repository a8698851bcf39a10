package com.example.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.viewmodel.VehicleMarketplaceUiState
import com.example.viewmodel.VehicleMoreSubScreen

// Main "more" menu screen: its header, scaffold and the list of menu rows.
@Composable
private fun VehicleMoreMenuScreen(
    state: VehicleMarketplaceUiState,
    language: AppLanguage,
    onBack: () -> Unit,
    onHeaderAction: () -> Unit,
    onNavigate: (VehicleMoreSubScreen) -> Unit,
    onContactUs: () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
) {
    // The transparent container color means the scaffold paints no background of its own. The
    // inner padding is applied before verticalScroll so the scroll area sits between the bars,
    // while the 12dp after it pads the content inside the scroll.
    Scaffold(
        topBar = { VehicleBrandedHeader(VehicleStrings.moreTitle(language), language, onBack, onHeaderAction) },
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
            // fillMaxWidth followed by widthIn caps the list at 620dp on wide screens, and the
            // outer column's CenterHorizontally keeps that capped list centred.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 620.dp)
                    .testTag("vehicle_more_menu_list"),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Test tags let UI tests find each row, so renaming one means updating every
                // lookup by that tag.
                MoreMenuRow(Icons.Default.AccountCircle, VehicleStrings.moreRowMyProfile(language), badgeCount = 0, onClick = { onNavigate(VehicleMoreSubScreen.MY_PROFILE) }, testTag = "vehicle_more_row_profile")
                // Only this row takes a live badge value, from state.unreadNotificationCount;
                // every other row passes a fixed 0.
                MoreMenuRow(Icons.Default.Notifications, VehicleStrings.moreRowNotifications(language), badgeCount = state.unreadNotificationCount, onClick = { onNavigate(VehicleMoreSubScreen.NOTIFICATIONS) }, testTag = "vehicle_more_row_notifications")
                MoreMenuRow(Icons.Default.Payments, VehicleStrings.moreRowPaymentHistory(language), badgeCount = 0, onClick = { onNavigate(VehicleMoreSubScreen.PAYMENT_HISTORY) }, testTag = "vehicle_more_row_payments")
                MoreMenuRow(Icons.Default.StarOutline, VehicleStrings.moreRowPlansAndBenefits(language), badgeCount = 0, onClick = { onNavigate(VehicleMoreSubScreen.PLANS_BENEFITS) }, testTag = "vehicle_more_row_plans")
                MoreMenuRow(Icons.Default.Description, VehicleStrings.moreRowPoliciesAndTerms(language), badgeCount = 0, onClick = { vehicleMoreMenuPoliciesClick(onNavigate) }, testTag = "vehicle_more_row_policies")
                // Contact us has no VehicleMoreSubScreen; it hands control to onContactUs instead
                // of onNavigate.
                MoreMenuRow(Icons.Default.SupportAgent, VehicleStrings.moreRowContactUs(language), badgeCount = 0, onClick = onContactUs, testTag = "vehicle_more_row_contact_us")
            }
        }
    }
}
