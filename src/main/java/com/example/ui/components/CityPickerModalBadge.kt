/*
 * Draws a city row's small bold label. Its text color depends on two flags: under freight-light
 * styling, the pending-yellow color when the second flag is set and navy otherwise. Without
 * freight-light styling it uses the theme's onSurfaceVariant. The class is built and invoked in
 * one expression.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePendingYellowText

internal class CityPickerModalBadge(
  private val isFreightLight: Boolean,
  private val singleScriptOsm: Boolean,
  private val badgeLabel: String,
) {
  @Composable
  operator fun invoke() {
    Text(
      text = badgeLabel,
      modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
      style = MaterialTheme.typography.labelSmall,
      fontWeight = FontWeight.Bold,
      color = if (isFreightLight) {
        // The second flag only matters when isFreightLight is true; with false and true, the label
        // still gets onSurfaceVariant.
        if (singleScriptOsm) marketplacePendingYellowText else marketplaceNavyText
      } else {
        MaterialTheme.colorScheme.onSurfaceVariant
      },
    )
  }
}

/** The badge above as the content slot of a row's badge surface. */
internal fun rowBadgeContent(isFreightLight: Boolean, isSingleScriptOsm: Boolean, badgeLabel: String): @Composable () -> Unit =
  { CityPickerModalBadge(isFreightLight, isSingleScriptOsm, badgeLabel)() }
