package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.UserAccount
import com.example.model.VehiclePaidTierCounts
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.viewmodel.VehicleMarketplaceUiState

// Profile screen: branded header on top, a scrollable body with the account card and the tier counts card.
@Composable
private fun VehicleProfileScreen(
    uiState: VehicleMarketplaceUiState,
    account: UserAccount,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
) {
    val tierCounts: VehiclePaidTierCounts = uiState.paidTierCounts
    // The transparent container lets whatever is drawn behind the screen show through the bars and
    // body. In the body column, innerPadding comes before verticalScroll so the scrolling area
    // stays clear of the header and bottom bar, while the 12.dp padding comes after it and scrolls
    // with the content.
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
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 620.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Both cards share the surface color, shape and border width; only the border
                // color sets the account card apart from the tier counts card.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = marketplaceLayeredCardSurface,
                    border = BorderStroke(1.1.dp, marketplaceBorderStrong),
                ) {
                    // The section receives the whole uiState alongside the account, not only the
                    // account itself.
                    VehicleProfileAccountSection(
                        account = account,
                        uiState = uiState,
                    )
                }
                // Any test that finds the tier counts card by this tag has to change if the tag is
                // renamed.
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
                        counts = tierCounts,
                    )
                }
            }
        }
    }
}
