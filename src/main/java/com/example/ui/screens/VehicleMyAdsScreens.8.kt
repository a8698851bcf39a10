package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehiclePlanTier
import com.example.model.WalletChannel
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplaceSecondaryButtonBorder
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePrimaryBlueDiagonalBrush

/*
 * Submit and cancel buttons of the owner ad detail screen, plus small state setters.
 */
private fun setFieldOne(state: MutableState<VehiclePlanTier>, tier: VehiclePlanTier) {
    state.value = tier
}

private fun setFieldTwo(state: MutableState<WalletChannel>, channel: WalletChannel) {
    state.value = channel
}

private fun setFieldThree(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setFieldFour(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setFieldFive(state: MutableState<String>, s: String) {
    state.value = s
}

@Composable
private fun VehicleOwnerSubmitAdButton(
    onSubmitAd: (VehiclePlanTier, Int, WalletChannel, String, String) -> Unit,
    verificationCodeState: MutableState<String>,
    salikInputState: MutableState<String>,
    selectedPlanState: MutableState<VehiclePlanTier>,
    selectedChannelState: MutableState<WalletChannel>,
    showAdPreviewDialogState: MutableState<Boolean>,
    language: AppLanguage
) {
    // Submitting needs a 4-character verification code and a non-blank second input
    val verificationDigitsReady = verificationCodeState.value.length == 4 &&
        salikInputState.value.isNotBlank()

    // The onClick check repeats the enabled flag, so the callback never runs with an incomplete
    // code or a blank second input. A 24.dp corner radius on a 48.dp minimum height gives fully
    // rounded ends (48 / 2 = 24).
    Surface(
        onClick = {
            if (verificationDigitsReady) {
                // The Int argument is always 1 from this button. Passing the current state values
                // at click time keeps the callback in step with the latest inputs.
                onSubmitAd(
                    selectedPlanState.value,
                    1,
                    selectedChannelState.value,
                    verificationCodeState.value,
                    salikInputState.value
                )
                // The dialog closes only after onSubmitAd returns. If the callback throws, the
                // dialog stays open.
                showAdPreviewDialogState.value = false
            }
        },
        modifier = Modifier.heightIn(min = 48.dp),
        enabled = verificationDigitsReady,
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent
    ) {
        // The Surface is transparent and the gradient is drawn here, so the dimmed look when
        // disabled comes from this 0.45 alpha. Repeating the 48.dp minimum makes the gradient fill
        // the whole touch target.
        Box(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .alpha(if (verificationDigitsReady) 1f else 0.45f)
                .background(brush = marketplacePrimaryBlueDiagonalBrush)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = VehicleStrings.submitAdAction(language),
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun VehicleOwnerCancelButton(
    showAdPreviewDialogState: MutableState<Boolean>,
    language: AppLanguage
) {
    // Cancel only hides the dialog. The entered code, second input, plan and channel stay as they
    // were.
    Surface(
        onClick = { showAdPreviewDialogState.value = false },
        modifier = Modifier.heightIn(min = 48.dp),
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, marketplaceSecondaryButtonBorder)
    ) {
        Box(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .background(brush = marketplacePastelAquaDiagonalBrush)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = VehicleStrings.cancelAction(language),
                color = marketplaceNavyText,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
