/*
 * Draws one selectable row of a wheel or axle option list inside a lazy list. WheelOptionItem
 * holds the options, the current selection text, the view model and the picker's visibility state,
 * and it is called once per row index. Each row builds a remembered WheelOptionClick as its click
 * handler, which writes the choice into the sell form and hides the picker. WheelOptionContent
 * draws the label, plus a check mark on the selected row.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.model.VehicleWheelAxleOption
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceRowSelectedBorder
import com.example.ui.theme.marketplaceRowSelectedTint
import com.example.ui.theme.marketplaceRowUnselectedTint
import com.example.viewmodel.VehicleMarketplaceViewModel

/**
 * Shared by every row of the list, so per-row work happens in invoke and only the index changes
 * between calls.
 */
internal class WheelOptionItem(
    private val items: List<VehicleWheelAxleOption>,
    private val currentWheelDisplay: String,
    private val viewModel: VehicleMarketplaceViewModel,
    private val showWheelPickerSheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items, because this lookup throws otherwise.
        val option = items[index]
        // Selection is a case-insensitive text match, so a current display of "6x4" marks an
        // option labelled "6X4" as selected.
        val isSelected =
            currentWheelDisplay.equals(option.label, ignoreCase = true)

        // Test tag suffix: lowercased label with non-alphanumeric runs collapsed to '_'
        val normalizedTag = option.label
            .lowercase()
            .replace(Regex("[^a-z0-9]+"), "_")
            .trim('_')

        // Keyed on viewModel and option, so recomposition reuses the same handler until either of
        // them changes.
        val optionClick = remember(viewModel, option) {
            WheelOptionClick(viewModel, option, showWheelPickerSheet)
        }

        // The tag suffix for a label like "Dual Rear (6)" becomes "dual_rear_6", because the
        // trailing underscore left by ")" is trimmed.
        Surface(
            onClick =optionClick,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .testTag("vehicle_sell_wheel_option_$normalizedTag"),
            shape = RoundedCornerShape(12.dp),
            color = if (isSelected) {
                marketplaceRowSelectedTint
            } else {
                marketplaceRowUnselectedTint
            },
            border = androidx.compose.foundation.BorderStroke(
                width = if (isSelected) 1.5.dp else 1.dp,
                color = if (isSelected) {
                    marketplaceRowSelectedBorder
                } else {
                    // Unselected rows get a thinner, 70% opacity cyan border, so the selected row
                    // stands out.
                    marketplaceCyanBorder.copy(alpha = 0.7f)
                }
            ),
            content = {
                WheelOptionContent(option, isSelected)
            }
        )
    }
}

/**
 * Click of one wheel / axle option: stores its label in the sell form (and the trailer axle count
 * the option carries, if any) and closes the picker.
 */
private class WheelOptionClick(
    private val viewModel: VehicleMarketplaceViewModel,
    private val option: VehicleWheelAxleOption,
    private val showWheelPickerSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A null trailerAxleCount keeps the form's existing trailerAxles value. An option carrying
        // 3 overwrites it with 3.
        viewModel.updateSellForm { form ->
            form.copy(
                axleOrWheelConfig = option.label,
                trailerAxles = option.trailerAxleCount ?: form.trailerAxles,
            )
        }
        // The sheet is hidden only after the form update has been requested.
        showWheelPickerSheet.value = false
    }
}

@Composable
private fun WheelOptionContent(option: VehicleWheelAxleOption, isSelected: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = option.label,
            modifier = Modifier.weight(1f),
            color = marketplaceNavyText,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        )
        // The icon has no content description, so accessibility services get only the label text.
        if (isSelected) {
            Icon(Icons.Default.Check, contentDescription = null, tint = marketplacePrimaryBlue)
        }
    }
}
