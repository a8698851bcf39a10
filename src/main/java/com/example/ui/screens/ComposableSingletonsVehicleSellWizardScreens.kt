package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePrimaryBlue

@Suppress("UnusedReceiverParameter", "PrivatePropertyName")
internal object ComposableSingletonsVehicleSellWizardScreens {
  private var removePhotoIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Remove photo",
      modifier = Modifier.padding(4.dp).size(16.dp),
      tint = Color.White,
    )
  }

  /**
   * A null description makes screen readers skip this icon as decorative.
   */
  private var dropdownArrowIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.ArrowDropDown,
      contentDescription = null,
      tint = marketplacePrimaryBlue,
    )
  }

  /**
   * Initializers run top to bottom, so removePhotoIcon must stay declared above this one or it
   * would be null here. The badge wraps it: 4dp padding each side plus the 16dp icon makes a 24dp
   * circle.
   */
  private var removePhotoBadge: @Composable () -> Unit = {
    Surface(
      shape = CircleShape,
      color = marketplaceNavyText.copy(alpha = 0.8f),
      content = removePhotoIcon,
    )
  }

  internal fun getRemovePhotoIcon(): @Composable () -> Unit = removePhotoIcon

  internal fun getDropdownArrowIcon(): @Composable () -> Unit = dropdownArrowIcon

  internal fun getRemovePhotoBadge(): @Composable () -> Unit = removePhotoBadge
}
