package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.VehicleMarketplaceRepository
import com.example.model.VehicleListing
import com.example.model.VehicleSearchFilter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VehicleMarketplaceViewModel : ViewModel() {
    private val repository = VehicleMarketplaceRepository()

    private val _uiState = MutableStateFlow(VehicleMarketplaceUiState())

    /** Last entry is the most recent screen; removed on back. */
    private val navHistory = mutableListOf<VehicleNavEntry>()
    /**
     * Seller phones by ad id, so a listing passed in without a phone can reuse one seen earlier.
     */
    private val cachedListingPhones = mutableMapOf<String, String>()

    fun openListingDetail(ad: VehicleListing, fromTab: VehicleBottomTab) {
        // The snapshot is taken before the state changes, so back returns to the screen that
        // opened the detail.
        pushNavSnapshot(currentNavSnapshot())
        val cachedPhone = cachedListingPhones[ad.adId]
        // The ad's own non-blank phone always wins and refreshes the cache; the cached one only
        // fills a blank.
        val prepared = if (ad.sellerPhone.isBlank() && !cachedPhone.isNullOrBlank()) {
            ad.copy(sellerPhone = cachedPhone)
        } else {
            if (ad.sellerPhone.isNotBlank()) cachedListingPhones[ad.adId] = ad.sellerPhone
            ad
        }
        _uiState.update {
            it.copy(
                currentRoute = VehicleRouteScreen.LISTING_DETAIL,
                detailSourceTab = fromTab,
                selectedListing = prepared,
                detailScrollOffsets = it.detailScrollOffsets + (ad.adId to 0),
                hasBackStack = navHistory.isNotEmpty(),
            )
        }
        hydrateSelectedListingDetail(prepared.adId)
    }

    fun retrySelectedListingDetail() {
        // With no selected listing there is nothing to retry.
        val adId = _uiState.value.selectedListing?.adId ?: return
        hydrateSelectedListingDetail(adId)
    }

    private fun hydrateSelectedListingDetail(adId: String) {
        if (adId.isBlank()) return
        viewModelScope.launch {
            repository.loadListingDetail(adId).onSuccess { detail ->
                if (detail == null) return@onSuccess
                val phone = detail.sellerPhone.trim()
                if (phone.isNotBlank()) {
                    cachedListingPhones[adId] = phone
                }
                _uiState.update { current ->
                    val selected = current.selectedListing ?: return@update current
                    // A response for a listing that is no longer selected is dropped.
                    if (selected.adId != adId) return@update current
                    current.copy(
                        selectedListing = selected.copy(
                            sellerPhone = phone.ifBlank { selected.sellerPhone },
                            rejectionReason = detail.rejectionReason ?: selected.rejectionReason,
                        ),
                    )
                }
            }
        }
    }

    fun saveDetailScrollOffset(adId: String, offset: Int) {
        if (adId.isBlank()) return
        _uiState.update { current ->
            val previous = current.detailScrollOffsets[adId]
            // Returning the same state when the offset is unchanged skips building a new offsets
            // map.
            if (previous == offset) return@update current
            current.copy(
                detailScrollOffsets = current.detailScrollOffsets + (adId to offset.coerceAtLeast(0)),
            )
        }
    }

    fun openOwnerAdDetail(ad: VehicleListing) {
        pushNavSnapshot(currentNavSnapshot())
        val cachedPhone = cachedListingPhones[ad.adId]
        val prepared = if (ad.sellerPhone.isBlank() && !cachedPhone.isNullOrBlank()) {
            ad.copy(sellerPhone = cachedPhone)
        } else {
            if (ad.sellerPhone.isNotBlank()) cachedListingPhones[ad.adId] = ad.sellerPhone
            ad
        }
        _uiState.update {
            it.copy(
                currentRoute = VehicleRouteScreen.OWNER_AD_DETAIL,
                detailSourceTab = VehicleBottomTab.MY_ADS,
                selectedListing = prepared,
                ownerAdActionError = null,
                hasBackStack = navHistory.isNotEmpty(),
            )
        }
        // Unlike the listing detail, the owner view only fetches details when no phone is known.
        if (prepared.sellerPhone.isBlank()) {
            hydrateSelectedListingDetail(prepared.adId)
        }
    }

    fun openPhotoGallery(initialIndex: Int = 0) {
        pushNavSnapshot(currentNavSnapshot())
        _uiState.update {
            it.copy(
                currentRoute = VehicleRouteScreen.PHOTO_GALLERY,
                photoGalleryIndex = initialIndex.coerceAtLeast(0),
                hasBackStack = navHistory.isNotEmpty(),
            )
        }
    }

    fun openBuyFilterScreen() {
        pushNavSnapshot(currentNavSnapshot())
        _uiState.update {
            it.copy(
                currentRoute = VehicleRouteScreen.BUY_FILTER,
                draftFilter = it.activeFilter,
                filterValidationError = null,
                hasBackStack = navHistory.isNotEmpty(),
            )
        }
    }

    /**
     * Returns true when back was handled here and false only on the Home tab with no history,
     * leaving the caller to handle it.
     */
    fun navigateBack(): Boolean {
        val state = _uiState.value
        if (state.currentRoute == VehicleRouteScreen.MAIN_TABS &&
            state.activeTab == VehicleBottomTab.SELL_MY_CAR
        ) {
            // On sell step 3, back first walks the paid-plan sub-stages (transfer instructions to
            // plan explanation, anything else to plan selection) before the step itself changes.
            if (state.sellStep == 3 && state.paidPlanSubStage != VehiclePaidPlanSubStage.SELECT_PLAN) {
                _uiState.update {
                    it.copy(
                        paidPlanSubStage = if (it.paidPlanSubStage == VehiclePaidPlanSubStage.TRANSFER_INSTRUCTIONS) {
                            VehiclePaidPlanSubStage.PLAN_EXPLANATION
                        } else {
                            VehiclePaidPlanSubStage.SELECT_PLAN
                        },
                    )
                }
                return true
            }
            // Stepping back resets the sub-stage so step 3 is re-entered at plan selection; the
            // step never drops below 1.
            if (state.sellStep > 1) {
                _uiState.update {
                    it.copy(
                        sellStep = (it.sellStep - 1).coerceAtLeast(1),
                        paidPlanSubStage = VehiclePaidPlanSubStage.SELECT_PLAN,
                    )
                }
                return true
            }
        }
        // Recorded history wins over the per-route fallbacks below.
        if (navHistory.isNotEmpty()) {
            val previous = navHistory.removeAt(navHistory.lastIndex)
            popToNavSnapshot(previous)
            if (previous.route == VehicleRouteScreen.MAIN_TABS && previous.tab == VehicleBottomTab.BUY_TRUCK) {
                // A Buy truck list that is empty on return is reloaded, keeping the pinned lead
                // ad.
                if (_uiState.value.buyTruckItems.isEmpty()) {
                    loadBuyTruckInitial(_uiState.value.pinnedLeadAdId)
                }
            }
            return true
        }
        // Fallbacks for when nothing was recorded: gallery goes to listing detail, other full
        // screens go to the main tabs.
        return when (state.currentRoute) {
            VehicleRouteScreen.PHOTO_GALLERY -> {
                _uiState.update { it.copy(currentRoute = VehicleRouteScreen.LISTING_DETAIL) }
                true
            }
            VehicleRouteScreen.LISTING_DETAIL,
            VehicleRouteScreen.OWNER_AD_DETAIL,
            VehicleRouteScreen.BUY_FILTER,
            -> {
                _uiState.update { it.copy(currentRoute = VehicleRouteScreen.MAIN_TABS) }
                true
            }
            VehicleRouteScreen.MAIN_TABS -> {
                if (state.activeTab == VehicleBottomTab.MORE &&
                    state.moreSubScreen != VehicleMoreSubScreen.MENU
                ) {
                    val nextSubScreen = when (state.moreSubScreen) {
                        VehicleMoreSubScreen.PLAN_DETAIL -> VehicleMoreSubScreen.PLANS_BENEFITS
                        else -> VehicleMoreSubScreen.MENU
                    }
                    _uiState.update {
                        it.copy(moreSubScreen = nextSubScreen)
                    }
                    return true
                }
                if (state.activeTab != VehicleBottomTab.HOME) {
                    val wasBuyTruck = state.activeTab == VehicleBottomTab.BUY_TRUCK
                    // Leaving Buy truck for Home drops its pinned ad, both filters and the filter
                    // search flag; other tabs keep them.
                    _uiState.update {
                        it.copy(
                            activeTab = VehicleBottomTab.HOME,
                            currentRoute = VehicleRouteScreen.MAIN_TABS,
                            pinnedLeadAdId = if (wasBuyTruck) null else it.pinnedLeadAdId,
                            activeFilter = if (wasBuyTruck) VehicleSearchFilter() else it.activeFilter,
                            draftFilter = if (wasBuyTruck) VehicleSearchFilter() else it.draftFilter,
                            filterValidationError = if (wasBuyTruck) null else it.filterValidationError,
                            isFilterSearchActive = if (wasBuyTruck) false else it.isFilterSearchActive,
                        )
                    }
                    true
                } else {
                    false
                }
            }
        }
    }

}
