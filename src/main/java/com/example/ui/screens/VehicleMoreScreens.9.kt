package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.AppLanguage
import com.example.localization.Localization
import com.example.model.VehiclePaymentStatus
import com.example.ui.theme.marketplaceAlertRedDiagonalBrush
import com.example.ui.theme.marketplaceCallGreen
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceIndigoText
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplacePastelAmberDiagonalBrush
import com.example.ui.theme.marketplacePastelGreenDiagonalBrush
import com.example.ui.theme.marketplacePendingYellowBorder
import com.example.ui.theme.marketplacePendingYellowText
import com.example.viewmodel.VehicleMarketplaceUiState

// Content of the vehicle payment history screen: a scrollable column that holds a
// preview badge, an empty-state message or one card per payment request.
@Composable
fun VehiclePaymentHistoryContent(
    scrollState: ScrollState,
    uiState: VehicleMarketplaceUiState,
    language: AppLanguage,
    innerPadding: PaddingValues
) {
    // Scaffold insets are applied outside the scroll so content never slides under the bars; the
    // 12 dp padding comes after the scroll and so scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(scrollState)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 620.dp)
                .testTag("vehicle_payment_history_list"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // In preview mode the badge comes first, above the empty-state message as well as
            // above the cards.
            if (uiState.isPreviewMode) {
                VehiclePreviewModeBadgeRow(language)
            }

            // With no records a single muted message replaces the cards.
            if (uiState.paymentHistory.isEmpty()) {
                Text(
                    text = if (language == AppLanguage.BURMESE) "ငွေပေးချေမှု မှတ်တမ်း မရှိသေးပါ" else "No payment requests yet",
                    modifier = Modifier.padding(16.dp),
                    color = marketplaceMutedText
                )
            } else {
                uiState.paymentHistory.forEach { record ->
                    val (brush, borderColor, textColor) = when (record.status) {
                        VehiclePaymentStatus.APPROVED -> Triple(marketplacePastelGreenDiagonalBrush, marketplaceCallGreen, marketplaceCallGreen)
                        VehiclePaymentStatus.PENDING -> Triple(marketplacePastelAmberDiagonalBrush, marketplacePendingYellowBorder, marketplacePendingYellowText)
                        VehiclePaymentStatus.REJECTED -> Triple(marketplaceAlertRedDiagonalBrush, marketplaceErrorRed, marketplaceErrorRed)
                    }

                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("vehicle_payment_record_${record.paymentRequestId}"),
                        shape = RoundedCornerShape(14.dp),
                        color = marketplaceLayeredCardSurface,
                        border = BorderStroke(1.dp, borderColor)
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(brush)
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(
                                    text = record.requestNumber,
                                    fontWeight = FontWeight.ExtraBold,
                                    fontSize = 15.sp,
                                    color = marketplaceIndigoText
                                )
                                // The status pill reuses the card's border colour so it matches
                                // the card outline.
                                Surface(
                                    shape = RoundedCornerShape(14.dp),
                                    color = marketplaceLayeredCardSurface,
                                    border = BorderStroke(1.dp, borderColor)
                                ) {
                                    Text(
                                        text = Localization.paymentStatusText(record.status, language),
                                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                        fontWeight = FontWeight.ExtraBold,
                                        color = textColor,
                                        fontSize = 12.sp
                                    )
                                }
                            }

                            Text(
                                text = "${Localization.requestTypeText(record.requestType, language)} • ${record.amount} 💎",
                                fontWeight = FontWeight.Bold,
                                color = Color.DarkGray,
                                fontSize = 13.sp
                            )

                            Text(
                                text = "${Localization.formattedIsoDateDayTimeline(record.submittedAtIso, language)} • ${record.paymentMethodName} • ${record.transactionIdOrLastFour}",
                                color = marketplaceMutedText,
                                fontSize = 12.sp
                            )

                            if (record.status == VehiclePaymentStatus.APPROVED) {
                                // Validity and free-use lines appear only for approved records;
                                // pending and rejected cards skip straight to the remarks.
                                val minsLeft = record.expiresAtUnixMillis?.let { expires ->
                                    val diffMillis = expires - System.currentTimeMillis()
                                    // Integer division drops partial minutes: 5,430,000 ms left
                                    // gives 90, and 59,999 ms gives 0.
                                    if (diffMillis > 0L) diffMillis / 60000 else 0L
                                } ?: 0L
                                // Splits the minutes for display: 90 becomes 1 hour with 30 left
                                // over, shown as "1h 30m left".
                                val hoursLeft = minsLeft / 60
                                val leftMinsRemainder = minsLeft % 60
                                // Under an hour the hours part is dropped, so 45 shows as "45m
                                // left", and an expired or undated record shows "0m left".
                                val timeLeftStr = if (hoursLeft > 0L) {
                                    if (language == AppLanguage.BURMESE) "သက်တမ်း: ${hoursLeft} နာရီ ${leftMinsRemainder} မိနစ် ရှိပါသေးသည်" else "Validity: ${hoursLeft}h ${leftMinsRemainder}m left"
                                } else {
                                    if (language == AppLanguage.BURMESE) "သက်တမ်း: ${minsLeft} မိနစ် ကျန်နေပါသေးသည်" else "Validity: ${minsLeft}m left"
                                }
                                Text(
                                    text = timeLeftStr,
                                    color = marketplaceCallGreen,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 12.sp
                                )
                                Text(
                                    text = if (language == AppLanguage.BURMESE) "လက်ရှိအခွင့်အလမ်း ကျန်ရှိချက်: ${record.remainingFreeUses} ကြိမ်" else "Remaining free-use entitlement: ${record.remainingFreeUses}",
                                    fontWeight = FontWeight.Bold,
                                    color = marketplaceIndigoText,
                                    fontSize = 12.sp
                                )
                            }

                            // A null remark falls back to the localised default text, so the
                            // remarks line is always shown.
                            val verifyRemarksText = record.verificationRemarks ?: Localization.getString("verification_remarks_default", language)
                            Text(
                                text = "${Localization.getString("remarks_status", language)}: $verifyRemarksText",
                                fontSize = 12.sp,
                                color = marketplaceMutedText,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }
    }
}
