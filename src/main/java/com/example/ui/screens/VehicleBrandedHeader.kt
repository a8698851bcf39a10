package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceHeaderSurface
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePrimaryBlue

/**
 * The vehicle marketplace's top bar: back, the brand block, the language toggle, and the page
 * title under them.
 */
@Composable
fun VehicleBrandedHeader(
    title: String,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
) {
    Surface(
        color = marketplaceHeaderSurface,
        shadowElevation = 2.dp,
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            FreightHeaderLandscapeBackdrop(modifier = Modifier.matchParentSize())
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(start = 2.dp, top = 2.dp, end = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier
                            .size(48.dp)
                            .testTag("vehicle_back_button"),
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = marketplacePrimaryBlue,
                        )
                    }
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .height(IntrinsicSize.Min)
                            .padding(end = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                    ) {
                        OriginMyanmarBrandMark(modifier = Modifier.size(30.dp))
                        VerticalDivider(
                            modifier = Modifier
                                .fillMaxHeight()
                                .padding(vertical = 3.dp),
                            thickness = 1.dp,
                            color = marketplaceCyanBorder.copy(alpha = 0.85f),
                        )
                        Column(verticalArrangement = Arrangement.Center) {
                            Text(
                                text = VehicleStrings.BRAND_NAME,
                                color = marketplaceNavyText,
                                style = MaterialTheme.typography.titleSmall.copy(
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 16.sp,
                                ),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                text = VehicleStrings.BRAND_SUBTITLE,
                                color = marketplacePrimaryBlue,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontSize = 10.5.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    lineHeight = 13.sp,
                                ),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    FreightLanguageSegmentedToggle(
                        language = language,
                        onToggleLanguage = onToggleLanguage,
                        tag = "vehicle_language_toggle",
                    )
                }
                Text(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 1.dp, end = 16.dp, bottom = 7.dp)
                        .testTag("vehicle_header_title"),
                    color = marketplaceNavyText,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontSize = 17.5.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 22.sp,
                    ),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                HorizontalDivider(
                    thickness = 1.dp,
                    color = marketplaceBorderStrong.copy(alpha = 0.78f),
                )
            }
        }
    }
}
