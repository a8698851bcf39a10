/*
 * Shows one listing on a scrolling screen under the branded header: a photo collage, then separate
 * cards for the title and price, the specs, an expandable description, and the seller. The collage
 * reports the tapped photo's index in listing.photos through onOpenGallery, so the gallery opens
 * at that photo even though the cover is moved to the front. vehicleDetailSpecs turns the
 * listing's optional fields into label and value rows and drops the blank ones. The screen loads
 * nothing itself. The dial button appears only once it receives a listing whose sellerPhone is not
 * blank; until then it offers onRetryDetail.
 */
package com.example.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleListing
import com.example.model.VehicleMarketplaceRules
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceCallGreen
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePrimaryBlue

/**
 * One listing in full: its photo collage (a tap opens the gallery at that photo), price, specs,
 * the seller's description, and the seller with the phone from the private record and the call
 * action. While the phone is not known yet, a retry reloads the private record.
 */
@Composable
fun VehicleDetailScreen(
    listing: VehicleListing,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    onOpenGallery: (Int) -> Unit,
    scrollState: ScrollState = rememberScrollState(),
    onRetryDetail: () -> Unit = {},
) {
    // Read during composition because the dial Intent is started later from a click lambda, where
    // composition locals cannot be read.
    val context = LocalContext.current
    // The transparent container lets whatever is drawn behind the Scaffold show between the cards.
    // In the Column below, innerPadding is applied before verticalScroll so the scrolling area
    // stays clear of the top bar, while the 12 dp padding applied after it scrolls along with the
    // content.
    Scaffold(
        topBar = {
            VehicleBrandedHeader(
                title = VehicleStrings.detailTitle(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(horizontal = 12.dp, vertical = 12.dp)
                .testTag("vehicle_detail_screen"),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A listing with no photos makes the collage return early, so the title card becomes
            // the first item.
            VehicleDetailPhotoCollage(listing = listing, onOpenGallery = onOpenGallery)

            DetailCard {
                Text(
                    text = listing.title,
                    modifier = Modifier.testTag("vehicle_detail_title"),
                    color = marketplaceNavyText,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.ExtraBold),
                )
                Text(
                    text = VehicleMarketplaceRules.formatLakhPrice(listing.priceLakh, language),
                    color = marketplacePrimaryBlue,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.ExtraBold),
                )
                // Tier, region and posted age appear on a single line, separated by " • ".
                Text(
                    text = listOf(
                        listing.planTier.displayName(language),
                        listing.sellingRegion.displayName(language),
                        VehicleMarketplaceRules.formatRelativeTimeBadge(listing.createdAtMillis),
                    ).joinToString(" • "),
                    color = marketplaceMutedText,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The reason line is shown only when the reason is non-null and not blank; both
                // null and a whitespace-only reason skip it.
                listing.rejectionReason?.takeIf { it.isNotBlank() }?.let { reason ->
                    Text(text = reason, color = marketplaceErrorRed, style = MaterialTheme.typography.bodySmall)
                }
            }

            DetailCard {
                DetailHeading(VehicleStrings.specsHeading(language))
                // Rows keep the order in which vehicleDetailSpecs added them.
                vehicleDetailSpecs(listing, language).forEach { (label, value) ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // With an empty label no label Text is emitted, and as the Row's only
                        // weighted child the value then takes the full width; labelled rows split
                        // the width 42 to 58 after the 8 dp gap.
                        if (label.isNotBlank()) {
                            Text(
                                text = label,
                                modifier = Modifier.weight(0.42f),
                                color = marketplaceMutedText,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        Text(
                            text = value,
                            modifier = Modifier.weight(0.58f),
                            color = marketplaceNavyText,
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                }
            }

            if (listing.description.isNotBlank()) {
                DetailCard {
                    DetailHeading(VehicleStrings.descriptionHeading(language))
                    // Keyed on adId, so when this screen shows a different listing, the expanded
                    // and overflow flags reset instead of carrying over from the previous ad.
                    var expanded by remember(listing.adId) { mutableStateOf(false) }
                    var overflows by remember(listing.adId) { mutableStateOf(false) }
                    // Collapsed, the text is capped at 4 lines. overflows is written only while
                    // collapsed, so it keeps the result of the 4-line measurement rather than
                    // being overwritten by the expanded layout, which never overflows.
                    Text(
                        text = listing.description,
                        color = marketplaceNavyText,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = if (expanded) Int.MAX_VALUE else 4,
                        overflow = TextOverflow.Ellipsis,
                        onTextLayout = { if (!expanded) overflows = it.hasVisualOverflow },
                    )
                    // The toggle appears when the collapsed text was cut off, and stays while
                    // expanded so the text can be collapsed again; a description that fits in 4
                    // lines gets no button.
                    if (overflows || expanded) {
                        TextButton(onClick = { expanded = !expanded }) {
                            Text(if (expanded) VehicleStrings.seeLessLabel(language) else VehicleStrings.seeMoreLabel(language))
                        }
                    }
                }
            }

            DetailCard {
                Text(
                    text = listing.sellerAccountName,
                    modifier = Modifier.testTag("vehicle_detail_seller"),
                    color = marketplaceNavyText,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                )
                // Trimmed so that surrounding spaces neither count as a number nor end up in the
                // tel: URI.
                val phone = listing.sellerPhone.trim()
                // A phone that is empty or only whitespace falls through to the retry branch.
                if (phone.isNotBlank()) {
                    Text(
                        text = phone,
                        modifier = Modifier.testTag("vehicle_detail_phone"),
                        color = marketplaceNavyText,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Button(
                        onClick = {
                            // ACTION_DIAL only opens the dialer with the number filled in; the user
                            // places the call, so no call permission is needed.
                            try {
                                // The trimmed number is placed after the tel: scheme unchanged.
                                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                            } catch (_: ActivityNotFoundException) {
                                // No dialer on this device; the tap does nothing.
                            }
                        },
                        modifier = Modifier.fillMaxWidth().testTag("vehicle_detail_call"),
                        colors = ButtonDefaults.buttonColors(containerColor = marketplaceCallGreen),
                    ) {
                        // The icon needs no description because the text next to it already names
                        // the action.
                        Icon(Icons.Default.Call, contentDescription = null, modifier = Modifier.size(18.dp))
                        Text(VehicleStrings.callNowLabel(language), modifier = Modifier.padding(start = 8.dp))
                    }
                } else {
                    // onRetryDetail defaults to an empty lambda, so unless the caller passes a
                    // handler, this button shows but does nothing.
                    TextButton(onClick = onRetryDetail, modifier = Modifier.testTag("vehicle_detail_retry")) {
                        Text(VehicleStrings.retryAction(language))
                    }
                }
            }
        }
    }
}

/** The cover photo large, then up to three more tiles; the last tile shows how many are left. */
@Composable
private fun VehicleDetailPhotoCollage(listing: VehicleListing, onOpenGallery: (Int) -> Unit) {
    // Each photo is paired with its position in listing.photos before any reordering, so a tap
    // reports the original index even after the cover is moved to the front.
    val tiles = listing.photos.mapIndexed { index, photo -> CollagePhotoTile(photo, index) }
    if (tiles.isEmpty()) return
    // The cover is the photo whose id matches coverPhotoId, or the first photo if none matches.
    // For example, photos [a, b, c] with c's id as cover give cover c and rest [a, b].
    val cover = tiles.firstOrNull { it.photo.id == listing.coverPhotoId } ?: tiles.first()
    // The identity check removes exactly the chosen tile object, so another tile holding equal
    // data still stays in rest.
    val rest = tiles.filter { it !== cover }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        CollageTileImage(
            tile = cover,
            modifier = Modifier.fillMaxWidth().aspectRatio(1.5f),
            onOpenGallery = onOpenGallery,
        )
        if (rest.isNotEmpty()) {
            // At most three small tiles are shown. With 7 photos, rest has 6, 3 are shown, hidden
            // is 3, and the last tile reads "+3"; with 4 or fewer photos nothing is hidden.
            val shown = rest.take(3)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each tile has weight 1, so the shown tiles share the width equally; with two
                // tiles, each takes half.
                shown.forEachIndexed { i, tile ->
                    Box(modifier = Modifier.weight(1f).aspectRatio(1.2f)) {
                        CollageTileImage(tile = tile, modifier = Modifier.fillMaxSize(), onOpenGallery = onOpenGallery)
                        val hidden = rest.size - shown.size
                        // The dark overlay goes only on the last shown tile and only when photos
                        // are hidden, and its 10 dp clip matches the tile's corners.
                        if (i == shown.lastIndex && hidden > 0) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(Color.Black.copy(alpha = 0.45f)),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("+$hidden", color = Color.White, style = MaterialTheme.typography.titleMedium)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The clip comes before clickable so the touch ripple follows the rounded corners, and the test
 * tag carries the original index, for example "vehicle_detail_photo_2".
 */
@Composable
private fun CollageTileImage(tile: CollagePhotoTile, modifier: Modifier, onOpenGallery: (Int) -> Unit) {
    VehiclePhotoImage(
        photo = tile.photo,
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .clickable { onOpenGallery(tile.originalIndex) }
            .testTag("vehicle_detail_photo_${tile.originalIndex}"),
    )
}

/** Label and value of each spec the listing has; blank or missing ones are left out. */
private fun vehicleDetailSpecs(listing: VehicleListing, language: AppLanguage): List<Pair<String, String>> {
    // Collects the spec rows in a fixed order; the UI treats an empty label as a row that shows
    // only its value.
    val specs = mutableListOf<Pair<String, String>>()
    // The local helper drops null, empty and whitespace-only values, so an absent optional field
    // yields no row.
    fun add(label: String, value: String?) {
        if (!value.isNullOrBlank()) specs += label to value
    }
    // Category, year and region read clearly without a label; the wizard's labels lose their
    // required-field star.
    add("", listing.category.displayName(language))
    add("", listing.modelYear.toString())
    add("", listing.sellingRegion.displayName(language))
    add("", listing.condition.displayName(language))
    add("", listing.makeOrBrand)
    // removeSuffix strips only an exact trailing " *"; a label without it passes through
    // unchanged.
    add(VehicleStrings.sellEngineTypeLabel(language).removeSuffix(" *"), listing.engineModel)
    // A null horsepower gives a null value and the row is skipped; 150 becomes "150 HP".
    add("", listing.horsepowerHp?.let { "$it HP" })
    add("", listing.gearbox?.displayName(language))
    add(VehicleStrings.sellWheelAxleLabel(language).removeSuffix(" *"), listing.axleOrWheelConfig)
    add("", listing.trailerType?.displayName(language))
    add("", listing.trailerAxles?.label(language))
    // The weight row appears only when the value is non-blank, and it appends the unit's display
    // name, so "3500" with a unit named "kg" gives "3500 kg".
    add(
        VehicleStrings.sellEmptyWeightLabel(language),
        listing.emptyWeightValue?.takeIf { it.isNotBlank() }?.let { "$it ${listing.emptyWeightUnit.displayName(language)}" },
    )
    add("", listing.engineConditionNote)
    add("", listing.mileageBandNote)
    return specs
}

/**
 * The shared card frame: content is placed in a padded Column, so its children stack vertically 6
 * dp apart.
 */
@Composable
private fun DetailCard(content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.dp, marketplaceBorderStrong.copy(alpha = 0.8f)),
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            content()
        }
    }
}

/**
 * The section title used at the top of the specs and description cards.
 */
@Composable
private fun DetailHeading(text: String) {
    Text(
        text = text,
        color = marketplaceNavyText,
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
    )
}
