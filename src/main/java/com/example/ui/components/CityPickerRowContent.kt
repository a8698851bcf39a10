/*
 * Renders one row of a city picker: a leading icon, the city name above its region, and a trailing
 * badge. isFreightLight switches every color from the Material theme to fixed marketplace colors.
 * isOsmResult changes the icon, its tint and, together with the city's bilingual-name check, the
 * badge background. The badge body is built by rowBadgeContent from the same inputs.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.model.City
import com.example.ui.theme.marketplaceAquaTint
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePendingYellowBg
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSlateText

/**
 * The city is read only for its bilingual-name check; the visible text comes from displayName and
 * displayRegion, so callers choose which names appear.
 */
@Composable
internal fun CityPickerRowContent(
    isOsmResult: Boolean,
    isFreightLight: Boolean,
    city: City,
    displayName: String,
    displayRegion: String,
    badgeLabel: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription makes the icon decorative to accessibility services, so the
        // name text carries the meaning.
        Icon(
            imageVector = if (isOsmResult) Icons.Filled.Public else Icons.Filled.LocationCity,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = if (isFreightLight) {
                if (isOsmResult) marketplacePrimaryBlue else marketplaceNavyText
            } else if (isOsmResult) {
                MaterialTheme.colorScheme.secondary
            } else {
                MaterialTheme.colorScheme.primary
            }
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the leftover width, which pushes the badge to the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = displayName,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                color = if (isFreightLight) marketplaceNavyText else MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = displayRegion,
                style = MaterialTheme.typography.bodySmall,
                color = if (isFreightLight) marketplaceSlateText else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // OSM results without verified bilingual names get a pending badge
        val isSingleScriptOsm = isOsmResult && !city.hasVerifiedBilingualNames()
        // The pending yellow appears only under freight-light; otherwise every badge uses
        // surfaceVariant regardless of isSingleScriptOsm. For example, isFreightLight=false with
        // an unverified OSM city still gets surfaceVariant.
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = if (!isFreightLight) {
                MaterialTheme.colorScheme.surfaceVariant
            } else if (isSingleScriptOsm) {
                marketplacePendingYellowBg
            } else {
                marketplaceAquaTint
            },
            content = rowBadgeContent(isFreightLight, isSingleScriptOsm, badgeLabel)
        )
    }
}
