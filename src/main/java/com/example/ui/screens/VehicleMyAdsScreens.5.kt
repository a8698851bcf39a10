package com.example.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehiclePlanTier
import com.example.model.WalletChannel
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePendingYellowText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplacePastelAmberDiagonalBrush
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePrimaryBlueDiagonalBrush

// Members used here but declared elsewhere in the file:
//   private fun setBooleanState(state: MutableState<Boolean>, value: Boolean)
//   private fun setReceiptUri(state: MutableState<String>, value: String)
//   private fun setReceiptName(state: MutableState<String>, value: String)
@Composable
private fun markAsSoldLabel(language: AppLanguage) {
    // These three action labels share one layout with a 48dp minimum height and differ only in
    // background brush, text colour and string.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(marketplacePrimaryBlueDiagonalBrush),
        contentAlignment = Alignment.Center,
    ) {
        Text(VehicleStrings.markAsSoldAction(language), color = Color.White, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun hideListingLabel(language: AppLanguage) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(marketplacePastelAmberDiagonalBrush),
        contentAlignment = Alignment.Center,
    ) {
        Text(VehicleStrings.hideListingAction(language), color = marketplaceNavyText, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun upgradeOrRenewLabel(language: AppLanguage) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(marketplacePastelAquaDiagonalBrush),
        contentAlignment = Alignment.Center,
    ) {
        Text(VehicleStrings.upgradeOrRenewAction(language), color = marketplacePrimaryBlue, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun ownerReviewNote(language: AppLanguage) {
    // Unlike the action labels, this note has no minimum height and is aligned top-start, so
    // longer text grows downward from the corner.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(marketplacePastelAmberDiagonalBrush)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only the prefix text depends on the language; the owner review marker is appended in
        // both branches.
        val label = if (language == AppLanguage.BURMESE) {
            "Hidden \u1019\u103e \u1015\u103c\u1014\u103a\u1016\u1031\u102c\u103a\u1001\u103d\u1004\u1037\u103a \u1005\u100a\u103a\u1038\u1000\u1019\u103a\u1038 ${VehicleStrings.ownerReviewMarker(language)}"
        } else {
            "Unhide / Restore policy ${VehicleStrings.ownerReviewMarker(language)}"
        }
        Text(
            text = label,
            color = marketplacePendingYellowText,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The sheet is shown by setting the shared flag to true; closePlanSheet resets the same flag.
 */
private fun openPlanSheet(state: MutableState<Boolean>) = setBooleanState(state, true)

private fun selectedPlanTier(state: MutableState<VehiclePlanTier>) = state.value
private fun selectedWalletChannel(state: MutableState<WalletChannel>) = state.value

private fun transactionRef(state: MutableState<String>) = state.value

private fun receiptUri(state: MutableState<String>) = state.value

private fun receiptName(state: MutableState<String>) = state.value

private fun onReceiptPicked(
    receiptUriState: MutableState<String>,
    receiptNameState: MutableState<String>,
    uri: Uri?,
) {
    // A null uri leaves any previously picked receipt in place, so backing out of the picker does
    // not clear an earlier choice.
    if (uri != null) {
        setReceiptUri(receiptUriState, uri.toString())
        // lastPathSegment can be null, for example for a uri with no path, so the name falls back
        // to a fixed file name and is never null.
        setReceiptName(receiptNameState, uri.lastPathSegment ?: "receipt.jpg")
    }
}

private fun closePlanSheet(state: MutableState<Boolean>) = setBooleanState(state, false)
