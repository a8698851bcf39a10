/*
 * Renders one listing as a tappable card with no state of its own, so every recomposition reads
 * straight from the listing. A Surface carries the click and the test tag, a top Box layers the
 * overlay chips over the cover photo, and a text column below shows title, price, spec line and a
 * footer row. Price, spec line and posted age are formatted by VehicleMarketplaceRules, and labels
 * come from VehicleStrings for the given language. CardChip is the small pill used for every
 * overlay.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleListing
import com.example.model.VehicleMarketplaceRules
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePendingYellowBg
import com.example.ui.theme.marketplacePendingYellowText
import com.example.ui.theme.marketplacePrimaryBlue

/**
 * One listing as a card: cover photo with its tier badge and photo count, then title, price in
 * lakh, the compact spec line, region and year, and the posted-age badge.
 */
@Composable
fun VehicleCompactSummaryCard(
    listing: VehicleListing,
    language: AppLanguage,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    aspectRatio: Float = 1.6f,
    testTag: String = "vehicle_card_${listing.adId}",
) {
    // The Surface is the only click target, so a tap anywhere on the card, photo included, reaches
    // onClick. The default tag embeds the adId, so adId 42 gives "vehicle_card_42".
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .testTag(testTag),
        shape = RoundedCornerShape(14.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.dp, marketplaceBorderStrong.copy(alpha = 0.8f)),
        shadowElevation = 2.dp,
    ) {
        Column {
            // The photo height follows its width: the default 1.6 on a 320 dp wide card gives 200
            // dp. Only the top corners are clipped, so the photo matches the Surface's rounded top
            // while its bottom edge stays square against the text.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(aspectRatio)
                    .clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp)),
            ) {
                // Drawn first so that the chips declared after it in the Box are layered on top of
                // the photo.
                VehiclePhotoImage(photo = listing.coverPhoto, modifier = Modifier.fillMaxSize())
                // The tier and sample chips sit side by side in the top-left corner; when neither
                // applies, the Row is empty and draws nothing.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Only paid tiers get a chip; a free listing shows no tier badge.
                    if (listing.planTier.isPaid) {
                        CardChip(listing.planTier.badgeLabel, marketplacePrimaryBlue, Color.White)
                    }
                    if (listing.isPreviewSample) {
                        CardChip(VehicleStrings.sampleBadgeLabel(language), marketplacePendingYellowBg, marketplacePendingYellowText)
                    }
                }
                // The count chip appears only for a positive count: 3 shows "+3" at the bottom
                // right, while 0 shows nothing.
                if (listing.extraPhotoCount > 0) {
                    Box(modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp)) {
                        CardChip("+${listing.extraPhotoCount}", Color.Black.copy(alpha = 0.55f), Color.White)
                    }
                }
            }
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    text = listing.title,
                    color = marketplaceNavyText,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The price has no line limit, so a long formatted price wraps instead of being
                // cut off.
                Text(
                    text = VehicleMarketplaceRules.formatLakhPrice(listing.priceLakh, language),
                    color = marketplacePrimaryBlue,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.ExtraBold),
                )
                Text(
                    text = VehicleMarketplaceRules.formatCompactSpecLine(listing, language),
                    color = marketplaceMutedText,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Only the left text is weighted, so the details label keeps its full width and
                // the region, year and age text takes what is left, ending in an ellipsis when it
                // does not fit.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Reads as region, year and posted age joined by " • ", with the age derived
                    // from createdAtMillis.
                    Text(
                        text = "${listing.sellingRegion.displayName(language)} • ${listing.modelYear} • " +
                            VehicleMarketplaceRules.formatRelativeTimeBadge(listing.createdAtMillis),
                        modifier = Modifier.weight(1f),
                        color = marketplaceMutedText,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Plain text rather than a button; tapping it reaches the card's onClick like
                    // any other spot.
                    Text(
                        text = VehicleStrings.cardDetailsLabel(language),
                        color = marketplacePrimaryBlue,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                    )
                }
            }
        }
    }
}

/**
 * The clip comes before the background so the fill follows the 6 dp corners, and the padding comes
 * after it so the fill extends under the padding.
 */
@Composable
private fun CardChip(text: String, background: Color, content: Color) {
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(background)
            .padding(horizontal = 7.dp, vertical = 2.dp),
        color = content,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
    )
}
