package com.example.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleNotificationItem
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSlateText
import com.example.viewmodel.VehicleMarketplaceUiState

// Notification row, title, body and action pieces, and the payment history screen that lays
// out its header, bottom bar and body content.
// VehiclePaymentHistoryContent is declared elsewhere in this file.
@Composable
private fun NotificationRow(item: VehicleNotificationItem, language: AppLanguage) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (!item.isRead) Modifier.background(marketplacePastelAquaDiagonalBrush) else Modifier)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (!item.isRead) {
            Surface(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .size(10.dp)
                    .testTag("vehicle_notification_unread_dot_${item.id}"),
                shape = CircleShape,
                color = marketplacePrimaryBlue,
            ) {}
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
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

@Composable
private fun NotificationTitle(item: VehicleNotificationItem, language: AppLanguage) {
    Text(item.title(language), fontWeight = FontWeight.Bold)
}

@Composable
private fun NotificationBody(item: VehicleNotificationItem, language: AppLanguage) {
    Text(item.body(language))
}

@Composable
private fun NotificationAction(onClick: () -> Unit) {
    Surface(
        color = Color.Transparent,
        onClick = onClick,
        shape = RoundedCornerShape(24.dp),
        modifier = Modifier.heightIn(min = 48.dp),
    ) {}
}

@Composable
private fun VehiclePaymentHistoryScreen(
    state: VehicleMarketplaceUiState,
    language: AppLanguage,
    onBack: () -> Unit,
    onMenu: () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
) {
    Scaffold(
        topBar = {
            VehicleBrandedHeader(
                pageTitle = VehicleStrings.moreRowPaymentHistory(language),
                language = language,
                onBack = onBack,
                onMenu = onMenu,
            )
        },
        bottomBar = bottomBar,
        containerColor = Color.Transparent,
    ) { innerPadding ->
        VehiclePaymentHistoryContent(scrollState, state, language, innerPadding)
    }
}
