/*
 * Holds the whole vehicle marketplace screen state in one MutableStateFlow and changes it only
 * through copy-based updates, so each public method is a state transition that the UI observes
 * through uiState. Navigation keeps its own back stack of VehicleNavEntry snapshots beside the
 * flow. Screens push a snapshot before they change the route, Back restores one through
 * popToNavSnapshot, and canPopHistory mirrors whether the stack is non-empty. Loads, uploads and
 * submits run in viewModelScope and write their results back into the flow when the repository
 * Result returns. The owner uid set by syncUser gates each owner-specific load. The sell flow
 * moves through steps 1 to 4 plus paid-plan sub-stages, and VehicleMarketplaceRules validates
 * before each advance.
 */
package com.example.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.R
import com.example.data.VehicleMarketplaceRepository
import com.example.data.VehiclePreviewBackend
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.EmptyWeightUnit
import com.example.model.MyanmarStateRegion
import com.example.model.VehicleCarouselRotationScheduler
import com.example.model.VehicleCategory
import com.example.model.VehicleEmptyWeightHelper
import com.example.model.VehicleFormValidationResult
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehicleNotificationItem
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePlanTier
import com.example.model.VehiclePostFormState
import com.example.model.VehicleSearchFilter
import com.example.model.VehicleSearchResults
import com.example.model.VehicleWheelAxleCatalog
import com.example.model.WalletChannel
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Takes the repository as its single data source. Its isPreviewMode flag is read at construction
 * and on many calls, and it switches between local-only photo handling and live uploads with
 * sign-in checks.
 */
class VehicleMarketplaceViewModel(
    internal val repository: VehicleMarketplaceRepository
) : ViewModel() {

    /**
     * Internal visibility lets code in the same module write state directly, not only through
     * these methods. The initial value sets only isPreviewMode and keeps every other field at its
     * default.
     */
    internal val _uiState = MutableStateFlow(
        VehicleMarketplaceUiState(
            isPreviewMode = repository.isPreviewMode
        )
    )
    /**
     * Read-only view for observers. It emits each new state produced by _uiState.update.
     */
    val uiState: StateFlow<VehicleMarketplaceUiState> = _uiState.asStateFlow()

    /**
     * Stays false until the first syncUser call. This makes that first call count as a session
     * change even when the uid matches the starting value, for example in preview mode, where both
     * are preview_owner.
     */
    private var initialized = false
    /**
     * Owner id passed to each owner-specific repository call. Preview mode starts with the demo
     * owner. Live mode starts blank, so loadMyAds, loadNotifications and loadPaymentHistory clear
     * their lists instead of requesting them until syncUser supplies a uid.
     */
    internal var activeOwnerUid: String = if (repository.isPreviewMode) "preview_owner" else ""
    /**
     * Seller name sent with submissions and upgrade requests. syncUser replaces it and falls back
     * to the same default when the given name is null or blank.
     */
    internal var activeSellerName: String = "Origin Seller"

    // --- History Stack (navigation snapshot) ---
    /** Last entry is the most recent screen; removed on back. */
    private val navHistory = mutableListOf<VehicleNavEntry>()

    // Seller phone numbers already resolved per ad id, reapplied when navigating back to a listing.
    private val cachedListingPhones = mutableMapOf<String, String>()

    /**
     * Copies only the fields that define the visible screen. Two snapshots of the same screen with
     * the same listing and step are then equal by value, and pushNavSnapshot relies on that to
     * skip duplicates.
     */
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

    /**
     * Appends a snapshot unless it equals the current top, so opening the same screen twice in a
     * row adds one entry. The stack is capped at 40 entries by dropping the oldest. Once Back has
     * used up the stack, navigateBack falls through to its per-route fallbacks.
     */
    private fun pushNavSnapshot(snapshot: VehicleNavEntry) {
        if (navHistory.lastOrNull() != snapshot) {
            navHistory.add(snapshot)
            if (navHistory.size > 40) navHistory.removeAt(0)
        }
    }

    /**
     * Restores a popped snapshot into the live state. Sell step and paid sub-stage are restored
     * only when the target tab is Sell My Car, so returning to another tab keeps the sell progress
     * as it is. A snapshot without a listing keeps the currently selected one. canPopHistory is
     * read after the caller has removed the entry, so it reflects the shortened stack.
     */
    private fun popToNavSnapshot(target: VehicleNavEntry) {
        _uiState.update { state ->
            val resettingTruckFilters = state.activeTab == VehicleBottomTab.BUY_TRUCK && target.tab != VehicleBottomTab.BUY_TRUCK
            // True only when Back lands on the Buy Truck main tab from another tab while no filter
            // search is active. It clears only the validation error and leaves the filters as they
            // are.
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
                        // A listing restored from history may predate the phone lookup. The cached
                        // phone is applied only when the listing's own phone is blank, so a
                        // non-blank phone is never replaced.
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

    /**
     * The rotation loop starts with the ViewModel and stops when viewModelScope is cancelled.
     */
    init {
        startCarouselLoop()
    }

    /**
     * Wakes every HOME_CAROUSEL_TICK_MS but asks the scheduler for a slide only while the Home tab
     * is on the main route. The scheduler reads the premium rows from the current state through
     * the lambda given at its construction.
     */
    private fun startCarouselLoop() {
        viewModelScope.launch {
            while (isActive) {
                delay(VehicleMarketplaceRules.HOME_CAROUSEL_TICK_MS)
                val state = _uiState.value
                if (state.currentRoute == VehicleRouteScreen.MAIN_TABS && state.activeTab == VehicleBottomTab.HOME) {
                    // stepTick returns the tier whose row is due to slide at this time, or null
                    // when none is due. The new index is read back from the scheduler and merged
                    // into carouselIndices, which leaves the other tiers' entries unchanged.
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
        // In preview mode a null or blank uid becomes the demo owner, so the preview lists keep
        // loading. In live mode null becomes blank and surrounding spaces are trimmed, so " abc "
        // becomes "abc".
        val normalizedUid = if (repository.isPreviewMode) {
            userId?.takeIf { it.isNotBlank() } ?: "preview_owner"
        } else {
            userId?.trim() ?: ""
        }
        val normalizedDisplay = displayName?.takeIf { it.isNotBlank() } ?: "Origin Seller"
        // Data reloads only on the first call or when the uid changes. A new display name alone
        // just updates activeSellerName. For example, two calls with the same uid and different
        // names load once.
        val sessionChanged = activeOwnerUid != normalizedUid || !initialized
        activeOwnerUid = normalizedUid
        activeSellerName = normalizedDisplay
        if (sessionChanged) {
            initialized = true
            // Without a signed-in user in live mode the owner-specific lists are cleared;
            // preview mode keeps the demo owner.
            if (!repository.isPreviewMode && normalizedUid.isBlank()) {
                _uiState.update {
                    it.copy(
                        myAdsListings = emptyList(),
                        incompleteAttempt = null,
                        isMyAdsLoading = false,
                        notifications = emptyList(),
                        paymentHistory = emptyList()
                    )
                }
                // Home rows and the Buy Truck list do not depend on the owner, so they still load
                // when nobody is signed in.
                loadHomeRows()
                loadBuyTruckInitial(_uiState.value.pinnedLeadAdId)
                return
            }
            refreshAll()
        }
    }

    /**
     * Reloads every section. Each loader launches its own coroutine, so the sections finish
     * independently and in any order. Only loadMyAds receives the shared timestamp, and Buy Truck
     * restarts from offset 0 with the current pinned lead.
     */
    fun refreshAll() {
        val now = System.currentTimeMillis()
        loadHomeRows()
        loadBuyTruckInitial(_uiState.value.pinnedLeadAdId)
        loadMyAds(now)
        loadNotifications()
        loadPaymentHistory()
    }

    /**
     * Passes the tier, the shown index and the current time to the scheduler. It also writes that
     * index into carouselIndices at once, so state holds the position the user swiped to.
     */
    fun onHomeCarouselManualSwipe(tier: VehiclePlanTier, visibleIndex: Int) {
        carouselScheduler.onManualSwipe(tier, visibleIndex, System.currentTimeMillis())
        _uiState.update {
            it.copy(carouselIndices = it.carouselIndices + (tier to visibleIndex))
        }
    }

    // --- Main Routing ---
    fun selectBottomTab(tab: VehicleBottomTab) {
        val currentState = _uiState.value
        // Tapping the tab already shown acts as a reset: history is cleared, More returns to its
        // menu, and no data reloads.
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

            // Writes only when the flag is currently true.
            if (currentState.canPopHistory) {
                _uiState.update { it.copy(canPopHistory = false) }
            }
            return
        }

        // Each tab switch starts a fresh history, so Back from the new tab never returns into
        // screens opened under the previous tab.
        navHistory.clear()

        // Example: Buy Truck to Home sets resettingTruckFilters, and Home to Buy Truck sets
        // enteringTruckTab. Either one clears filters and validation, but only entering also
        // clears the pinned lead, so the first page reloads without a pin.
        val resettingTruckFilters = currentState.activeTab == VehicleBottomTab.BUY_TRUCK && tab != VehicleBottomTab.BUY_TRUCK
        val enteringTruckTab = tab == VehicleBottomTab.BUY_TRUCK && currentState.activeTab != VehicleBottomTab.BUY_TRUCK
        _uiState.update {
            // Leaving or entering Buy Truck resets the search filters.
            val shouldResetFilterSearch = resettingTruckFilters || enteringTruckTab
            
            it.copy(
                currentRoute = VehicleRouteScreen.MAIN_TABS,
                activeTab = tab,
                moreSubScreen = if (tab == VehicleBottomTab.MORE) VehicleMoreSubScreen.MENU else it.moreSubScreen,
                canPopHistory = false,
                isFilterSearchActive = if (shouldResetFilterSearch) false else it.isFilterSearchActive,
                activeFilter = if (shouldResetFilterSearch) VehicleSearchFilter() else it.activeFilter,
                draftFilter = if (shouldResetFilterSearch) VehicleSearchFilter() else it.draftFilter,
                filterValidationError = if (shouldResetFilterSearch) null else it.filterValidationError,
                pinnedLeadAdId = if (enteringTruckTab) null else it.pinnedLeadAdId
            )
        }

        // Each tab reloads only its own data on a switch. Sell My Car loads nothing here.
        if (enteringTruckTab) {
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
     * Switches to Buy Truck with the tapped ad as the pinned lead and with every filter cleared.
     * It then requests the first page with that ad id as pinnedLeadAdId. History is cleared as it
     * is on a tab switch.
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

    /**
     * Pushes the current screen before leaving it. It then fills a blank phone from the cache or
     * caches a non-blank one, so the phone survives later visits. The scroll offset for this ad
     * resets to 0, and the detail is then fetched in the background on every open.
     */
    fun openListingDetail(ad: VehicleListing, fromTab: VehicleBottomTab) {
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
                currentRoute = VehicleRouteScreen.LISTING_DETAIL,
                detailReturnTab = fromTab,
                selectedListing = prepared,
                detailScrollOffsets = it.detailScrollOffsets + (ad.adId to 0),
                canPopHistory = navHistory.isNotEmpty(),
            )
        }
        hydrateSelectedListingDetail(prepared.adId)
    }

    /**
     * Fetches the selected listing's detail again. It does nothing when no listing is selected.
     */
    fun retrySelectedListingDetail() {
        val adId = _uiState.value.selectedListing?.adId ?: return
        hydrateSelectedListingDetail(adId)
    }

    /**
     * Merges only the phone and rejection reason into the selected listing. The ad id is checked
     * again inside the update, so a response that arrives after another listing was opened is
     * dropped. A blank fetched phone keeps the existing phone. A null detail, a failed request or
     * a blank id change nothing.
     */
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

    /**
     * Stores the detail scroll position per ad and returns the same state when the stored value
     * equals the new one. A negative offset is stored as 0.
     */
    fun saveDetailScrollOffset(adId: String, offset: Int) {
        if (adId.isBlank()) return
        _uiState.update { current ->
            val previous = current.detailScrollOffsets[adId]
            if (previous == offset) return@update current
            current.copy(
                detailScrollOffsets = current.detailScrollOffsets + (adId to offset.coerceAtLeast(0)),
            )
        }
    }

    /**
     * Applies the same phone cache handling as openListingDetail, but opens the owner view with My
     * Ads as the return tab and clears any earlier owner feedback. The detail fetch runs here only
     * when the phone is still blank after the cache lookup.
     */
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
                detailReturnTab = VehicleBottomTab.MY_ADS,
                selectedListing = prepared,
                ownerActionFeedback = null,
                canPopHistory = navHistory.isNotEmpty(),
            )
        }
        if (prepared.sellerPhone.isBlank()) {
            hydrateSelectedListingDetail(prepared.adId)
        }
    }

    /**
     * Only the lower bound of the start index is clamped, so -3 becomes 0.
     */
    fun openPhotoGallery(initialIndex: Int = 0) {
        pushNavSnapshot(currentNavSnapshot())
        _uiState.update {
            it.copy(
                currentRoute = VehicleRouteScreen.PHOTO_GALLERY,
                galleryInitialIndex = initialIndex.coerceAtLeast(0),
                canPopHistory = navHistory.isNotEmpty(),
            )
        }
    }

    /**
     * Seeds the draft from the applied filter. Edits start from what is currently applied and
     * change no results until executeFilterSearch runs.
     */
    fun openBuyFilterScreen() {
        pushNavSnapshot(currentNavSnapshot())
        _uiState.update {
            it.copy(
                currentRoute = VehicleRouteScreen.BUY_FILTER,
                draftFilter = it.activeFilter,
                filterValidationError = null,
                canPopHistory = navHistory.isNotEmpty(),
            )
        }
    }

    /**
     * Returns true when Back changed state here and false only on the Home main tab with empty
     * history. Sell steps unwind first, then the history stack, then the route fallbacks. Example
     * on step 3 in TRANSFER_INSTRUCTIONS: the first Back goes to PLAN_EXPLANATION, the second to
     * SELECT_PLAN, and the third to step 2.
     */
    fun navigateBack(): Boolean {
        val state = _uiState.value
        if (state.currentRoute == VehicleRouteScreen.MAIN_TABS &&
            state.activeTab == VehicleBottomTab.SELL_MY_CAR
        ) {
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
            // Going back a step always resets the paid sub-stage, so step 3 is entered again at
            // plan selection.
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
        // History is consulted only after the sell flow, so Back inside the sell steps never pops
        // screens.
        if (navHistory.isNotEmpty()) {
            val previous = navHistory.removeAt(navHistory.lastIndex)
            popToNavSnapshot(previous)
            // When Back lands on the Buy Truck main tab with an empty list, the first page is
            // loaded again with the current pinned lead.
            if (previous.route == VehicleRouteScreen.MAIN_TABS && previous.tab == VehicleBottomTab.BUY_TRUCK) {
                if (_uiState.value.buyTruckItems.isEmpty()) {
                    loadBuyTruckInitial(_uiState.value.pinnedLeadAdId)
                }
            }
            return true
        }
        // Fallbacks for empty history: the gallery returns to listing detail, and the detail and
        // filter screens return to the main tabs with the active tab unchanged.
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
                    // Inside More, the plan detail returns to the benefits list and every other
                    // sub-screen returns to the menu.
                    val nextSubScreen = when (state.moreSubScreen) {
                        VehicleMoreSubScreen.PLAN_DETAIL -> VehicleMoreSubScreen.PLANS_BENEFITS
                        else -> VehicleMoreSubScreen.MENU
                    }
                    _uiState.update {
                        it.copy(moreSubScreen = nextSubScreen)
                    }
                    return true
                }
                // Any other tab goes back to Home and clears the Buy Truck pin and filters when
                // leaving that tab. On Home the method reports Back as not handled.
                if (state.activeTab != VehicleBottomTab.HOME) {
                    val wasBuyTruck = state.activeTab == VehicleBottomTab.BUY_TRUCK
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

    /**
     * Sets the loading flag, then replaces the rows on success. On failure only the flag drops, so
     * rows loaded earlier stay in state.
     */
    fun loadHomeRows() {
        viewModelScope.launch {
            _uiState.update { it.copy(isHomeLoading = true) }
            val result = repository.loadHomePremiumRows()
            result.onSuccess { rows ->
                _uiState.update { it.copy(isHomeLoading = false, homePremiumRows = rows) }
            }
            result.onFailure {
                _uiState.update { it.copy(isHomeLoading = false) }
            }
        }
    }

    /**
     * Always requests the first page from offset 0 and replaces the whole list, while
     * loadMoreBuyTruck appends. The default argument reads the pinned lead at call time. A failure
     * keeps the existing items and stores the error message.
     */
    fun loadBuyTruckInitial(pinnedLeadAdId: String? = _uiState.value.pinnedLeadAdId) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBuyTruckLoading = true, buyTruckPaginationError = null) }
            val result = repository.loadBuyTruckPage(offset = 0, limit = VehicleMarketplaceRules.BUY_TRUCK_PAGE_SIZE, pinnedLeadAdId = pinnedLeadAdId)
            result.onSuccess { page ->
                _uiState.update {
                    it.copy(
                        isBuyTruckLoading = false,
                        buyTruckPaginationError = null,
                        buyTruckItems = page.items,
                        buyTruckOffset = page.nextOffset,
                        buyTruckHasMore = page.hasMore
                    )
                }
            }
            result.onFailure { err ->
                _uiState.update { it.copy(isBuyTruckLoading = false, buyTruckPaginationError = err.localizedMessage) }
            }
        }
    }

    fun loadMoreBuyTruck() {
        val state = _uiState.value
        // Skips the request while any Buy Truck load is running, when the last page reported no
        // more, or while a filter search is active. State is read once, so the request uses the
        // offset, pin and failure flag seen at this moment.
        if (state.isBuyTruckLoading || state.isBuyTruckLoadingMore || !state.buyTruckHasMore || state.isFilterSearchActive) return

        viewModelScope.launch {
            _uiState.update { it.copy(isBuyTruckLoadingMore = true, buyTruckPaginationError = null) }
            val result = repository.loadBuyTruckPage(
                offset = state.buyTruckOffset,
                limit = VehicleMarketplaceRules.BUY_TRUCK_PAGE_SIZE,
                pinnedLeadAdId = state.pinnedLeadAdId,
                simulateFailure = state.simulateNextPageError
            )
            result.onSuccess { page ->
                _uiState.update { curr ->
                    // Drop items whose ad id is already in the list
                    val existingIds = curr.buyTruckItems.map { it.adId }.toHashSet()
                    // Example: with A and B loaded and a page of B and C, only C is appended. The
                    // offset still advances to page.nextOffset.
                    val filteredNew = page.items.filter { it.adId !in existingIds }
                    curr.copy(
                        isBuyTruckLoadingMore = false,
                        buyTruckPaginationError = null,
                        buyTruckItems = curr.buyTruckItems + filteredNew,
                        buyTruckOffset = page.nextOffset,
                        buyTruckHasMore = page.hasMore,
                        simulateNextPageError = false
                    )
                }
            }
            // The simulated failure is one-shot: the flag clears after both success and failure.
            result.onFailure { err ->
                _uiState.update {
                    it.copy(
                        isBuyTruckLoadingMore = false,
                        buyTruckPaginationError = err.localizedMessage ?: "Pagination error",
                        simulateNextPageError = false
                    )
                }
            }
        }
    }

    /**
     * Arms one failure for the next loadMoreBuyTruck call, which passes the flag to the repository
     * as simulateFailure.
     */
    fun armSimulatedNextPageErrorForTest(armed: Boolean = true) {
        _uiState.update { it.copy(simulateNextPageError = armed) }
    }

    /**
     * Toggles the category in the draft set and clears the previous validation error. The applied
     * filter changes only in executeFilterSearch.
     */
    fun toggleDraftFilterCategory(category: VehicleCategory) {
        _uiState.update { curr ->
            val active = curr.draftFilter.selectedCategories
            val nextSet = if (active.contains(category)) active - category else active + category
            curr.copy(
                draftFilter = curr.draftFilter.copy(selectedCategories = nextSet),
                filterValidationError = null
            )
        }
    }

    /**
     * Same toggle as the category set, applied to regions.
     */
    fun toggleDraftFilterRegion(region: MyanmarStateRegion) {
        _uiState.update { curr ->
            val active = curr.draftFilter.selectedRegions
            val nextSet = if (active.contains(region)) active - region else active + region
            curr.copy(
                draftFilter = curr.draftFilter.copy(selectedRegions = nextSet),
                filterValidationError = null
            )
        }
    }

    /**
     * A null argument keeps that bound's current text, and a given one keeps only its digits, so
     * "1,200" becomes "1200" and "abc" becomes blank. Prices have no length cap.
     */
    fun updateDraftFilterPrice(minInput: String? = null, maxInput: String? = null) {
        _uiState.update { curr ->
            val sanitizedMin = minInput?.filter { it.isDigit() } ?: curr.draftFilter.minPriceLakhInput
            val sanitizedMax = maxInput?.filter { it.isDigit() } ?: curr.draftFilter.maxPriceLakhInput
            curr.copy(
                draftFilter = curr.draftFilter.copy(
                    minPriceLakhInput = sanitizedMin,
                    maxPriceLakhInput = sanitizedMax
                ),
                filterValidationError = null
            )
        }
    }

    /**
     * Years keep only digits and at most four of them, so "20245" becomes "2024".
     */
    fun updateDraftFilterYear(minInput: String? = null, maxInput: String? = null) {
        _uiState.update { state ->
            val normalizedMin = minInput?.filter { it.isDigit() }?.take(4) ?: state.draftFilter.minYearInput
            val normalizedMax = maxInput?.filter { it.isDigit() }?.take(4) ?: state.draftFilter.maxYearInput
            state.copy(
                draftFilter = state.draftFilter.copy(
                    minYearInput = normalizedMin,
                    maxYearInput = normalizedMax
                ),
                filterValidationError = null
            )
        }
    }

    /**
     * Clears both filters and the earlier search results and ends filter-search mode, which lets
     * loadMoreBuyTruck page again.
     */
    fun clearDraftFilter() {
        _uiState.update { state ->
            state.copy(
                activeFilter = VehicleSearchFilter(),
                draftFilter = VehicleSearchFilter(),
                filterValidationError = null,
                isFilterSearchActive = false,
                searchResults = VehicleSearchResults()
            )
        }
    }

    fun executeFilterSearch(language: AppLanguage) {
        // The draft is captured once. Edits made while the search runs do not change what gets
        // recorded as activeFilter.
        val draft = _uiState.value.draftFilter
        // Validation runs synchronously. An error is stored for display and no request is sent.
        val validationError = VehicleMarketplaceRules.validateSearchFilter(draft, language)
        if (validationError != null) {
            _uiState.update { it.copy(filterValidationError = validationError) }
            return
        }

        // On success the Buy Truck main tab shows the results. isFilterSearchActive is true only
        // when the draft has any filter, so a search with an empty draft leaves paging enabled. On
        // failure the message is stored in filterValidationError.
        viewModelScope.launch {
            repository.searchVehicles(draft).onSuccess { results ->
                // The results are shown on the buy tab, so a buy-tab entry on top of the history is replaced.
                if (navHistory.lastOrNull()?.tab == VehicleBottomTab.BUY_TRUCK &&
                    navHistory.lastOrNull()?.route == VehicleRouteScreen.MAIN_TABS) {
                    navHistory.removeAt(navHistory.lastIndex)
                }

                // canPopHistory is read after the possible removal above, so it reflects the trimmed
                // history.
                _uiState.update {
                    it.copy(
                        activeTab = VehicleBottomTab.BUY_TRUCK,
                        currentRoute = VehicleRouteScreen.MAIN_TABS,
                        activeFilter = draft,
                        isFilterSearchActive = draft.hasAnyFilter,
                        filterValidationError = null,
                        searchResults = results,
                        canPopHistory = navHistory.isNotEmpty()
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(filterValidationError = error.localizedMessage ?: "Search failed")
                }
            }
        }
    }

    /**
     * Switching category can blank fields the target category does not use. A form with any
     * engine, horsepower, axle or trailer data therefore waits in pendingCategorySwitch for
     * confirmation, while a form without such data switches at once. Picking the current category
     * does nothing.
     */
    fun requestCategoryChange(target: VehicleCategory) {
        val current = _uiState.value.sellForm
        if (current.category == target) return
        val hasData = current.engineModel.isNotBlank() ||
            current.horsepowerInput.isNotBlank() ||
            current.axleOrWheelConfig.isNotBlank() ||
            current.trailerType != null ||
            current.trailerAxles != null ||
            current.isUnregisteredNewTrailer
        if (!hasData) {
            applyCategorySwitch(target)
        } else {
            _uiState.update { it.copy(pendingCategorySwitch = target) }
        }
    }

    /**
     * Cancels the pending switch and leaves the form as it is.
     */
    fun dismissCategorySwitchDialog() {
        _uiState.update { it.copy(pendingCategorySwitch = null) }
    }

    /**
     * Applies the pending target. Without a pending target it does nothing.
     */
    fun confirmCategorySwitch() {
        val pending = _uiState.value.pendingCategorySwitch ?: return
        applyCategorySwitch(pending)
    }

    /**
     * Keeps the axle label only if the target category offers it and blanks it otherwise. A
     * trailer-only target clears engine, horsepower and engine notes and keeps the trailer fields,
     * with trailer axles falling back to the count derived from the kept label. Other targets
     * clear the trailer fields. Validation resets because earlier errors referred to the old
     * category.
     */
    private fun applyCategorySwitch(target: VehicleCategory) {
        _uiState.update { state ->
            val allowedAxles = VehicleWheelAxleCatalog.optionsForCategory(target).map { it.label }
            val preservedAxle = state.sellForm.axleOrWheelConfig.takeIf { it in allowedAxles }.orEmpty()
            val preservedTrailerAxles = if (target.isTrailerOnly) {
                state.sellForm.trailerAxles ?: VehicleWheelAxleCatalog.fromLabel(preservedAxle)?.trailerAxleCount
            } else {
                null
            }
            state.copy(
                sellForm = state.sellForm.copy(
                    category = target,
                    isUnregisteredNewTrailer = if (target.isTrailerOnly) state.sellForm.isUnregisteredNewTrailer else false,
                    engineModel = if (target.isTrailerOnly) "" else state.sellForm.engineModel,
                    horsepowerInput = if (target.isTrailerOnly) "" else state.sellForm.horsepowerInput,
                    axleOrWheelConfig = preservedAxle,
                    engineConditionNote = if (target.isTrailerOnly) "" else state.sellForm.engineConditionNote,
                    mileageBandNote = if (target.isTrailerOnly) "" else state.sellForm.mileageBandNote,
                    trailerType = if (target.isTrailerOnly) state.sellForm.trailerType else null,
                    trailerAxles = preservedTrailerAxles
                ),
                pendingCategorySwitch = null,
                sellValidation = VehicleFormValidationResult(),
                showSellValidationErrors = false
            )
        }
    }

    /**
     * Generic field editor. Each edit clears the last submit outcome and the submit error, so old
     * messages do not remain beside changed data.
     */
    fun updateSellForm(transform: (VehiclePostFormState) -> VehiclePostFormState) {
        _uiState.update {
            it.copy(
                sellForm = transform(it.sellForm),
                lastSubmitOutcomeMessage = null,
                submitErrorMessage = null
            )
        }
    }

    /**
     * Sanitizes the text, then picks the unit. A manually chosen unit stays while the input is
     * non-blank. Otherwise the helper's suggested unit is used, or the current unit when it
     * suggests none. Clearing the input drops the manual flag, so the next typed value gets a
     * suggestion again.
     */
    fun updateSellEmptyWeightInput(rawInput: String) {
        _uiState.update { state ->
            val sanitized = VehicleEmptyWeightHelper.sanitizeInput(rawInput)
            val useManualOverride = state.emptyWeightManualUnitOverride && sanitized.isNotBlank()
            val targetUnit = when {
                useManualOverride -> state.sellForm.emptyWeightUnit
                else -> VehicleEmptyWeightHelper.suggestUnit(sanitized) ?: state.sellForm.emptyWeightUnit
            }
            state.copy(
                sellForm = state.sellForm.copy(
                    emptyWeightInput = sanitized,
                    emptyWeightUnit = targetUnit
                ),
                emptyWeightManualUnitOverride = useManualOverride,
                submitErrorMessage = null
            )
        }
    }

    /**
     * Choosing a unit always marks it as manual. The same unit only sets that flag, while a
     * different unit converts the shown input into it, so the entered weight is expressed in the
     * new unit.
     */
    fun selectSellEmptyWeightUnit(targetUnit: EmptyWeightUnit) {
        _uiState.update { state ->
            val currentUnit = state.sellForm.emptyWeightUnit
            if (currentUnit == targetUnit) {
                return@update state.copy(emptyWeightManualUnitOverride = true)
            }
            val convertedInput = VehicleEmptyWeightHelper.convertWeightDisplay(
                input = state.sellForm.emptyWeightInput,
                fromUnit = currentUnit,
                toUnit = targetUnit
            )
            state.copy(
                sellForm = state.sellForm.copy(
                    emptyWeightUnit = targetUnit,
                    emptyWeightInput = convertedInput
                ),
                emptyWeightManualUnitOverride = true,
                submitErrorMessage = null
            )
        }
    }

    /**
     * On failure sellScrollTrigger increases, so observers see a changed value on each failed
     * attempt even when the validation result is the same as before.
     */
    fun proceedFromSellStep1(language: AppLanguage) {
        val form = _uiState.value.sellForm
        val validation = VehicleMarketplaceRules.validateVehicleInfoStep(form, language)
        if (!validation.isValid) {
            _uiState.update {
                it.copy(
                    sellValidation = validation,
                    showSellValidationErrors = true,
                    sellScrollTrigger = it.sellScrollTrigger + 1
                )
            }
            return
        }
        _uiState.update {
            it.copy(
                sellStep = 2,
                sellValidation = VehicleFormValidationResult(),
                showSellValidationErrors = false
            )
        }
    }

    /**
     * Adds picked photos up to MAX_PHOTOS and sets the limit message when more were picked than
     * free slots. Example: with 2 free slots and 3 picked, the first 2 are added and the message
     * is shown.
     */
    fun appendPickedPhotos(uriStrings: List<String>, language: com.example.localization.AppLanguage) {
        if (uriStrings.isEmpty()) return
        val currentState = _uiState.value
        val currentPhotos = currentState.sellForm.photos
        val availableSlots = (VehicleMarketplaceRules.MAX_PHOTOS - currentPhotos.size).coerceAtLeast(0)
        val rejected = uriStrings.size > availableSlots

        // Submission and ad ids are created once per draft and reused, so every photo of one
        // listing uploads under the same ids. They are stored in the same update that adds the
        // photos.
        val currentSubmissionId =
            currentState.sellForm.activeSubmissionId?.takeIf { it.isNotBlank() }
                ?: VehicleMarketplaceRules.newSubmissionId()
        val currentListingId =
            currentState.sellForm.activeAdId?.takeIf { it.isNotBlank() }
                ?: VehicleMarketplaceRules.newAdId()
        // Preview photos are ready locally. Live photos start as UPLOADING and are sent after the
        // state update below.
        val initialStatus = if (repository.isPreviewMode) {
            VehiclePhotoUploadStatus.LOCAL_READY
        } else {
            VehiclePhotoUploadStatus.UPLOADING
        }
        // Ids join the current time with the position in this batch, so photos added in one batch
        // get distinct ids.
        val newPhotos = uriStrings
            .take(availableSlots)
            .mapIndexed { index, uriString ->
                VehiclePhotoAsset(
                    id = "photo_${System.currentTimeMillis()}_$index",
                    uriString = uriString,
                    isUploaded = false,
                    uploadStatus = initialStatus,
                    errorMessage = null
                )
            }
        _uiState.update { state ->
            val updatedPhotos = currentPhotos + newPhotos
            // The cover stays if it is still in the list. Otherwise the first photo becomes the
            // cover.
            val nextCover = state.sellForm.coverPhotoId
                ?.takeIf { currentCoverId -> updatedPhotos.any { it.id == currentCoverId } }
                ?: updatedPhotos.firstOrNull()?.id
            state.copy(
                sellForm = state.sellForm.copy(
                    photos = updatedPhotos,
                    coverPhotoId = nextCover,
                    activeSubmissionId = currentSubmissionId,
                    activeAdId = currentListingId
                ),
                photoLimitMessage = if (rejected) {
                    VehicleStrings.ninthPhotoRejectedMessage(language)
                } else {
                    null
                }
            )
        }
        // Uploads start only after the photos are in state, because updatePhotoUploadState ignores
        // ids it cannot find.
        if (!repository.isPreviewMode) {
            val ownerUid = resolveLiveOrPreviewUid()
            newPhotos.forEach { photo ->
                launchPhotoUpload(
                    ownerUid = ownerUid,
                    submissionId = currentSubmissionId,
                    adId = currentListingId,
                    photo = photo
                )
            }
        }
    }

    // Without a cached owner uid, live mode falls back to the signed-in Firebase user (or "").
    private fun resolveLiveOrPreviewUid(): String {
        return if (repository.isPreviewMode) {
            activeOwnerUid.takeIf { it.isNotBlank() } ?: "preview_owner"
        } else {
            activeOwnerUid.takeIf { it.isNotBlank() }
                ?: runCatching { Firebase.auth.currentUser?.uid }.getOrNull().orEmpty()
        }
    }

    /**
     * Preview helper that adds a bundled drawable as a photo. It cycles through three images by
     * the current count, so the fourth photo reuses the first image. When canAddPhoto refuses the
     * current count, only the limit message is set.
     */
    fun addPreviewSamplePhoto(language: com.example.localization.AppLanguage) {
        val current = _uiState.value.sellForm.photos
        if (!VehicleMarketplaceRules.canAddPhoto(current.size)) {
            _uiState.update { state -> state.copy(photoLimitMessage = VehicleStrings.ninthPhotoRejectedMessage(language)) }
            return
        }
        val assets = listOf(
            R.drawable.img_home_highway_truck,
            R.drawable.img_splash_truck,
            R.drawable.app_icon_truck_1793433200287
        )
        val nextAsset = assets[current.size % assets.size]
        _uiState.update { state ->
            val updated = current + VehiclePhotoAsset(
                id = "sample_${System.currentTimeMillis()}_${current.size}",
                drawableRes = nextAsset,
                isUploaded = false,
                uploadStatus = VehiclePhotoUploadStatus.LOCAL_READY,
                errorMessage = null
            )
            val nextCover = state.sellForm.coverPhotoId
                ?.takeIf { cover -> updated.any { it.id == cover } }
                ?: updated.firstOrNull()?.id
            state.copy(sellForm = state.sellForm.copy(photos = updated, coverPhotoId = nextCover))
        }
    }

    /**
     * All three markers go through updatePhotoUploadState, so a call for a photo removed in the
     * meantime changes nothing.
     */
    fun markPhotoUploading(photoId: String) {
        updatePhotoUploadState(photoId) {
            it.copy(
                isUploaded = false,
                uploadStatus = VehiclePhotoUploadStatus.UPLOADING,
                errorMessage = null
            )
        }
    }

    /**
     * A blank URL is ignored and the photo keeps its state. A missing or blank thumbnail keeps the
     * existing thumbnail.
     */
    fun markPhotoUploaded(photoId: String, fullUrl: String, thumbnailUrl: String? = null) {
        val cleanUrl = fullUrl.trim()
        if (cleanUrl.isBlank()) return
        updatePhotoUploadState(photoId) {
            it.copy(
                fullUrl = cleanUrl,
                thumbnailUrl = thumbnailUrl?.trim()?.takeIf { thumb -> thumb.isNotBlank() } ?: it.thumbnailUrl,
                uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                isUploaded = true,
                errorMessage = null
            )
        }
    }

    /**
     * A null or blank message is stored as null.
     */
    fun markPhotoUploadFailed(photoId: String, errorMessage: String? = null) {
        updatePhotoUploadState(photoId) {
            it.copy(
                isUploaded = false,
                uploadStatus = VehiclePhotoUploadStatus.FAILED,
                errorMessage = errorMessage?.trim()?.takeIf { message -> message.isNotBlank() }
            )
        }
    }

    /**
     * Only FAILED photos are retried. Preview mode just resets the photo to LOCAL_READY. Live mode
     * creates any missing submission or ad id and stores it before the upload starts, so photos
     * added later share those ids.
     */
    fun retryPhotoUpload(photoId: String) {
        val state = _uiState.value
        val photo = state.sellForm.photos.firstOrNull { it.id == photoId } ?: return
        if (photo.uploadStatus != VehiclePhotoUploadStatus.FAILED) return
        if (repository.isPreviewMode) {
            updatePhotoUploadState(photoId) {
                it.copy(
                    isUploaded = false,
                    uploadStatus = VehiclePhotoUploadStatus.LOCAL_READY,
                    errorMessage = null
                )
            }
            return
        }
        val ownerUid = resolveLiveOrPreviewUid()
        val submissionId =
            state.sellForm.activeSubmissionId?.takeIf { it.isNotBlank() }
                ?: VehicleMarketplaceRules.newSubmissionId()
        val adId = state.sellForm.activeAdId?.takeIf { it.isNotBlank() }
            ?: VehicleMarketplaceRules.newAdId()
        _uiState.update { current ->
            current.copy(
                sellForm = current.sellForm.copy(
                    activeSubmissionId = submissionId,
                    activeAdId = adId
                )
            )
        }
        launchPhotoUpload(ownerUid, submissionId, adId, photo)
    }

    /**
     * Collects the failed ids first and then retries each one, because every retry updates the
     * state that was read.
     */
    fun retryAllFailedPhotos() {
        val failedIds = _uiState.value.sellForm.photos
            .filter { it.uploadStatus == VehiclePhotoUploadStatus.FAILED }
            .map { it.id }
        failedIds.forEach { retryPhotoUpload(it) }
    }

    /**
     * Resolves a blank uid again. If it is still blank, the photo is marked failed with a sign-in
     * message and no request starts. Otherwise the photo is marked UPLOADING inside the coroutine,
     * and the result is merged by photo id.
     */
    private fun launchPhotoUpload(
        ownerUid: String,
        submissionId: String,
        adId: String,
        photo: VehiclePhotoAsset
    ) {
        val resolvedUid = ownerUid.ifBlank { resolveLiveOrPreviewUid() }
        if (resolvedUid.isBlank()) {
            markPhotoUploadFailed(photo.id, "Sign in required to upload photos")
            return
        }
        viewModelScope.launch {
            markPhotoUploading(photo.id)
            repository.uploadVehiclePhoto(resolvedUid, submissionId, adId, photo)
                .onSuccess { uploaded ->
                    updatePhotoUploadState(photo.id) { current ->
                        mergeUploadedPhoto(current, uploaded)
                    }
                }.onFailure { error ->
                    markPhotoUploadFailed(photo.id, error.localizedMessage ?: "Photo upload failed")
                }
        }
    }

    // Prefers the uploaded values and falls back to the local ones where the upload returned none.
    private fun mergeUploadedPhoto(
        current: VehiclePhotoAsset,
        uploaded: VehiclePhotoAsset
    ): VehiclePhotoAsset = current.copy(
        thumbnailUrl = uploaded.thumbnailUrl ?: current.thumbnailUrl,
        fullUrl = uploaded.fullUrl ?: current.fullUrl,
        isUploaded = true,
        uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
        errorMessage = null,
        intrinsicWidthPx = uploaded.intrinsicWidthPx ?: current.intrinsicWidthPx,
        intrinsicHeightPx = uploaded.intrinsicHeightPx ?: current.intrinsicHeightPx
    )

    /**
     * Applies the transform to the photo with the given id only. It returns the same state when
     * the id is absent, so a callback for a removed photo cannot bring it back.
     */
    private fun updatePhotoUploadState(
        photoId: String,
        transform: (VehiclePhotoAsset) -> VehiclePhotoAsset
    ) {
        _uiState.update { state ->
            val hasPhoto = state.sellForm.photos.any { it.id == photoId }
            if (!hasPhoto) return@update state
            state.copy(
                sellForm = state.sellForm.copy(
                    photos = state.sellForm.photos.map { photo ->
                        if (photo.id == photoId) transform(photo) else photo
                    }
                )
            )
        }
    }

    /**
     * Ids not in the form are ignored, so the cover always names an existing photo.
     */
    fun setSellCoverPhoto(photoId: String) = _uiState.update { state ->
        if (state.sellForm.photos.none { it.id == photoId }) return@update state
        state.copy(sellForm = state.sellForm.copy(coverPhotoId = photoId))
    }

    /**
     * When the removed photo was the cover, the first remaining photo becomes the cover, or null
     * when none remain. The limit message clears because a slot is now free.
     */
    fun removeSellPhoto(photoId: String) = _uiState.update { state ->
        val photos = state.sellForm.photos.filterNot { it.id == photoId }
        val cover = state.sellForm.coverPhotoId
            ?.takeIf { current -> photos.any { it.id == current } }
            ?: photos.firstOrNull()?.id
        state.copy(
            sellForm = state.sellForm.copy(photos = photos, coverPhotoId = cover),
            photoLimitMessage = null
        )
    }

    /**
     * Step 2 has no validation gate here, and step 3 always starts at plan selection.
     */
    fun proceedFromSellStep2() {
        _uiState.update {
            it.copy(
                sellStep = 3,
                photoLimitMessage = null,
                paidPlanSubStage = VehiclePaidPlanSubStage.SELECT_PLAN
            )
        }
    }

    /**
     * A free selection goes straight to step 4 with FREE stored as the plan.
     */
    fun selectSellPlan(tier: VehiclePlanTier) {
        if (tier.isPaid) {
            // Paid plans show the plan explanation first instead of jumping to the preview.
            _uiState.update {
                it.copy(
                    sellForm = it.sellForm.copy(selectedPlan = tier),
                    paidPlanSubStage = VehiclePaidPlanSubStage.PLAN_EXPLANATION,
                    submitErrorMessage = null,
                )
            }
            return
        }
        _uiState.update {
            it.copy(
                sellStep = 4,
                sellForm = it.sellForm.copy(selectedPlan = VehiclePlanTier.FREE),
                paidPlanSubStage = VehiclePaidPlanSubStage.SELECT_PLAN,
                submitErrorMessage = null,
            )
        }
    }

    /**
     * Clears earlier validation so that evidence errors appear only after the next check.
     */
    fun openPaidTransferInstructions() {
        _uiState.update {
            it.copy(
                paidPlanSubStage = VehiclePaidPlanSubStage.TRANSFER_INSTRUCTIONS,
                sellValidation = VehicleFormValidationResult(),
                showSellValidationErrors = false,
            )
        }
    }

    fun selectSellWallet(wallet: WalletChannel) {
        _uiState.update {
            it.copy(sellForm = it.sellForm.copy(selectedWallet = wallet))
        }
    }

    /**
     * Null arguments keep the current values. last4 keeps digits only and at most four, so
     * "12-345" becomes "1234". Any edit hides the validation errors until the next check.
     */
    fun updatePaidEvidence(
        last4: String? = null,
        receiptUri: String? = null,
        receiptName: String? = null
    ) {
        _uiState.update {
            it.copy(
                sellForm = it.sellForm.copy(
                    transactionLast4 = last4?.filter { ch -> ch.isDigit() }?.take(4) ?: it.sellForm.transactionLast4,
                    receiptPhotoUri = receiptUri ?: it.sellForm.receiptPhotoUri,
                    receiptFileName = receiptName ?: it.sellForm.receiptFileName
                ),
                showSellValidationErrors = false
            )
        }
    }

    /**
     * Step 4 is reached from the paid path only after evidence validation passes.
     */
    fun proceedToFinalPreview(language: AppLanguage) {
        val validation = VehicleMarketplaceRules.validatePaidEvidenceStep(
            _uiState.value.sellForm,
            language
        )
        if (!validation.isValid) {
            _uiState.update { it.copy(sellValidation = validation, showSellValidationErrors = true) }
            return
        }
        _uiState.update {
            it.copy(
                sellStep = 4,
                sellValidation = VehicleFormValidationResult(),
                showSellValidationErrors = false
            )
        }
    }

    /**
     * Checks both steps again before sending, so a form that reaches step 4 directly, as
     * resumeIncompleteAttempt allows, is still validated. A failed check sends the user to the
     * step that owns the error. The isSubmittingListing check stops a new submit while one is
     * marked as running.
     */
    fun submitCurrentListing(language: AppLanguage) {
        val current = _uiState.value
        if (current.isSubmittingListing) return

        val infoResult = VehicleMarketplaceRules.validateVehicleInfoStep(current.sellForm, language)
        // Returns to step 1 and sets showSellValidationErrors so the field errors become visible.
        if (!infoResult.isValid) {
            _uiState.update {
                it.copy(
                    sellStep = 1,
                    sellValidation = infoResult,
                    showSellValidationErrors = true,
                )
            }
            return
        }

        // Evidence errors land on the transfer-instructions sub-stage of step 3.
        val evidenceResult = VehicleMarketplaceRules.validatePaidEvidenceStep(current.sellForm, language)
        if (!evidenceResult.isValid) {
            _uiState.update {
                it.copy(
                    sellStep = 3,
                    paidPlanSubStage = VehiclePaidPlanSubStage.TRANSFER_INSTRUCTIONS,
                    sellValidation = evidenceResult,
                    showSellValidationErrors = true,
                )
            }
            return
        }

        // Live submits need a signed-in owner, and the message follows the chosen language.
        if (!repository.isPreviewMode && activeOwnerUid.isBlank()) {
            _uiState.update {
                it.copy(
                    submitErrorMessage = if (language == AppLanguage.BURMESE) {
                        "ကြော်ငြာတင်ရန် အကောင့်ဝင်ရောက်ပါ။"
                    } else {
                        "Please sign in to submit your listing."
                    },
                )
            }
            return
        }

        viewModelScope.launch {
            // Passes the state captured before validation, so the form sent is the one that was
            // checked.
            submitListingAfterValidation(current, language)
        }
    }

    /**
     * Sends the already validated form. A FREE listing goes live at once for its free period; a
     * paid one waits in PENDING_APPROVAL with a pending payment request until Admin approves it.
     * On success the form and step start over and My Ads, notifications and payments reload.
     */
    private suspend fun submitListingAfterValidation(snapshot: VehicleMarketplaceUiState, language: AppLanguage) {
        // Flags the submit as running and clears earlier messages before the request.
        _uiState.update { it.copy(isSubmittingListing = true, submitErrorMessage = null, lastSubmitOutcomeMessage = null) }
        repository.submitListing(activeOwnerUid, activeSellerName, snapshot.sellForm).fold(
            onSuccess = { outcome ->
                val burmese = language == AppLanguage.BURMESE
                val message = if (outcome.listing.status == VehicleListingStatus.PENDING_APPROVAL) {
                    // A pending paid listing reports its plan price in MMK, and a live free
                    // listing reports the free duration.
                    val amount = VehicleMarketplaceRules.formatMmk(outcome.listing.planTier.priceMmk, language)
                    if (burmese) {
                        "${outcome.listing.planTier.badgeLabel} ကြော်ငြာ တင်သွင်းပြီး — ငွေလွှဲ $amount ကို Admin အတည်ပြုချက် စောင့်ဆိုင်းနေပါသည်"
                    } else {
                        "${outcome.listing.planTier.badgeLabel} listing submitted — payment of $amount awaits Admin approval"
                    }
                } else {
                    if (burmese) {
                        "ကြော်ငြာ တင်ပြီးပါပြီ — ${VehiclePlanTier.FREE.durationSummary(language)} အခမဲ့ ပြသပါမည်"
                    } else {
                        "Listing published — free for ${VehiclePlanTier.FREE.durationSummary(language)}"
                    }
                }
                _uiState.update {
                    // The form is replaced with the default form of a fresh state, and the step,
                    // sub-stage, validation, unit flag and limit message all start over.
                    it.copy(
                        isSubmittingListing = false,
                        lastSubmitOutcomeMessage = message,
                        sellForm = VehicleMarketplaceUiState().sellForm,
                        sellStep = 1,
                        paidPlanSubStage = VehiclePaidPlanSubStage.SELECT_PLAN,
                        sellValidation = VehicleFormValidationResult(),
                        showSellValidationErrors = false,
                        emptyWeightManualUnitOverride = false,
                        photoLimitMessage = null,
                    )
                }
                loadMyAds()
                loadNotifications()
                loadPaymentHistory()
            },
            onFailure = { error ->
                _uiState.update {
                    it.copy(
                        isSubmittingListing = false,
                        submitErrorMessage = error.localizedMessage
                            ?: if (language == AppLanguage.BURMESE) "ကြော်ငြာ တင်၍ မရပါ" else "Could not submit the listing",
                    )
                }
            },
        )
    }

    /**
     * Simulates an app interrupt with partial form data and saves it as an incomplete upload attempt.
     */
    fun simulateInterruptAndCreateIncompleteAttempt(language: AppLanguage) {
        // Saves the current form as an incomplete attempt, with a placeholder title when the title
        // is blank, then switches to My Ads to show it. A failed save changes nothing.
        viewModelScope.launch {
            val form = _uiState.value.sellForm
            val partialForm = if (form.title.isBlank()) {
                form.copy(title = "Draft Interrupted Truck")
            } else {
                form
            }
            repository.saveIncompleteAttempt(activeOwnerUid, partialForm).fold(
                onSuccess = { attempt ->
                    _uiState.update {
                        it.copy(
                            currentRoute = VehicleRouteScreen.MAIN_TABS,
                            activeTab = VehicleBottomTab.MY_ADS,
                            incompleteAttempt = attempt,
                            ownerActionFeedback = if (language == AppLanguage.BURMESE) {
                                "Upload Incomplete မှတ်တမ်းတင်ပြီး — ၃၀ မိနစ်အတွင်း Resume စမ်းနိုင်ပါပြီ"
                            } else {
                                "Saved as Upload Incomplete — ready to Resume or test >30m cleanup."
                            },
                        )
                    }
                    loadMyAds()
                    loadNotifications()
                },
                onFailure = {},
            )
        }
    }

    /**
     * Restores the saved form, or builds a minimal one from the attempt's fields when no snapshot
     * exists. It then opens the sell tab at step 4.
     */
    fun resumeIncompleteAttempt() {
        val attempt = _uiState.value.incompleteAttempt ?: return
        val resumeForm = attempt.formSnapshot ?: VehiclePostFormState(
            category = attempt.category,
            title = attempt.title,
            selectedPlan = attempt.planTier,
            activeSubmissionId = attempt.submissionId,
            activeAdId = attempt.adId,
            activePaymentRequestId = attempt.paymentRequestId,
        )
        _uiState.update {
            it.copy(
                currentRoute = VehicleRouteScreen.MAIN_TABS,
                activeTab = VehicleBottomTab.SELL_MY_CAR,
                sellStep = 4,
                sellForm = resumeForm,
                paidPlanSubStage = VehiclePaidPlanSubStage.SELECT_PLAN,
            )
        }
    }

    /** QA / demo: runs the incomplete-attempt cleanup as if 31 minutes had passed. */
    fun simulateThirtyMinuteCleanup(language: AppLanguage) {
        viewModelScope.launch {
            // 31 minutes ahead, just past the 30-minute window
            val afterRetentionMs = System.currentTimeMillis() + 1_860_000L
            // The My Ads reload receives the same shifted time as the cleanup, so both judge
            // expiry at that moment. The feedback message reports the count the cleanup returned.
            val removed = repository.runIncompleteCleanup(activeOwnerUid, afterRetentionMs)
            loadMyAds(afterRetentionMs)
            loadNotifications()
            _uiState.update {
                it.copy(
                    ownerActionFeedback = if (language == AppLanguage.BURMESE) {
                        "မိနစ် ၃၀ ကျော် ဖျက်သိမ်းစမ်းသပ်မှု: $removed ခု ရှင်းလင်းပြီး"
                    } else {
                        "Simulated >30m cleanup: purged $removed abandoned incomplete attempt(s)."
                    },
                )
            }
        }
    }

    fun selectMyAdsSubTab(tab: VehicleMyAdsSubTab) {
        _uiState.update { it.copy(myAdsTab = tab) }
    }

    /**
     * In live mode without an owner, the list and the attempt clear at once and no request is
     * made. The uid is captured before launching so the check after the load can compare it.
     */
    fun loadMyAds(nowMillis: Long = System.currentTimeMillis()) {
        if (!repository.isPreviewMode && activeOwnerUid.isBlank()) {
            _uiState.update {
                it.copy(
                    myAdsListings = emptyList(),
                    incompleteAttempt = null,
                    isMyAdsLoading = false,
                )
            }
            return
        }
        val requestOwnerUid = activeOwnerUid
        viewModelScope.launch {
            _uiState.update { it.copy(isMyAdsLoading = true) }
            val result = repository.loadMyAdsAndUploadAttempt(requestOwnerUid, nowMillis)
            // A load for an owner who has since signed out or switched accounts is dropped.
            if (activeOwnerUid != requestOwnerUid) return@launch
            // A failure only clears the loading flag and keeps the previous list.
            result.fold(
                onSuccess = { snapshot ->
                    _uiState.update {
                        it.copy(
                            myAdsListings = snapshot.myListings,
                            incompleteAttempt = snapshot.incompleteAttempt,
                            isMyAdsLoading = false,
                        )
                    }
                },
                onFailure = {
                    _uiState.update { it.copy(isMyAdsLoading = false) }
                },
            )
        }
    }

    /**
     * On success the screen returns to My Ads on its Sold tab with the listing's status set
     * locally, then everything reloads. A failed call changes nothing.
     */
    fun markSelectedOwnerAdSold(language: AppLanguage) {
        val listing = _uiState.value.selectedListing ?: return
        viewModelScope.launch {
            val result = repository.markAdAsSold(activeOwnerUid, listing.adId)
            if (result.isSuccess) {
                // Drop the My Ads snapshot so going back does not return to the stale list
                if (navHistory.lastOrNull()?.tab == VehicleBottomTab.MY_ADS) {
                    navHistory.removeAt(navHistory.lastIndex)
                }
                // The history is trimmed before this update so canPopHistory reflects the
                // shortened stack.
                _uiState.update {
                    it.copy(
                        activeTab = VehicleBottomTab.MY_ADS,
                        currentRoute = VehicleRouteScreen.MAIN_TABS,
                        selectedListing = listing.copy(status = VehicleListingStatus.SOLD),
                        myAdsTab = VehicleMyAdsSubTab.SOLD,
                        ownerActionFeedback = if (language == AppLanguage.BURMESE) {
                            "\u101b\u1031\u102c\u1004\u103a\u1038\u1015\u103c\u102e\u1038\u1021\u1016\u103c\u1005\u103a \u1015\u103c\u1031\u102c\u1004\u103a\u1038\u101c\u1032\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e"
                        } else {
                            "Marked listing as Sold"
                        },
                        canPopHistory = navHistory.isNotEmpty()
                    )
                }
                refreshAll()
            }
        }
    }

    /**
     * Runs the same flow as markSelectedOwnerAdSold but ends on the Hidden tab with HIDDEN status.
     */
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
                        currentRoute = VehicleRouteScreen.MAIN_TABS,
                        selectedListing = listing.copy(status = VehicleListingStatus.HIDDEN),
                        myAdsTab = VehicleMyAdsSubTab.HIDDEN,
                        ownerActionFeedback = if (language == AppLanguage.BURMESE) {
                            "\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1000\u102d\u102f \u101d\u103e\u1000\u103a\u1011\u102c\u1038\u101c\u102d\u102f\u1000\u103a\u1015\u102b\u1015\u103c\u102e"
                        } else {
                            "Listing moved to Hidden"
                        },
                        canPopHistory = navHistory.isNotEmpty()
                    )
                }
                refreshAll()
            }
        }
    }

    /**
     * Sends the request with the wallet's enum name. On success it shows feedback and reloads
     * notifications and payment history. A failure changes nothing.
     */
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
            val reqResult = repository.requestPlanUpgradeOrRenewal(
                ownerUid = activeOwnerUid,
                sellerName = activeSellerName,
                adId = ad.adId,
                targetTier = targetTier,
                blocksOrMonths = blocksOrMonths,
                walletName = wallet.name,
                last4Digits = last4,
                receiptUri = receiptUri
            )
            if (reqResult.isSuccess) {
                val statusStr = if (language == AppLanguage.BURMESE) {
                    "${targetTier.badgeLabel} \u1021\u1006\u1004\u1037\u103a\u1019\u103c\u103e\u1004\u1037\u103a\u1004\u103d\u1031\u101c\u103d\u103e\u1032 \u1010\u1004\u103a\u101e\u103d\u1004\u103a\u1038\u1015\u103c\u102e\u1038 (Admin \u1021\u1010\u100a\u103a\u1015\u103c\u102f\u1001\u103b\u1000\u103a\u1005\u1031\u102c\u1004\u1037\u103a\u1006\u102d\u102f\u1004\u103a\u1038\u1014\u1031\u101e\u100a\u103a)"
                } else {
                    "${targetTier.badgeLabel} upgrade/renewal submitted (awaits Admin approval)"
                }
                _uiState.update { it.copy(ownerActionFeedback = statusStr) }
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
        // left and canPopHistory is true.
        pushNavSnapshot(currentNavSnapshot())
        // selectedPlanGuideTier keeps its earlier value when no tier is given. The notifications
        // and payment history sub-screens reload their data on open.
        _uiState.update {
            it.copy(
                moreSubScreen = subScreen,
                selectedPlanGuideTier = planTier ?: it.selectedPlanGuideTier,
                canPopHistory = navHistory.isNotEmpty()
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
        if (!repository.isPreviewMode && activeOwnerUid.isBlank()) {
            _uiState.update { it.copy(notifications = emptyList()) }
            return
        }
        // Only a successful load replaces the list, so a failure keeps the old one.
        viewModelScope.launch {
            val uid = activeOwnerUid
            val result = repository.loadNotifications(uid)
            if (result.isSuccess) {
                _uiState.update { it.copy(notifications = result.getOrThrow()) }
            }
        }
    }

    fun onNotificationClicked(item: VehicleNotificationItem) {
        // Calls the repository first, then shows the item as a popup and marks the matching local
        // entry read by id.
        viewModelScope.launch {
            repository.markNotificationRead(activeOwnerUid, item.id)
            _uiState.update { state ->
                state.copy(
                    selectedNotificationPopup = item.copy(isRead = true),
                    notifications = state.notifications.map {
                        if (it.id == item.id) it.copy(isRead = true) else it
                    },
                )
            }
        }
    }

    fun dismissNotificationPopup() {
        _uiState.update { it.copy(selectedNotificationPopup = null) }
    }

    fun markAllNotificationsRead() {
        // After the repository call, every local notification is marked read without a reload.
        viewModelScope.launch {
            repository.markAllNotificationsRead(activeOwnerUid)
            _uiState.update { state ->
                state.copy(notifications = state.notifications.map { it.copy(isRead = true) })
            }
        }
    }

    fun loadPaymentHistory() {
        // Uses the same live-mode guard as loadNotifications, and only a successful load replaces
        // the list.
        if (!repository.isPreviewMode && activeOwnerUid.isBlank()) {
            _uiState.update { it.copy(paymentHistory = emptyList()) }
            return
        }
        viewModelScope.launch {
            repository.loadPaymentHistory(activeOwnerUid).onSuccess { payments ->
                _uiState.update { it.copy(paymentHistory = payments) }
            }
        }
    }

    /**
     * Value snapshot stored in the history stack, with data class equality letting pushNavSnapshot
     * detect duplicates. The defaults are the More menu, sell step 1 and plan selection.
     */
    private data class VehicleNavEntry(
        val route: VehicleRouteScreen,
        val tab: VehicleBottomTab,
        val moreSubScreen: VehicleMoreSubScreen = VehicleMoreSubScreen.MENU,
        val sellStep: Int = 1,
        val paidPlanSubStage: VehiclePaidPlanSubStage = VehiclePaidPlanSubStage.SELECT_PLAN,
        val selectedListing: VehicleListing? = null,
        val detailReturnTab: VehicleBottomTab = VehicleBottomTab.BUY_TRUCK,
        val selectedPlanGuideTier: VehiclePlanTier = VehiclePlanTier.TOP_SPOT,
    )

    companion object {
        /**
         * The app runs the marketplace on its preview storage (no live Vehicle Firestore/R2 yet):
         * VehicleMarketplaceViewModel(VehicleMarketplaceRepository(VehiclePreviewBackend(context))).
         */
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory returns this ViewModel for whatever class
            // is requested. The application context is passed, so the backend never holds an
            // Activity.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                VehicleMarketplaceViewModel(
                    VehicleMarketplaceRepository(VehiclePreviewBackend(context.applicationContext))
                ) as T
        }
    }
}
