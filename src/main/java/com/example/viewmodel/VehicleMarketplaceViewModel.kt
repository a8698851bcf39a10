package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.VehicleMarketplaceRepository
import com.example.model.VehicleCarouselRotationScheduler
import com.example.model.VehicleListing
import com.example.model.VehiclePlanTier
import com.example.model.VehicleSearchFilter
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class VehicleMarketplaceViewModel(
    internal val repository: VehicleMarketplaceRepository
) : ViewModel() {

    internal val _uiState = MutableStateFlow(
        VehicleMarketplaceUiState(
            isPreviewMode = repository.isPreviewMode()
        )
    )
    val uiState: StateFlow<VehicleMarketplaceUiState> = _uiState.asStateFlow()

    private var initialized = false
    internal var activeOwnerUid: String = if (repository.isPreviewMode()) "preview_owner" else ""
    internal var activeSellerName: String = "Origin Seller"

    // --- History Stack (navigation snapshot) ---
    private val navHistory = mutableListOf<VehicleNavEntry>()

    // Seller phone numbers already resolved per ad id, reapplied when navigating back to a listing.
    private val cachedListingPhones = mutableMapOf<String, String>()

    private fun currentNavSnapshot(state: VehicleMarketplaceUiState = _uiState.value) = VehicleNavEntry(
        route = state.currentRoute,
        tab = state.activeTab,
        moreSubScreen = state.moreSubScreen,
        sellStep = state.sellStep,
        paidPlanSubStage = state.paidPlanSubStage,
        selectedListing = state.selectedListing,
        detailReturnTab = state.detailReturnTab,
        selectedPlanGuideTier = state.selectedPlanGuideTier
    )

    private fun pushNavSnapshot(snapshot: VehicleNavEntry) {
        // Consecutive identical snapshots are stored once. The history keeps at most 40 entries,
        // and the oldest one is dropped first.
        if (navHistory.lastOrNull() != snapshot) {
            navHistory.add(snapshot)
            if (navHistory.size > 40) navHistory.removeAt(0)
        }
    }

    /**
     * Restores a saved navigation state. The sell flow step and paid plan stage are restored only
     * when the target tab is SELL_MY_CAR, and a target without a listing keeps the current one.
     */
    private fun popToNavSnapshot(target: VehicleNavEntry) {
        _uiState.update { state ->
            val resettingTruckFilters = state.activeTab == VehicleBottomTab.BUY_TRUCK && target.tab != VehicleBottomTab.BUY_TRUCK
            // This clears only the validation error, not the filters, when going back into Buy
            // Truck from another tab with no filter search active.
            val clearFilterSearch = target.route == VehicleRouteScreen.MAIN_TABS &&
                target.tab == VehicleBottomTab.BUY_TRUCK &&
                state.activeTab != VehicleBottomTab.BUY_TRUCK &&
                state.isFilterSearchActive == false

            state.copy(
                currentRoute = target.route,
                activeTab = target.tab,
                moreSubScreen = target.moreSubScreen,
                sellStep = if (target.tab == VehicleBottomTab.SELL_MY_CAR) target.sellStep else state.sellStep,
                paidPlanSubStage = if (target.tab == VehicleBottomTab.SELL_MY_CAR) target.paidPlanSubStage else state.paidPlanSubStage,
                selectedListing = (target.selectedListing ?: state.selectedListing).let { listing ->
                    if (listing == null) {
                        null
                    } else {
                        // A listing restored with a blank seller phone gets the cached phone for
                        // its ad id, if one is cached.
                        val cachedPhone = cachedListingPhones[listing.adId]
                        if (listing.sellerPhone.isBlank() && !cachedPhone.isNullOrBlank()) {
                            listing.copy(sellerPhone = cachedPhone)
                        } else {
                            listing
                        }
                    }
                },
                detailReturnTab = target.detailReturnTab,
                selectedPlanGuideTier = target.selectedPlanGuideTier,
                isFilterSearchActive = if (resettingTruckFilters) false else state.isFilterSearchActive,
                activeFilter = if (resettingTruckFilters) VehicleSearchFilter() else state.activeFilter,
                draftFilter = if (resettingTruckFilters) VehicleSearchFilter() else state.draftFilter,
                filterValidationError = if (resettingTruckFilters || clearFilterSearch) null else state.filterValidationError,
                canPopHistory = navHistory.isNotEmpty()
            )
        }
    }

    // --- Home Carousel Auto-Rotation ---
    private val carouselScheduler = VehicleCarouselRotationScheduler { _uiState.value.homePremiumRows }

    init {
        startCarouselLoop()
    }

    private fun startCarouselLoop() {
        viewModelScope.launch {
            // The carousel advances every 3 seconds, but only while Home is visible on the main
            // tabs. The scheduler picks the tier to slide, and null means nothing moves this tick.
            while (isActive) {
                delay(3000)
                val state = _uiState.value
                if (state.currentRoute == VehicleRouteScreen.MAIN_TABS && state.activeTab == VehicleBottomTab.HOME) {
                    val tierToSlide = carouselScheduler.stepTick(System.currentTimeMillis())
                    if (tierToSlide != null) {
                        _uiState.update {
                            it.copy(
                                carouselIndices = it.carouselIndices + (tierToSlide to carouselScheduler.currentIndex(tierToSlide))
                            )
                        }
                    }
                }
            }
        }
    }

    // --- User Sync & Login Triggers ---
    fun syncUser(userId: String?, displayName: String?) {
        // Preview mode falls back to the demo owner id, untrimmed. Live mode trims the id, so a
        // null id becomes blank.
        val normalizedUid = if (repository.isPreviewMode()) {
            userId?.takeIf { it.isNotBlank() } ?: "preview_owner"
        } else {
            userId?.trim() ?: ""
        }
        val normalizedDisplay = displayName?.takeIf { it.isNotBlank() } ?: "Origin Seller"
        // The first call always counts as a session change, even when the uid equals the initial
        // value.
        val sessionChanged = activeOwnerUid != normalizedUid || !initialized
        activeOwnerUid = normalizedUid
        activeSellerName = normalizedDisplay
        if (sessionChanged) {
            initialized = true
            // Without a signed-in user in live mode the owner-specific lists are cleared;
            // preview mode keeps the demo owner.
            if (!repository.isPreviewMode() && normalizedUid.isBlank()) {
                _uiState.update {
                    it.copy(
                        myAdsHistory = emptyList(),
                        myAdsOldestAd = null,
                        isLoadingMyAds = false,
                        notifications = emptyList(),
                        paymentHistory = emptyList()
                    )
                }
                // Home rows and Buy Truck listings still load without a signed-in user. The early
                // return skips the owner-specific loads in refreshAll.
                loadHomeRows()
                loadBuyTruckInitial(_uiState.value.pinnedLeadAdId)
                return
            }
            refreshAll()
        }
    }

    fun refreshAll() {
        // A single timestamp is taken here and passed to loadMyAds.
        val now = System.currentTimeMillis()
        loadHomeRows()
        loadBuyTruckInitial(_uiState.value.pinnedLeadAdId)
        loadMyAds(now)
        loadNotifications()
        loadPaymentHistory()
    }

    fun onHomeCarouselManualSwipe(tier: VehiclePlanTier, visibleIndex: Int) {
        // The scheduler gets the swipe time, and the visible index is stored so auto-rotation
        // continues from it.
        carouselScheduler.onManualSwipe(tier, visibleIndex, System.currentTimeMillis())
        _uiState.update {
            it.copy(carouselIndices = it.carouselIndices + (tier to visibleIndex))
        }
    }

    // --- Main Routing ---
    fun selectBottomTab(tab: VehicleBottomTab) {
        val currentState = _uiState.value
        // Reselecting the active tab clears the history. On More it also returns to the menu.
        if (currentState.currentRoute == VehicleRouteScreen.MAIN_TABS && currentState.activeTab == tab) {
            navHistory.clear()

            if (tab == VehicleBottomTab.MORE &&
                currentState.moreSubScreen != VehicleMoreSubScreen.MENU
            ) {
                _uiState.update {
                    it.copy(
                        moreSubScreen = VehicleMoreSubScreen.MENU,
                        canPopHistory = false
                    )
                }
                return
            }

            // The state is written only when the flag is set, so nothing is emitted when it is
            // already false.
            if (currentState.canPopHistory) {
                _uiState.update { it.copy(canPopHistory = false) }
            }
            return
        }

        navHistory.clear()

        // Filters are reset both when leaving and when entering Buy Truck. Entering also drops any
        // pinned lead ad and loads with no pin.
        val resettingTruckFilters = currentState.activeTab == VehicleBottomTab.BUY_TRUCK && tab != VehicleBottomTab.BUY_TRUCK
        val entringTruckTab = tab == VehicleBottomTab.BUY_TRUCK && currentState.activeTab != VehicleBottomTab.BUY_TRUCK
        _uiState.update {
            // Leaving or entering Buy Truck resets the search filters.
            val shouldResetFilterSearch = resettingTruckFilters || entringTruckTab
            
            it.copy(
                currentRoute = VehicleRouteScreen.MAIN_TABS,
                activeTab = tab,
                moreSubScreen = if (tab == VehicleBottomTab.MORE) VehicleMoreSubScreen.MENU else it.moreSubScreen,
                callAuthorization = null,
                adToBoost = null,
                canPopHistory = false,
                isFilterSearchActive = if (shouldResetFilterSearch) false else it.isFilterSearchActive,
                activeFilter = if (shouldResetFilterSearch) VehicleSearchFilter() else it.activeFilter,
                draftFilter = if (shouldResetFilterSearch) VehicleSearchFilter() else it.draftFilter,
                filterValidationError = if (shouldResetFilterSearch) null else it.filterValidationError,
                pinnedLeadAdId = if (entringTruckTab) null else it.pinnedLeadAdId
            )
        }

        if (entringTruckTab) {
            loadBuyTruckInitial(null)
        }
        if (tab == VehicleBottomTab.HOME) {
            loadHomeRows()
        }
        if (tab == VehicleBottomTab.MY_ADS) {
            loadMyAds()
        }
        if (tab == VehicleBottomTab.MORE) {
            loadNotifications()
            loadPaymentHistory()
        }
    }

    /**
     * The chosen ad is pinned as the lead and loaded with default filters. History is cleared, so
     * back does not return to Home.
     */
    fun openFromHomeCarousel(ad: VehicleListing) {
        navHistory.clear()
        _uiState.update {
            it.copy(
                currentRoute = VehicleRouteScreen.MAIN_TABS,
                activeTab = VehicleBottomTab.BUY_TRUCK,
                pinnedLeadAdId = ad.adId,
                activeFilter = VehicleSearchFilter(),
                draftFilter = VehicleSearchFilter(),
                filterValidationError = null,
                isFilterSearchActive = false,
                canPopHistory = false
            )
        }
        loadBuyTruckInitial(ad.adId)
    }
}
