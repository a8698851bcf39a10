/*
 * Gathers the marketplace screen's state into one data class: tab and route navigation, home
 * carousels, the paginated buy-truck list, filter drafts and results, the sell flow, my-ads,
 * notifications and payment history. The constructor parameters are the stored fields. The three
 * getters in the body are derived from those fields and are recomputed on every read, so they
 * always match whatever a copy() produced. Because they are declared in the body rather than the
 * constructor, they take no part in equals, hashCode, copy or componentN. That means two states
 * with the same stored fields compare equal whatever the getters would return.
 */
package com.example.viewmodel

import com.example.data.AuthAndLicensingRepository
import com.example.model.VehicleCategory
import com.example.model.VehicleFormValidationResult
import com.example.model.VehicleListing
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehicleNotificationItem
import com.example.model.VehiclePaidTierCounts
import com.example.model.VehiclePaymentRequestRecord
import com.example.model.VehiclePlanTier
import com.example.model.VehiclePostFormState
import com.example.model.VehicleSearchFilter
import com.example.model.VehicleSearchResults
import com.example.model.VehicleUploadAttempt

/**
 * Screen state held as one immutable value, so changes go through copy(). The defaults are the
 * first-launch state: preview mode, home tab, sell step 1 and carousel index 0 for each paid tier.
 * The sell form's wallet is the first default wallet, or null when that list is empty.
 */
data class VehicleMarketplaceUiState(
    val isPreviewMode: Boolean = true,
    val activeTab: VehicleBottomTab = VehicleBottomTab.HOME,
    val currentRoute: VehicleRouteScreen = VehicleRouteScreen.MAIN_TABS,
    /** Bottom tab to restore when the detail screen is dismissed. */
    val detailReturnTab: VehicleBottomTab = VehicleBottomTab.BUY_TRUCK,
    val moreSubScreen: VehicleMoreSubScreen = VehicleMoreSubScreen.MENU,
    val selectedPlanGuideTier: VehiclePlanTier = VehiclePlanTier.TOP_SPOT,
    val homePremiumRows: Map<VehiclePlanTier, List<VehicleListing>> = emptyMap(),
    val carouselIndices: Map<VehiclePlanTier, Int> = mapOf(
        VehiclePlanTier.TOP_SPOT to 0,
        VehiclePlanTier.FEATURED to 0,
        VehiclePlanTier.BUMP to 0,
    ),
    val isHomeLoading: Boolean = false,
    val buyTruckItems: List<VehicleListing> = emptyList(),
    val buyTruckOffset: Int = 0,
    val buyTruckHasMore: Boolean = false,
    val isBuyTruckLoading: Boolean = false,
    val isBuyTruckLoadingMore: Boolean = false,
    val buyTruckPaginationError: String? = null,
    val pinnedLeadAdId: String? = null,
    val simulateNextPageError: Boolean = false,
    val activeFilter: VehicleSearchFilter = VehicleSearchFilter(),
    val draftFilter: VehicleSearchFilter = VehicleSearchFilter(),
    val filterValidationError: String? = null,
    val isFilterSearchActive: Boolean = false,
    val searchResults: VehicleSearchResults = VehicleSearchResults(),
    val selectedListing: VehicleListing? = null,
    val galleryInitialIndex: Int = 0,
    val detailScrollOffsets: Map<String, Int> = emptyMap(),
    val sellStep: Int = 1,
    val sellForm: VehiclePostFormState = VehiclePostFormState(selectedWallet = AuthAndLicensingRepository.DEFAULT_WALLETS.firstOrNull()),
    /** Whether the empty-weight unit was picked manually. */
    val emptyWeightManualUnitOverride: Boolean = false,
    val sellValidation: VehicleFormValidationResult = VehicleFormValidationResult(),
    val showSellValidationErrors: Boolean = false,
    val sellScrollTrigger: Int = 0,
    val pendingCategorySwitch: VehicleCategory? = null,
    val photoLimitMessage: String? = null,
    val paidPlanSubStage: VehiclePaidPlanSubStage = VehiclePaidPlanSubStage.SELECT_PLAN,
    val isSubmittingListing: Boolean = false,
    val submitErrorMessage: String? = null,
    val lastSubmitOutcomeMessage: String? = null,
    val myAdsTab: VehicleMyAdsSubTab = VehicleMyAdsSubTab.ACTIVE,
    val myAdsListings: List<VehicleListing> = emptyList(),
    val incompleteAttempt: VehicleUploadAttempt? = null,
    val isMyAdsLoading: Boolean = false,
    val ownerActionFeedback: String? = null,
    val notifications: List<VehicleNotificationItem> = emptyList(),
    val selectedNotificationPopup: VehicleNotificationItem? = null,
    val paymentHistory: List<VehiclePaymentRequestRecord> = emptyList(),
    val canPopHistory: Boolean = false,
) {
    // Counts the entries in notifications whose isRead is false. For example, three notifications
    // with one already read gives 2, and an empty list gives 0. Nothing is cached, so each access
    // walks the whole list.
    val unreadNotificationCount: Int get() = notifications.count { !it.isRead }
    // True exactly when incompleteAttempt holds a value, so setting that field to null through
    // copy() clears the warning.
    val hasIncompleteUploadWarning: Boolean get() = incompleteAttempt != null
    // Passes the current myAdsListings to VehicleMarketplaceRules.countActivePaidAdsByTier each
    // time the property is read. The result is never stored in the state and is not part of
    // equality.
    val paidTierCounts: VehiclePaidTierCounts get() = VehicleMarketplaceRules.countActivePaidAdsByTier(myAdsListings)
}
