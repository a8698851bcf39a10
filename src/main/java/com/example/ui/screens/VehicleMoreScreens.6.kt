package com.example.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleNotificationItem
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSlateText
import com.example.viewmodel.VehicleMarketplaceUiState

@Composable
internal fun TierCountTileContent(count: Int, label: String) {
    // The tile fills the width its caller gives it and centres the count above the label.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(marketplacePastelAquaDiagonalBrush)
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            count.toString(),
            color = marketplacePrimaryBlue,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.ExtraBold),
        )
        Text(
            label,
            color = marketplaceNavyText,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * The scroll state defaults to one remembered here. A caller can pass its own to keep or control
 * the position.
 */
@Composable
private fun VehicleNotificationsScreen(
    state: VehicleMarketplaceUiState,
    language: AppLanguage,
    onBack: () -> Unit,
    onActionClick: () -> Unit,
    onNotificationClick: (VehicleNotificationItem) -> Unit,
    onDismissPopup: () -> Unit,
    onMarkAllRead: () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: androidx.compose.foundation.ScrollState = rememberScrollState(),
) {
    // Inner padding is applied before verticalScroll so the scrolling area stops at the bars. The
    // 16dp padding after it scrolls with the content.
    Scaffold(
        topBar = { VehicleBrandedHeader(VehicleStrings.moreRowNotifications(language), language, onBack, onActionClick) },
        bottomBar = bottomBar,
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The weight lets the overview text take whatever width the fixed 108dp button
                // leaves.
                Text(
                    VehicleStrings.notificationsOverview(language),
                    modifier = Modifier.weight(1f),
                    color = marketplaceSlateText,
                    style = MaterialTheme.typography.bodySmall,
                )
                YassAppsActionButton(
                    label = VehicleStrings.clearAll(language),
                    primary = false,
                    onClick = onMarkAllRead,
                    modifier = Modifier
                        .width(108.dp)
                        .height(34.dp)
                        .testTag("vehicle_notifications_clear"),
                )
            }
            // Every notification is composed at once inside a scrolling Column, with no lazy list.
            // Each row carries the same test tag, so tests pick rows by index.
            state.vehicleNotifications.forEach { item ->
                val accent = notificationAccentColor(item.level)
                // Modifier order matters here. Clip comes before background so the fill and ripple
                // get rounded corners. Clickable comes before padding so the whole card, padding
                // included, is tappable.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(marketplaceLayeredCardSurface)
                        .clickable { onNotificationClick(item) }
                        .testTag("vehicle_notification_row")
                        .padding(12.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The badge fills with the level's accent at 14% alpha behind an icon tinted
                    // with the full accent.
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(androidx.compose.foundation.shape.CircleShape)
                            .background(accent.copy(alpha = 0.14f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(VehicleNotificationIcon, contentDescription = null, tint = accent, modifier = Modifier.size(18.dp))
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // The row and the popup both pass the title through cityName, so they show
                        // the same text for one item.
                        Text(
                            VehicleStrings.cityName(item.title, language),
                            color = marketplaceNavyText,
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(item.subtitle, color = marketplaceSlateText, style = MaterialTheme.typography.bodySmall)
                        Text(VehicleStrings.notificationTime(item.timeLabel, language), color = marketplacePrimaryBlue, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }

    // The dialog shows whenever selectedNotificationPopup is non-null. Both the outside-tap
    // dismiss and the button call onDismissPopup, so that callback must clear the selection or the
    // dialog stays up. It sits outside the Scaffold, so it overlays the top and bottom bars.
    state.selectedNotificationPopup?.let { item ->
        AlertDialog(
            onDismissRequest = onDismissPopup,
            confirmButton = {
                YassAppsActionButton(
                    label = VehicleStrings.gotIt(language),
                    primary = true,
                    onClick = onDismissPopup,
                    modifier = Modifier
                        .width(100.dp)
                        .height(36.dp),
                )
            },
            title = { Text(VehicleStrings.cityName(item.title, language), fontWeight = FontWeight.ExtraBold) },
            text = { Text(item.subtitle) },
            containerColor = marketplaceLayeredCardSurface,
            titleContentColor = marketplaceNavyText,
            textContentColor = marketplaceSlateText,
            modifier = Modifier.testTag("vehicle_notification_popup"),
        )
    }
}
