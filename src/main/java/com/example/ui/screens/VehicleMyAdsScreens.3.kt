package com.example.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.model.VehicleListing
import com.example.model.VehiclePlanTier
import com.example.model.WalletChannel
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplaceSlateText

// Empty-state card shown when the current tab of the ads list has no listings.
@Composable
private fun VehicleMyAdsItemSurface(
    language: AppLanguage,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.dp, marketplaceCyanBorder),
    ) {
        Text(
            text = if (language == AppLanguage.BURMESE) {
                "\u1024\u1005\u102c\u101b\u1004\u103a\u1038\u1010\u103d\u1004\u103a \u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1019\u101b\u103e\u102d\u101e\u1031\u1038\u1015\u102b"
            } else {
                "No listings in this tab yet"
            },
            style = MaterialTheme.typography.bodyMedium,
            color = marketplaceMutedText,
            modifier = Modifier.padding(16.dp),
        )
    }
}

/**
 * Keys each listing by adId so its item follows the ad rather than its position; two listings with
 * the same adId would share a key.
 */
private fun vehicleMyAdsItemKey(it: VehicleListing): Any = it.adId

@Composable
fun VehicleOwnerAdDetailScreen(
    listing: VehicleListing,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    onMarkAsSold: () -> Unit,
    onHideListing: () -> Unit,
    onRequestUpgradeOrRenewal: (VehiclePlanTier, Int, WalletChannel, String, String) -> Unit,
    state: ScrollState = rememberScrollState(),
) {
    // Held here and passed into the body, which may set it; the dialog below appears only while it
    // is true.
    val dialogOpen = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            VehicleBrandedHeader(listing.title, language, onBack, onToggleLanguage)
        },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        VehicleOwnerAdDetailBody(
            state = state,
            listing = listing,
            language = language,
            onMarkAsSold = onMarkAsSold,
            onHideListing = onHideListing,
            dialogOpen = dialogOpen,
            innerPadding = innerPadding,
        )
    }

    // Upgrade / renewal request dialog with plan, wallet, note and payment photo.
    if (dialogOpen.value) {
        // Every remember in this branch is dropped once dialogOpen turns false, so each opening
        // starts over with BUMP, the first default wallet, an empty note and no photo.
        val selectedPlan = remember { mutableStateOf(VehiclePlanTier.BUMP) }
        // DEFAULT_WALLETS must not be empty, since first() throws NoSuchElementException on an
        // empty list.
        val selectedWallet = remember { mutableStateOf(AuthAndLicensingRepository.DEFAULT_WALLETS.first()) }
        val note = remember { mutableStateOf("") }
        // The confirm button sends pickedPhotoUri, while dialogText only displays
        // pickedPhotoPreview; both are set by the picker callback.
        val pickedPhotoUri = remember { mutableStateOf<Uri?>(null) }
        val pickedPhotoPreview = remember { mutableStateOf<Uri?>(null) }
        // The launcher exists only while the dialog is shown. PickVisualMedia returns null when
        // the user backs out without choosing.
        val photoPicker = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickVisualMedia(),
            onResult = { uri ->
                onListingPhotoPicked(pickedPhotoUri, pickedPhotoPreview, uri)
            },
        )
        // This is its own scroll state, so the dialog always opens scrolled to the top.
        val dialogScroll = rememberScrollState()

        // Dismissing by back press or an outside tap closes the dialog the same way the dismiss
        // button does, and everything entered is discarded.
        AlertDialog(
            onDismissRequest = { closeDialog(dialogOpen) },
            confirmButton = {
                dialogConfirmButton(
                    onRequestUpgradeOrRenewal = onRequestUpgradeOrRenewal,
                    note = note,
                    pickedPhotoUri = pickedPhotoUri,
                    selectedPlan = selectedPlan,
                    selectedWallet = selectedWallet,
                    dialogOpen = dialogOpen,
                    language = language,
                )
            },
            dismissButton = {
                dialogDismissButton(dialogOpen, language)
            },
            title = {
                dialogTitle(language)
            },
            text = {
                dialogText(
                    state = dialogScroll,
                    launcher = photoPicker,
                    selectedPlan = selectedPlan,
                    language = language,
                    selectedWallet = selectedWallet,
                    pickedPhotoPreview = pickedPhotoPreview,
                    note = note,
                )
            },
            containerColor = marketplaceLayeredCardSurface,
            titleContentColor = marketplaceNavyText,
            textContentColor = marketplaceSlateText,
        )
    }
}
