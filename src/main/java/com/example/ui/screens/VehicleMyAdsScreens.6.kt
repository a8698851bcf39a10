package com.example.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePlanTier
import com.example.model.WalletChannel
import com.example.ui.theme.freightFieldTextStyle
import com.example.ui.theme.freightOutlinedTextFieldColors
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMintTint
import com.example.ui.theme.marketplacePrimaryBlue

// Upgrade-and-renew column of the owner ad detail screen: the plan tier chips, the wallet
// channel cards, the receipt picker and the number field.
@Composable
internal fun vehicleOwnerAdDetailColumn(
    scrollState: ScrollState,
    launcher: ManagedActivityResultLauncher<*, *>,
    tierState: MutableState<VehiclePlanTier>,
    language: AppLanguage,
    channelState: MutableState<WalletChannel>,
    receiptState: MutableState<Uri?>,
    fieldState: MutableState<String>
) {
    // The caller owns the scroll state, so the scroll position lives as long as the caller keeps
    // that state.
    Column(
        modifier = Modifier.verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Chips follow the order of PREMIUM_HOME_ORDER. Each label joins the badge with the price
        // formatted for the current language.
        VehiclePlanTier.PREMIUM_HOME_ORDER.forEach { tier ->
            val selected = selectedTier(tierState) == tier
            FilterChip(
                selected = selected,
                onClick = { setSelectedTier(tierState, tier) },
                label = {
                    Text(
                        "${tier.badgeLabel} (${VehicleMarketplaceRules.formatMmk(tier.priceMmk, language)})",
                    )
                },
                modifier = Modifier.heightIn(min = 48.dp),
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = marketplacePrimaryBlue,
                    selectedLabelColor = Color.White,
                ),
            )
        }
        // Only the first four wallet channels get a card; if the list holds fewer, all are shown.
        // A card is highlighted by matching the channel id rather than the whole object, so a
        // stored channel with the same id still shows as selected.
        AuthAndLicensingRepository.DEFAULT_WALLETS.take(4).forEach { channel ->
            val selected = selectedChannel(channelState).id == channel.id
            Surface(
                modifier = Modifier.fillMaxWidth(),
                onClick = { setSelectedChannel(channelState, channel) },
                color = if (selected) marketplaceMintTint else marketplaceLayeredCardSurface,
                border = BorderStroke(
                    if (selected) 1.5.dp else 1.dp,
                    if (selected) marketplacePrimaryBlue else marketplaceCyanBorder,
                ),
                shape = RoundedCornerShape(10.dp),
                content = { walletChannelContent(channel) },
            )
        }
        // Tests find the receipt picker by this tag, so renaming it breaks them. The 48 dp minimum
        // height keeps the tap target at the usual accessible size.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .testTag("vehicle_owner_upgrade_pick_receipt"),
            onClick = { launchReceiptPicker(launcher) },
            shape = RoundedCornerShape(10.dp),
            color = Color.Transparent,
            border = BorderStroke(1.2.dp, marketplacePrimaryBlue),
            content = { receiptContent(language, receiptState) },
        )
        // The Number keyboard type only chooses the on-screen keyboard and does not stop pasted
        // non-digits, so every edit reaches onFieldChange unfiltered.
        OutlinedTextField(
            value = fieldText(fieldState),
            onValueChange = { onFieldChange(fieldState, it) },
            label = { fieldContent(language) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            textStyle = freightFieldTextStyle(),
            colors = freightOutlinedTextFieldColors(),
        )
    }
}

/**
 * Bold caption for the upgrade-or-renew action, with text from VehicleStrings for the given
 * language.
 */
@Composable
internal fun upgradeOrRenewLabel(language: AppLanguage) {
    Text(
        text = VehicleStrings.upgradeOrRenewAction(language),
        fontWeight = FontWeight.Bold,
    )
}
