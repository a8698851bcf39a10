/*
 * Renders one clickable picker row for the city at a given index, showing its display name, its
 * region and a source badge. A blank display name skips the row entirely. Freight-light and
 * default styling share one row body and differ only in the card's color, elevation and border. In
 * both styles a click selects the city first and then requests dismissal.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.model.City
import com.example.model.CitySource
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceNavyText

internal class CityPickerModalItemContent(
  private val items: List<City>,
  private val isBurmese: Boolean,
  private val isFreightLight: Boolean,
  private val onCitySelected: (City) -> Unit,
  private val onDismissRequest: () -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
          // i must be a valid index into items, or the lookup throws IndexOutOfBoundsException.
          val city = items[i]
          // A city counts as OSM if its source is anything other than CATALOG or its id starts
          // with osm_. So a catalog-sourced city with an osm_ id is still treated as OSM.
          val isPureOsmRow = city.source != CitySource.CATALOG || city.id.startsWith("osm_")
          val displayNameContent = city.getDisplayName(isBurmese)
          // Empty or whitespace-only names render nothing and leave an empty lazy item.
          if (displayNameContent.isNotBlank()) {
            // Uses the region in the active language and falls back to the other one when it is
            // blank; if both are blank, the second line is empty.
            val regionDisplay = if (isBurmese) {
              city.regionMy.ifBlank { city.regionEn }
            } else {
              city.regionEn.ifBlank { city.regionMy }
            }
            // Catalog rows show the elevation when known (850 gives "850m") and "Catalog"
            // otherwise. OSM rows show "OSM" when both names are verified, "OSM · MM" when only
            // the Myanmar name is, and "OSM · EN" otherwise.
            val badgeLabel = when {
              !isPureOsmRow && city.elevationMeters != null -> "${city.elevationMeters}m"
              !isPureOsmRow -> "Catalog"
              city.hasVerifiedBilingualNames() -> "OSM"
              city.hasVerifiedMyanmarName() -> "OSM · MM"
              else -> "OSM · EN"
            }
            // Flags OSM rows without verified bilingual names, which the badge colors yellow under
            // freight-light styling; catalog rows are never flagged.
            val osmSingleScript = isPureOsmRow && !city.hasVerifiedBilingualNames()
            // Built once and passed to both surface branches, so the content is identical in
            // either style.
            val rowBody: @Composable () -> Unit = {
              Row(
                modifier = Modifier
                  .fillMaxWidth()
                  .padding(
                    horizontal = if (isFreightLight) 10.dp else 12.dp,
                    vertical = if (isFreightLight) 8.dp else 10.dp,
                  ),
                verticalAlignment = Alignment.CenterVertically,
              ) {
                // Weight 1f gives the name column all the width the badge leaves free.
                Column(modifier = Modifier.weight(1f)) {
                  Text(
                    text = displayNameContent,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = if (isFreightLight) marketplaceNavyText else MaterialTheme.colorScheme.onSurface,
                  )
                  Text(
                    text = regionDisplay,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (isFreightLight) {
                      // The region line is the navy text at 72% opacity, dimmer than the name
                      // above it.
                      marketplaceNavyText.copy(alpha = 0.72f)
                    } else {
                      MaterialTheme.colorScheme.onSurfaceVariant
                    },
                  )
                }
                CityPickerModalBadge(isFreightLight, osmSingleScript, badgeLabel)()
              }
            }
            // Both branches tag the row as city_item_ plus the city id, so tests find rows the
            // same way in either style.
            if (isFreightLight) {
              Surface(
                modifier = Modifier
                  .fillMaxWidth()
                  .padding(vertical = 4.dp)
                  .clickable(
                    onClick = remember(onCitySelected, city, onDismissRequest) {
                      // Keyed on both callbacks and the city, so a new click action is built only
                      // when one of them changes.
                      CityPickerModalSelectCityAction(onCitySelected, city, onDismissRequest)
                    },
                  )
                  .testTag("city_item_${city.id}"),
                shape = RoundedCornerShape(10.dp),
                color = marketplaceLayeredCardSurface,
                tonalElevation = 0.dp,
                shadowElevation = 1.5.dp,
                border = BorderStroke(1.dp, marketplaceBorderStrong.copy(alpha = 0.68f)),
              ) {
                rowBody()
              }
            } else {
              Surface(
                modifier = Modifier
                  .fillMaxWidth()
                  .padding(vertical = 4.dp)
                  .clickable(
                    onClick = remember(onCitySelected, city, onDismissRequest) {
                      // Behaves like the freight-light action: it selects the city, then
                      // dismisses.
                      CityPickerModalSelectCityActionAlt(onCitySelected, city, onDismissRequest)
                    },
                  )
                  .testTag("city_item_${city.id}"),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 1.dp,
                shadowElevation = 0.dp,
              ) {
                rowBody()
              }
            }
          }
        }
}

/** One row of the picker's list: the item content above for this city's index. */
@Composable
internal fun LazyItemScope.CityListItem(
  city: City,
  allCities: List<City>,
  isFreightLight: Boolean,
  isBurmese: Boolean,
  onCityClick: (City) -> Unit,
) = CityPickerModalItemContent(allCities, isBurmese, isFreightLight, onCityClick, {})(this, allCities.indexOf(city))
