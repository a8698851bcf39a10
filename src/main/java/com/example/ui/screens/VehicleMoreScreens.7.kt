package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.viewmodel.VehicleMarketplaceUiState

@Composable
fun VehicleNotificationsScreen(
    uiState: VehicleMarketplaceUiState,
    onMarkAllRead: () -> Unit,
    onNotificationClick: (VehicleNotificationItem) -> Unit
) {
    val scrollState = rememberScrollState()
    val language = uiState.selectedLanguage
    // The inner padding is applied before scrolling so content never sits under the scaffold's
    // bars, and the 12dp padding then scrolls with the content.
    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // fillMaxWidth followed by widthIn(max = 620.dp) fills narrow screens but stops at
            // 620dp on wide ones, where the outer column's CenterHorizontally centres the list.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 620.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // This checks the unread counter from the state, not the list itself, so the
                // button is hidden whenever that count is zero.
                if (uiState.unreadNotificationCount > 0) {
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

                // Items are composed eagerly with forEach rather than lazily, because a lazy list
                // cannot sit inside a verticalScroll parent of unbounded height. Each item's test
                // tag embeds its id, so duplicate ids would give duplicate tags. Unread items are
                // transparent with a 1.4dp blue border, and read items are filled with a 1dp cyan
                // border.
                uiState.notifications.forEach { item ->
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
                        notificationItemContent(item, language)
                    }
                }
            }
        }
    }
}
