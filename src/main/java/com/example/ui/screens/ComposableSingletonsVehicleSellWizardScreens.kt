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
  private var lambda756318300: @Composable () -> Unit = {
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
  private var lambda1105715857: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.ArrowDropDown,
      contentDescription = null,
      tint = marketplacePrimaryBlue,
    )
  }

  /**
   * Initializers run top to bottom, so lambda756318300 must stay declared above this one or it
   * would be null here. The badge wraps it: 4dp padding each side plus the 16dp icon makes a 24dp
   * circle.
   */
  private var lambda313464777: @Composable () -> Unit = {
    Surface(
      shape = CircleShape,
      color = marketplaceNavyText.copy(alpha = 0.8f),
      content = lambda756318300,
    )
  }

  internal fun getLambda756318300(): @Composable () -> Unit = lambda756318300

  internal fun getLambda1105715857(): @Composable () -> Unit = lambda1105715857

  internal fun getLambda313464777(): @Composable () -> Unit = lambda313464777
}
