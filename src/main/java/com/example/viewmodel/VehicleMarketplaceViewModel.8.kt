package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.VehicleMarketplaceRepository
import com.example.localization.AppLanguage
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.model.VehiclePlanTier
import com.example.model.WalletChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VehicleMarketplaceViewModel : ViewModel() {
    private val repository = VehicleMarketplaceRepository()
    private val _uiState = MutableStateFlow(VehicleMarketplaceUiState())

    private var activeOwnerUid: String = ""

    var activeSellerName: String? = null
        private set

    private val navHistory = mutableListOf<VehicleNavEntry>()

    fun markSelectedOwnerAdSold(language: AppLanguage) {
        // With no selected listing this returns without launching anything.
        val listing = _uiState.value.selectedListing ?: return
        viewModelScope.launch {
            val result = repository.markAdAsSold(activeOwnerUid, listing.adId)
            // On failure nothing changes and no error message is set.
            if (result.isSuccess) {
                // Drop the My Ads snapshot so going back does not return to the stale list
                if (navHistory.lastOrNull()?.tab == VehicleBottomTab.MY_ADS) {
                    navHistory.removeAt(navHistory.lastIndex)
                }
                // The history is trimmed before this update so canNavigateBack reflects the
                // shortened stack.
                _uiState.update {
                    // The selected listing gets its new status locally, so the view shows Sold
                    // before refreshAll returns.
                    it.copy(
                        activeTab = VehicleBottomTab.MY_ADS,
                        currentScreen = VehicleRouteScreen.MAIN_TABS,
                        selectedListing = listing.copy(status = VehicleListingStatus.SOLD),
                        myAdsSubTab = VehicleMyAdsSubTab.SOLD,
                        successMessage = if (language == AppLanguage.BURMESE) {
                            "\u101b\u1031\u102c\u1004\u103a\u1038\u1015\u103c\u102e\u1038\u1021\u1016\u103c\u1005\u103a \u1015\u103c\u1031\u102c\u1004\u103a\u1038\u101c\u1032\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e"
                        } else {
                            "Marked listing as Sold"
                        },
                        canNavigateBack = navHistory.isNotEmpty()
                    )
                }
                // Reloads after the state switch so the sold ad moves into the Sold sub-tab.
                refreshAll()
            }
        }
    }

    fun hideSelectedOwnerAd(language: AppLanguage) {
        val listing = _uiState.value.selectedListing ?: return
        viewModelScope.launch {
            val result = repository.hideActiveAd(activeOwnerUid, listing.adId)
            if (result.isSuccess) {
                // Drop the My Ads snapshot so going back does not return to the stale list
                if (navHistory.lastOrNull()?.tab == VehicleBottomTab.MY_ADS) {
                    navHistory.removeAt(navHistory.lastIndex)
                }
                _uiState.update {
                    it.copy(
                        activeTab = VehicleBottomTab.MY_ADS,
                        currentScreen = VehicleRouteScreen.MAIN_TABS,
                        selectedListing = listing.copy(status = VehicleListingStatus.HIDDEN),
                        myAdsSubTab = VehicleMyAdsSubTab.HIDDEN,
                        successMessage = if (language == AppLanguage.BURMESE) {
                            "\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1000\u102d\u102f \u101d\u103e\u1000\u103a\u1011\u102c\u1038\u101c\u102d\u102f\u1000\u103a\u1015\u102b\u1015\u103c\u102e"
                        } else {
                            "Listing moved to Hidden"
                        },
                        canNavigateBack = navHistory.isNotEmpty()
                    )
                }
                refreshAll()
            }
        }
    }

    fun submitOwnerUpgradeOrRenewal(
        ad: VehicleListing,
        targetTier: VehiclePlanTier,
        blocksOrMonths: Int,
        wallet: WalletChannel,
        last4: String,
        receiptUri: String?,
        language: AppLanguage
    ) {
        viewModelScope.launch {
            // The wallet is sent as its enum name, so renaming a WalletChannel constant changes
            // the stored value.
            val reqResult = repository.requestPlanUpgradeOrRenewal(
                uid = activeOwnerUid,
                sellerName = activeSellerName,
                adId = ad.adId,
                requestedPlanTier = targetTier,
                requestedBlocksOrMonths = blocksOrMonths,
                walletChannelName = wallet.name,
                receiptLast4 = last4,
                receiptImageUri = receiptUri
            )
            if (reqResult.isSuccess) {
                val statusStr = if (language == AppLanguage.BURMESE) {
                    "${targetTier.badgeLabel} \u1021\u1006\u1004\u1037\u103a\u1019\u103c\u103e\u1004\u1037\u103a\u1004\u103d\u1031\u101c\u103d\u103e\u1032 \u1010\u1004\u103a\u101e\u103d\u1004\u103a\u1038\u1015\u103c\u102e\u1038 (Admin \u1021\u1010\u100a\u103a\u1015\u103c\u102f\u1001\u103b\u1000\u103a\u1005\u1031\u102c\u1004\u1037\u103a\u1006\u102d\u102f\u1004\u103a\u1038\u1014\u1031\u101e\u100a\u103a)"
                } else {
                    "${targetTier.badgeLabel} upgrade/renewal submitted (awaits Admin approval)"
                }
                _uiState.update { it.copy(successMessage = statusStr) }
                // Listings are not refreshed here because the request still awaits Admin approval;
                // only notifications and payment history reflect the submission.
                loadNotifications()
                loadPaymentHistory()
            }
        }
    }

    fun openMoreSubScreen(
        subScreen: VehicleMoreSubScreen,
        planTier: VehiclePlanTier? = null
    ) {
        // The snapshot is pushed before the state changes, so Back returns to the screen the user
        // left and canNavigateBack is true.
        pushNavSnapshot(currentNavSnapshot())
        _uiState.update {
            it.copy(
                selectedMoreSubScreen = subScreen,
                selectedPlanGuideTier = planTier ?: it.selectedPlanGuideTier,
                canNavigateBack = navHistory.isNotEmpty()
            )
        }
        if (subScreen == VehicleMoreSubScreen.NOTIFICATIONS) {
            loadNotifications()
        }
        if (subScreen == VehicleMoreSubScreen.PAYMENT_HISTORY) {
            loadPaymentHistory()
        }
    }

    fun loadNotifications() {
        // Outside preview mode there is nothing to load without a signed-in owner
        if (!repository.isPreviewMode() && activeOwnerUid.isBlank()) {
            // The list is cleared rather than left alone, so notifications from an earlier owner
            // are not shown.
            _uiState.update { it.copy(notifications = emptyList()) }
            return
        }
        viewModelScope.launch {
            // The uid is read when the coroutine runs, not when loadNotifications was called.
            val uid = activeOwnerUid
            val result = repository.loadNotifications(uid)
            // On failure the notifications already shown are kept.
            if (result.isSuccess) {
                _uiState.update { it.copy(notifications = result.getOrThrow()) }
            }
        }
    }
}
