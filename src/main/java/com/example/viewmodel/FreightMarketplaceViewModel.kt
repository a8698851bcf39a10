/*
 * Holds the whole freight marketplace UI state in one StateFlow and changes it in response to user
 * actions. It covers a back stack of FreightScreen values, a paged main list, a city-pair search,
 * ad detail, a post form with validation and publishing, the user's own ads with multi-select
 * deletion, and export preview. Every change is a copy made inside _uiState.update, and each
 * repository load, search, publish and delete runs in viewModelScope and writes its outcome back
 * into the same state. Late results are dropped by comparing a captured value with the live one:
 * the search generation, the selected ad id, or the active user id.
 */
package com.example.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.R
import com.example.data.FirestoreFreightMarketplaceBackend
import com.example.data.FreightMarketplaceRepository
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.model.City
import com.example.model.FreightBagWeightOption
import com.example.model.FreightCargoCategory
import com.example.model.FreightCitySnapshot
import com.example.model.FreightDetailAccessResult
import com.example.model.FreightExportOutcome
import com.example.model.FreightFormValidationResult
import com.example.model.FreightFullDetail
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPostDraft
import com.example.model.FreightPricingMode
import com.example.model.FreightTruckType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * The repository is the only data source; the factory in the companion object builds it over the
 * Firestore backend.
 */
class FreightMarketplaceViewModel(
    private val repository: FreightMarketplaceRepository
) : ViewModel() {

    /**
     * The single source of truth for every screen; all writes go through update so concurrent
     * coroutines copy from the latest value instead of overwriting each other.
     */
    private val _uiState = MutableStateFlow(FreightMarketplaceUiState())
    val uiState: StateFlow<FreightMarketplaceUiState> = _uiState.asStateFlow()

    /**
     * Remembered so syncAuthenticatedUser can ignore repeated calls with the same id, and so
     * loadMyAds can drop a response that arrives after the user changed.
     */
    private var activeUserId: String? = null

    /**
     * Incremented on each search so only the latest search writes its results.
     */
    private var searchGeneration = 0

    /**
     * Runs only when the id actually changes; passing the same id twice leaves the state and any
     * loaded data untouched.
     */
    fun syncAuthenticatedUser(userId: String?) {
        if (activeUserId == userId) return
        activeUserId = userId
        // Replaces the state wholesale, so the previous user's lists, draft, selection and back
        // stack are all discarded, not just the user-specific parts.
        _uiState.value = FreightMarketplaceUiState()
        // A null or blank id leaves the fresh empty state in place without a network call.
        if (!userId.isNullOrBlank()) {
            loadMainList(forceRefresh = true)
        }
    }

    /**
     * Triggers the first load once; because loadMainList also sets mainListInitialized on failure,
     * this does not retry after an error.
     */
    fun ensureMainListLoaded() {
        val state = _uiState.value
        if (!state.mainListInitialized && !state.isMainListLoading) {
            loadMainList(forceRefresh = false)
        }
    }

    /**
     * Returns true when the back press was consumed and false when the stack is already at its
     * root, so the caller can handle leaving the screen. While a publish or delete is running,
     * back is swallowed so the user cannot navigate away mid-operation.
     */
    fun popScreen(): Boolean {
        val current = _uiState.value
        if (current.isPublishing || current.isDeletingAds) return true
        // In My Ads, the first back press only leaves selection mode; a second one pops the
        // screen.
        if (current.currentScreen == FreightScreen.MY_ADS && current.isMyAdsSelectionMode) {
            exitMyAdsSelectionMode()
            return true
        }
        val stack = current.screenStack
        // A stack of one (or an empty stack) cannot be popped further.
        if (stack.size <= 1) return false
        // Popping also clears the transient errors, the selection and any pending export block
        // reason, so none of them reappear on the screen underneath.
        _uiState.update { state ->
            state.copy(
                screenStack = stack.dropLast(1),
                publishError = null,
                isMyAdsSelectionMode = false,
                myAdsSelectedIds = emptySet(),
                myAdsDeleteError = null,
                detailDeleteError = null,
                pendingExportBlockReason = null
            )
        }
        return true
    }

    /**
     * Does nothing when the target is already the current screen, so a double tap does not stack
     * two copies of the same screen.
     */
    private fun pushScreen(screen: FreightScreen) {
        _uiState.update { current ->
            if (current.currentScreen == screen) current
            else current.copy(
                screenStack = current.screenStack + screen
            )
        }
    }

    /**
     * Collapses the stack to just MAIN_LIST and clears transient errors and selection, the same
     * cleanup popScreen performs.
     */
    fun navigateToRootMainList(refresh: Boolean = true) {
        if (_uiState.value.isPublishing || _uiState.value.isDeletingAds) return
        _uiState.update { state ->
            state.copy(
                screenStack = listOf(FreightScreen.MAIN_LIST),
                publishError = null,
                isMyAdsSelectionMode = false,
                myAdsSelectedIds = emptySet(),
                myAdsDeleteError = null,
                detailDeleteError = null,
                pendingExportBlockReason = null
            )
        }
        // With refresh = false the list is still loaded when it has never been initialized, so the
        // root screen is never left empty.
        if (refresh || !_uiState.value.mainListInitialized) {
            loadMainList(forceRefresh = true)
        }
    }

    // --- Main list loading ---
    fun loadMainList(forceRefresh: Boolean = true) {
        // A forced refresh goes ahead even while a load is running, since the newest request
        // replaces the list; a non-forced call yields to the load in progress.
        if (_uiState.value.isMainListLoading && !forceRefresh) return
        viewModelScope.launch {
            _uiState.update { it.copy(isMainListLoading = true, mainListError = null) }
            // Both cursors are null, so this always fetches the first page and replaces
            // mainListAds instead of appending.
            val result = repository.loadMainListPage(null, null, FreightMarketplaceRules.MAIN_LIST_PAGE_SIZE)
            result.onSuccess { page ->
                _uiState.update {
                    // isMainListLoadingMore is cleared too, because a first-page reload supersedes
                    // any pagination state and cursor.
                    it.copy(
                        isMainListLoading = false,
                        isMainListLoadingMore = false,
                        mainListInitialized = true,
                        mainListAds = page.items,
                        mainListHasMore = page.hasMore,
                        mainListLastPostedAtMillis = page.lastPostedAtMillis,
                        mainListCursorToken = page.cursorToken,
                        mainListError = null
                    )
                }
            }.onFailure { e ->
                _uiState.update {
                    // Marking the list initialized even on failure stops ensureMainListLoaded from
                    // looping; the error message is shown, and only an explicit reload tries
                    // again.
                    it.copy(
                        isMainListLoading = false,
                        isMainListLoadingMore = false,
                        mainListError = e.localizedMessage ?: "Failed to load freight listings",
                        mainListInitialized = true
                    )
                }
            }
        }
    }

    /**
     * Only one page request at a time, and none while a full reload runs or once the backend
     * reports no more pages.
     */
    fun loadMoreMainList() {
        val current = _uiState.value
        if (current.isMainListLoading || current.isMainListLoadingMore || !current.mainListHasMore) return
        val cursor = current.mainListLastPostedAtMillis
        val token = current.mainListCursorToken
        // Without either cursor there is no position to continue from, so nothing is requested.
        if (cursor == null && token == null) return
        viewModelScope.launch {
            _uiState.update { it.copy(isMainListLoadingMore = true) }
            val result = repository.loadMainListPage(cursor, token, FreightMarketplaceRules.MAIN_LIST_PAGE_SIZE)
            result.onSuccess { page ->
                _uiState.update { state ->
                    val existing = state.mainListAds
                    // Pages can overlap, so ads already in the list are skipped by adId. For
                    // example, with existing ids a and b and an incoming page of b and c, only c
                    // is appended.
                    val existingIds = existing.map { it.adId }.toHashSet()
                    val newItems = page.items.filter { it.adId !in existingIds }
                    // A page without cursor values keeps the previous ones, so the next call does
                    // not fall back to the first page.
                    state.copy(
                        isMainListLoadingMore = false,
                        mainListAds = existing + newItems,
                        mainListHasMore = page.hasMore,
                        mainListLastPostedAtMillis = page.lastPostedAtMillis ?: state.mainListLastPostedAtMillis,
                        mainListCursorToken = page.cursorToken ?: state.mainListCursorToken
                    )
                }
            }.onFailure { e ->
                _uiState.update {
                    // On failure the loaded items and cursors are kept, so a later
                    // loadMoreMainList retries from the same position.
                    it.copy(
                        isMainListLoadingMore = false,
                        mainListError = e.localizedMessage ?: "Failed to load more listings"
                    )
                }
            }
        }
    }

    // --- Search city selection ---
    fun openSearchScreen() {
        // The stack is reset to MAIN_LIST then SEARCH regardless of where the user was, and the
        // selection and errors from other screens are cleared.
        if (_uiState.value.isPublishing || _uiState.value.isDeletingAds) return
        _uiState.update { state ->
            state.copy(
                screenStack = listOf(FreightScreen.MAIN_LIST, FreightScreen.SEARCH),
                searchInputError = null,
                searchError = null,
                publishError = null,
                isMyAdsSelectionMode = false,
                myAdsSelectedIds = emptySet(),
                myAdsDeleteError = null,
                detailDeleteError = null,
                pendingExportBlockReason = null
            )
        }
    }

    /**
     * Changing either city clears the input error at once, before the next search attempt.
     */
    fun selectSearchOrigin(city: City) { _uiState.update { it.copy(searchOriginCity = city, searchInputError = null) } }
    fun selectSearchDestination(city: City) { _uiState.update { it.copy(searchDestinationCity = city, searchInputError = null) } }

    /**
     * Validates the chosen cities, shows SEARCH_RESULTS with a loading flag, then fills in the
     * results when the repository answers.
     */
    fun executeSearch(language: AppLanguage) {
        val current = _uiState.value
        val origin = current.searchOriginCity
        val destination = current.searchDestinationCity
        // The message is picked by language: a Burmese string for AppLanguage.BURMESE, English
        // otherwise.
        if (origin == null || destination == null) {
            val msg = if (language == AppLanguage.BURMESE)
                "\u1005\u1010\u1004\u103a\u1019\u103c\u102d\u102f\u1037\u1014\u103e\u1004\u1037\u103a \u1006\u102d\u102f\u1000\u103a\u101b\u1031\u102c\u1000\u103a\u1019\u103c\u102d\u102f\u1037 \u1014\u103e\u1005\u103a\u1001\u102f\u101c\u102f\u1036\u1038 \u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u102b" else
                "Please select both start and end cities"
            _uiState.update { it.copy(searchInputError = msg) }
            return
        }
        // Cities are compared by id, not by object equality, so two City instances for the same
        // place are still rejected.
        if (origin.id == destination.id) {
            val msg = if (language == AppLanguage.BURMESE)
                "\u1005\u1010\u1004\u103a\u1019\u103c\u102d\u102f\u1037\u1014\u103e\u1004\u1037\u103a \u1006\u102d\u102f\u1000\u103a\u101b\u1031\u102c\u1000\u103a\u1019\u103c\u102d\u102f\u1037 \u1010\u1030\u100a\u102e\u104d\u1019\u101b\u1015\u102b" else
                "Start and end cities must be different"
            _uiState.update { it.copy(searchInputError = msg) }
            return
        }

        // The visible window starts at one page for every new search, even if the previous search
        // had been expanded.
        _uiState.update {
            it.copy(
                searchInputError = null,
                isSearching = true,
                searchError = null,
                visibleSearchLimit = FreightMarketplaceRules.SEARCH_RESULTS_PAGE_SIZE
            )
        }
        // Searching again from the results screen reuses it instead of pushing a second copy.
        if (current.currentScreen != FreightScreen.SEARCH_RESULTS) {
            pushScreen(FreightScreen.SEARCH_RESULTS)
        }

        // For example, if search 1 gets generation 1 and search 2 then gets generation 2, a late
        // reply to search 1 sees 1 != 2 and is ignored. isSearching stays true until the latest
        // search finishes.
        val generation = ++searchGeneration
        viewModelScope.launch {
            // origin and destination come from the snapshot read at the start, so later city
            // changes do not alter this request.
            val result = repository.searchPublicListings(origin, destination)
            if (generation != searchGeneration) return@launch
            result.onSuccess { page ->
                _uiState.update {
                    it.copy(
                        isSearching = false,
                        searchError = null,
                        searchMatchingCount = page.matchingCount,
                        searchAllResults = page.allMatchingAds,
                        visibleSearchLimit = FreightMarketplaceRules.SEARCH_RESULTS_PAGE_SIZE,
                        searchWindowStartMillis = page.windowStartMillis,
                        searchWindowEndMillis = page.windowEndMillis
                    )
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(
                        isSearching = false,
                        searchError = e.localizedMessage ?: "Search failed"
                    )
                }
            }
        }
    }

    /**
     * Grows the window by one page, capped at the result count. With a page size of 10 and 25
     * results, it goes 10, 20, 25. With 3 results and a limit of 10, it drops to 3.
     */
    fun loadMoreSearchResults() {
        _uiState.update {
            it.copy(visibleSearchLimit = min(it.visibleSearchLimit + FreightMarketplaceRules.SEARCH_RESULTS_PAGE_SIZE, it.searchAllResults.size))
        }
    }

    /**
     * Reveals everything at once by setting the limit to the full result count.
     */
    fun showAllSearchResults() {
        _uiState.update { it.copy(visibleSearchLimit = it.searchAllResults.size) }
    }

    // --- Detail screen ---
    fun openAdDetail(
        adId: String,
        originTab: FreightBottomTab = when (_uiState.value.currentScreen) {
            // The default tab is taken from the screen open at call time, so the detail screen
            // knows which bottom tab it was reached from.
            FreightScreen.SEARCH, FreightScreen.SEARCH_RESULTS -> FreightBottomTab.SEARCH
            FreightScreen.MY_ADS -> FreightBottomTab.MY_ADS
            else -> FreightBottomTab.HOME
        }
    ) {
        // Ignored while publishing or deleting, matching the other navigation entry points.
        if (_uiState.value.isPublishing || _uiState.value.isDeletingAds) return
        // The old access result is cleared, so the previous ad's detail is never shown while this
        // one loads.
        _uiState.update {
            it.copy(
                selectedAdId = adId,
                isDetailLoading = true,
                detailAccessResult = null,
                detailOriginTab = originTab,
                detailDeleteError = null,
                pendingExportBlockReason = null
            )
        }
        // The screen is pushed before the fetch starts, so the loading state is visible
        // immediately.
        pushScreen(FreightScreen.FULL_DETAIL)
        fetchDetailInternal(adId)
    }

    /**
     * Shows an owned ad from data already in hand, without a network fetch, when the signed-in uid
     * matches the ad's owner.
     */
    fun openOwnAdDetail(detail: FreightFullDetail, originTab: FreightBottomTab = FreightBottomTab.MY_ADS) {
        if (_uiState.value.isPublishing || _uiState.value.isDeletingAds) return
        // The uid is read from the repository at call time, not from activeUserId.
        val currentUid = repository.currentAuthenticatedUid()
        if (!currentUid.isNullOrBlank() && detail.ownerId == currentUid) {
            _uiState.update {
                it.copy(
                    selectedAdId = detail.adId,
                    isDetailLoading = false,
                    detailAccessResult = FreightDetailAccessResult.Authorized(detail, true),
                    detailOriginTab = originTab,
                    detailDeleteError = null,
                    pendingExportBlockReason = null
                )
            }
            pushScreen(FreightScreen.FULL_DETAIL)
            return
        }
        // A missing uid or a different owner falls back to the normal fetched detail path.
        openAdDetail(detail.adId, originTab)
    }

    /**
     * The current access result stays in state while the new one loads, so the screen keeps its
     * content during a refresh.
     */
    fun refreshCurrentDetail() {
        val adId = _uiState.value.selectedAdId ?: return
        _uiState.update { it.copy(isDetailLoading = true, detailDeleteError = null) }
        fetchDetailInternal(adId)
    }

    /**
     * Shared by openAdDetail and refreshCurrentDetail; the result is written as a whole
     * FreightDetailAccessResult, whether authorized or not.
     */
    private fun fetchDetailInternal(adId: String) {
        viewModelScope.launch {
            val result = repository.fetchFullDetail(adId)
            _uiState.update { current ->
                if (current.selectedAdId == adId) {
                    // Only written if the same ad is still selected; a slow reply for an ad the
                    // user already left is discarded.
                    current.copy(isDetailLoading = false, detailAccessResult = result)
                } else current
            }
        }
    }

    // --- Post form ---
    fun openPostForm(resetDraft: Boolean = false) {
        // Opens the form with the stack reset to MAIN_LIST then POST_FORM; the draft is kept
        // unless resetDraft asks for a new one.
        if (_uiState.value.isPublishing || _uiState.value.isDeletingAds) return
        _uiState.update { state ->
            val draft = when {
                // A reset gives a blank draft with a new submission id. A kept draft with a blank
                // id is given one while its fields stay, and otherwise the draft keeps its
                // existing id.
                resetDraft -> FreightPostDraft(submissionId = FreightMarketplaceRules.newSubmissionId())
                state.draft.submissionId.isBlank() -> state.draft.copy(
                    submissionId = FreightMarketplaceRules.newSubmissionId()
                )
                else -> state.draft
            }
            // Validation state is reset only along with the draft, so reopening an unfinished form
            // still shows its earlier errors.
            state.copy(
                screenStack = listOf(FreightScreen.MAIN_LIST, FreightScreen.POST_FORM),
                draft = draft,
                validationResult = if (resetDraft) FreightFormValidationResult() else state.validationResult,
                showValidationErrors = if (resetDraft) false else state.showValidationErrors,
                publishError = null,
                publishedAd = if (state.currentScreen != FreightScreen.PUBLISH_SUCCESS) state.publishedAd else null,
                isMyAdsSelectionMode = false,
                myAdsSelectedIds = emptySet(),
                myAdsDeleteError = null,
                detailDeleteError = null,
                pendingExportBlockReason = null
            )
        }
    }

    /**
     * Used from the success screen: a fresh draft with a new submission id, cleared validation,
     * and no published ad, with the stack reset to MAIN_LIST then POST_FORM.
     */
    fun startPostAnotherAd() {
        _uiState.update {
            it.copy(
                screenStack = listOf(FreightScreen.MAIN_LIST, FreightScreen.POST_FORM),
                draft = FreightPostDraft(
                    submissionId = FreightMarketplaceRules.newSubmissionId()
                ),
                validationResult = FreightFormValidationResult(),
                showValidationErrors = false,
                publishError = null,
                publishedAd = null
            )
        }
    }

    /**
     * Every draft edit goes through here. Errors are recomputed only after a failed submit has
     * turned showValidationErrors on, so messages do not appear while the form is first being
     * filled in, and then track each edit.
     */
    private fun updateDraftAndRevalidate(
        language: AppLanguage,
        transform: (FreightPostDraft) -> FreightPostDraft
    ) {
        _uiState.update { state ->
            val next = transform(state.draft)
            // Any edit clears the last publish error, since it may no longer apply.
            state.copy(
                draft = next,
                validationResult = if (state.showValidationErrors) {
                    FreightMarketplaceRules.validateFreightPostDraft(next, language)
                } else state.validationResult,
                publishError = null
            )
        }
    }

    fun updateDraftOriginCity(city: City, language: AppLanguage) =
        updateDraftAndRevalidate(language) { it.copy(originCity = city) }

    fun updateDraftDestinationCity(city: City, language: AppLanguage) =
        updateDraftAndRevalidate(language) { it.copy(destinationCity = city) }

    fun updateDraftLoadingDate(dateStr: String, language: AppLanguage) =
        updateDraftAndRevalidate(language) { it.copy(loadingDate = dateStr) }

    fun updateDraftCargoCategory(category: FreightCargoCategory, language: AppLanguage) =
        updateDraftAndRevalidate(language) { it.copy(cargoCategory = category) }

    fun updateDraftTruckType(truckType: FreightTruckType, language: AppLanguage) =
        updateDraftAndRevalidate(language) { it.copy(truckType = truckType) }

    /**
     * Moving away from PER_BAG clears the bag weight, so a stale option is not kept or validated
     * with another pricing mode.
     */
    fun updateDraftPricingMode(mode: FreightPricingMode, language: AppLanguage) =
        updateDraftAndRevalidate(language) {
            it.copy(
                pricingMode = mode,
                bagWeightOption = if (mode == FreightPricingMode.PER_BAG) it.bagWeightOption else null
            )
        }

    fun updateDraftBagWeight(option: FreightBagWeightOption, language: AppLanguage) =
        updateDraftAndRevalidate(language) { it.copy(bagWeightOption = option) }

    /**
     * The raw text is filtered by the rules object before it is stored, so the draft only ever
     * holds filtered price text.
     */
    fun updateDraftFreightPrice(input: String, language: AppLanguage) {
        val filtered = FreightMarketplaceRules.filterFreightPriceInput(input)
        updateDraftAndRevalidate(language) { it.copy(freightPriceInput = filtered) }
    }

    /**
     * The text is normalized first and then filtered, because isDigit accepts any Unicode decimal
     * digit. Only digits, '+', space and '-' are kept, and the result is cut to 16 characters.
     */
    fun updateDraftContactPhone(input: String, language: AppLanguage) {
        val digits = FreightMarketplaceRules.normalizeAsciiDigits(input).filter {
            it.isDigit() || it == '+' || it == ' ' || it == '-'
        }.take(16)
        updateDraftAndRevalidate(language) { it.copy(contactPhoneInput = digits) }
    }

    /**
     * Filtered the same way as the price, through the rules object's cargo weight filter.
     */
    fun updateDraftCargoWeight(input: String, language: AppLanguage) {
        val filtered = FreightMarketplaceRules.filterCargoWeightInput(input)
        updateDraftAndRevalidate(language) { it.copy(cargoWeightInput = filtered) }
    }

    /**
     * Re-runs validation in the new language so visible messages switch language; with errors
     * hidden nothing changes.
     */
    fun refreshValidationForLanguage(language: AppLanguage) {
        _uiState.update { state ->
            if (state.showValidationErrors) {
                state.copy(validationResult = FreightMarketplaceRules.validateFreightPostDraft(state.draft, language))
            } else state
        }
    }

    /**
     * Returns true and pushes REVIEW_CONFIRM only when the draft is valid. Otherwise it turns
     * errors on and returns false, so the form stays open.
     */
    fun proceedToReview(language: AppLanguage): Boolean {
        val current = _uiState.value
        val validation = FreightMarketplaceRules.validateFreightPostDraft(current.draft, language)
        if (!validation.isValid) {
            _uiState.update {
                // The trigger is a counter, so every failed attempt produces a new state.
                // StateFlow does not emit a value equal to the current one, so an unchanged
                // validation result alone would not make the form scroll again.
                it.copy(
                    validationResult = validation,
                    showValidationErrors = true,
                    validationScrollTrigger = it.validationScrollTrigger + 1
                )
            }
            return false
        }
        // Errors are hidden again on success so the review screen starts clean.
        _uiState.update {
            it.copy(
                validationResult = FreightFormValidationResult(),
                showValidationErrors = false,
                publishError = null
            )
        }
        pushScreen(FreightScreen.REVIEW_CONFIRM)
        return true
    }

    /**
     * Validates again before sending, since the draft may have changed after review, then
     * publishes the draft snapshot taken at call time.
     */
    fun publishCurrentDraft(language: AppLanguage) {
        val current = _uiState.value
        // A second tap while a publish is running does nothing.
        if (current.isPublishing) return
        val validation = FreightMarketplaceRules.validateFreightPostDraft(current.draft, language)
        if (!validation.isValid) {
            _uiState.update { state ->
                val screens = state.screenStack.let { stack ->
                    val idx = stack.indexOfLast { it != FreightScreen.REVIEW_CONFIRM }
                    // Strips REVIEW_CONFIRM entries from the top so the user lands back on the
                    // form with its errors. For example, MAIN_LIST, POST_FORM, REVIEW_CONFIRM
                    // becomes MAIN_LIST, POST_FORM; a stack made only of REVIEW_CONFIRM becomes
                    // empty.
                    if (idx >= 0) stack.take(idx + 1) else emptyList()
                }
                state.copy(
                    screenStack = screens,
                    validationResult = validation,
                    showValidationErrors = true,
                    validationScrollTrigger = state.validationScrollTrigger + 1
                )
            }
            return
        }

        _uiState.update { it.copy(isPublishing = true, publishError = null) }
        viewModelScope.launch {
            // current.draft, including its submission id, is the snapshot from the start of this
            // call.
            val result = repository.publishFreightAd(current.draft, language)
            result.onSuccess { detail ->
                _uiState.update { state ->
                    val filtered = state.screenStack.filter {
                        // The form and review screens are removed wherever they are, so back from
                        // the success screen does not return to the sent form. For example,
                        // MAIN_LIST, POST_FORM, REVIEW_CONFIRM becomes MAIN_LIST, PUBLISH_SUCCESS.
                        it != FreightScreen.POST_FORM && it != FreightScreen.REVIEW_CONFIRM
                    }.ifEmpty { listOf(FreightScreen.MAIN_LIST) }
                    state.copy(
                        isPublishing = false,
                        publishedAd = detail,
                        draft = FreightPostDraft(submissionId = FreightMarketplaceRules.newSubmissionId()),
                        validationResult = FreightFormValidationResult(),
                        showValidationErrors = false,
                        screenStack = filtered + FreightScreen.PUBLISH_SUCCESS,
                        publishError = null
                    )
                }
                // Reloads the first page so the new ad can appear in the main list.
                loadMainList(forceRefresh = true)
            }.onFailure { e ->
                _uiState.update {
                    // On failure the draft and screens are left as they were, so the user can
                    // retry the same submission.
                    it.copy(
                        isPublishing = false,
                        publishError = e.localizedMessage ?: "Failed to publish freight listing"
                    )
                }
            }
        }
    }

    /**
     * Resets the stack to MAIN_LIST then MY_ADS, clears selection and errors, and always reloads
     * the user's ads.
     */
    fun openMyAds() {
        if (_uiState.value.isPublishing || _uiState.value.isDeletingAds) return
        _uiState.update {
            it.copy(
                screenStack = listOf(FreightScreen.MAIN_LIST, FreightScreen.MY_ADS),
                publishError = null,
                myAdsError = null,
                isMyAdsSelectionMode = false,
                myAdsSelectedIds = emptySet(),
                myAdsDeleteError = null,
                detailDeleteError = null,
                pendingExportBlockReason = null
            )
        }
        loadMyAds()
    }

    fun loadMyAds() {
        // Captured before the request so the result can be checked against the user who asked for
        // it.
        val requestUserId = activeUserId
        viewModelScope.launch {
            _uiState.update { it.copy(isMyAdsLoading = true, myAdsError = null) }
            val result = repository.loadMyFreightAds()
            // If the signed-in user changed meanwhile, the whole result is dropped, including the
            // loading flag reset, since syncAuthenticatedUser has already replaced the state.
            if (activeUserId != requestUserId) return@launch
            result.onSuccess { ads ->
                val validIds = ads.map { it.adId }.toSet()
                _uiState.update { state ->
                    val keep = state.myAdsSelectedIds.intersect(validIds)
                    state.copy(
                        isMyAdsLoading = false,
                        myAds = ads,
                        myAdsError = null,
                        myAdsSelectedIds = keep,
                        isMyAdsSelectionMode = state.isMyAdsSelectionMode && keep.isNotEmpty()
                    )
                }
            }.onFailure { e ->
                _uiState.update {
                    // The previous list stays visible next to the error.
                    it.copy(isMyAdsLoading = false, myAdsError = e.localizedMessage ?: "Failed to load your freight ads")
                }
            }
        }
    }

    // --- Selection and delete lifecycle ---
    fun enterMyAdsSelectionMode(initialAdId: String) {
        // Long-pressing an ad starts selection with just that ad; ids not in the loaded list are
        // ignored.
        if (_uiState.value.isPublishing || _uiState.value.isDeletingAds) return
        if (_uiState.value.myAds.none { it.adId == initialAdId }) return
        _uiState.update {
            it.copy(
                isMyAdsSelectionMode = true,
                myAdsSelectedIds = setOf(initialAdId),
                myAdsDeleteError = null
            )
        }
    }

    /**
     * Adds the id if absent and removes it if present; ids not in the loaded list and calls made
     * outside selection mode or during a delete are ignored.
     */
    fun toggleMyAdSelection(adId: String) {
        val current = _uiState.value
        if (!current.isMyAdsSelectionMode || current.isDeletingAds) return
        if (current.myAds.none { it.adId == adId }) return
        _uiState.update { state ->
            val set = state.myAdsSelectedIds.toMutableSet()
            // add returns false when the id is already present, which is what turns this into a
            // toggle.
            if (!set.add(adId)) set.remove(adId)
            // Removing the last selected ad also leaves selection mode, unlike deselect-all below.
            if (set.isEmpty()) state.copy(myAdsSelectedIds = emptySet(), isMyAdsSelectionMode = false, myAdsDeleteError = null)
            else state.copy(myAdsSelectedIds = set, myAdsDeleteError = null)
        }
    }

    /**
     * Selects every loaded ad, or clears the selection when all are already selected. The id set
     * is taken from the snapshot before update.
     */
    fun toggleSelectAllMyAds() {
        val current = _uiState.value
        if (current.isPublishing || current.isDeletingAds || current.myAds.isEmpty()) return
        val allIds = current.myAds.map { it.adId }.toSet()
        _uiState.update { state ->
            val allSelected = allIds.isNotEmpty() && allIds.all { it in state.myAdsSelectedIds }
            // Deselecting everything keeps selection mode on
            if (allSelected) state.copy(myAdsSelectedIds = emptySet(), isMyAdsSelectionMode = true, myAdsDeleteError = null)
            else state.copy(myAdsSelectedIds = allIds, isMyAdsSelectionMode = true, myAdsDeleteError = null)
        }
    }

    fun exitMyAdsSelectionMode() {
        // The selection cannot be cleared while a delete is running, because the delete result
        // still reconciles against it.
        if (_uiState.value.isDeletingAds) return
        _uiState.update {
            it.copy(
                isMyAdsSelectionMode = false,
                myAdsSelectedIds = emptySet(),
                myAdsDeleteError = null
            )
        }
    }

    /**
     * Called to dismiss delete errors on both the list and detail screens at once.
     */
    fun clearDeleteErrors() {
        _uiState.update {
            it.copy(
                myAdsDeleteError = null,
                detailDeleteError = null
            )
        }
    }

    /**
     * Deletes the selected ads that are still in the loaded list and then applies the result to
     * every list held in state.
     */
    fun deleteSelectedMyAds(language: AppLanguage) {
        val current = _uiState.value
        if (current.isDeletingAds || current.isPublishing) return
        val validIds = current.myAds.map { it.adId }.toSet()
        // Ids selected earlier but no longer loaded are not sent for deletion.
        val selected = current.myAdsSelectedIds.intersect(validIds)
        if (selected.isEmpty()) return

        _uiState.update { it.copy(isDeletingAds = true, myAdsDeleteError = null) }
        viewModelScope.launch {
            val result = repository.deleteOwnedAds(selected, language)
            _uiState.update { state ->
                val removedIds = result.deletedAdIds
                val updatedMyAds = state.myAds.filterNot { it.adId in removedIds }
                val updatedMainAds = state.mainListAds.filterNot { it.adId in removedIds }
                // Search results shrink too, and the matching count becomes the remaining result
                // count.
                val updatedSearchAds = state.searchAllResults.filterNot { it.adId in removedIds }

                // After a partial failure, what stays selected is exactly the ads that were not
                // deleted. For example, selecting a, b and c, where a and b are deleted and c
                // fails, leaves c selected with selection mode on and an error shown.
                val keptSelection = (state.myAdsSelectedIds - removedIds)
                    .intersect(updatedMyAds.map { it.adId }.toSet())
                val detailRemoved = state.selectedAdId in removedIds
                val publishedRemoved = state.publishedAd?.adId in removedIds

                state.copy(
                    isDeletingAds = false,
                    myAds = updatedMyAds,
                    mainListAds = updatedMainAds,
                    searchAllResults = updatedSearchAds,
                    searchMatchingCount = updatedSearchAds.size,
                    visibleSearchLimit = min(state.visibleSearchLimit, updatedSearchAds.size.coerceAtLeast(FreightMarketplaceRules.SEARCH_RESULTS_PAGE_SIZE)),
                    myAdsSelectedIds = if (result.failedAdIds.isEmpty()) emptySet() else keptSelection,
                    isMyAdsSelectionMode = if (result.failedAdIds.isEmpty()) false else keptSelection.isNotEmpty(),
                    myAdsDeleteError = if (result.failedAdIds.isEmpty()) null
                        else result.errorMessage ?: FreightStrings.deleteAdsFailedMsg(language),
                    selectedAdId = if (detailRemoved) null else state.selectedAdId,
                    detailAccessResult = if (detailRemoved) null else state.detailAccessResult,
                    publishedAd = if (publishedRemoved) null else state.publishedAd
                )
            }
        }
    }

    /**
     * Deletes one ad from its detail screen; the id is trimmed, and an empty id does nothing.
     */
    fun deleteSingleOwnedAd(adId: String, language: AppLanguage) {
        val current = _uiState.value
        if (current.isDeletingAds || current.isPublishing) return
        val targetAdId = adId.trim()
        if (targetAdId.isEmpty()) return

        _uiState.update {
            it.copy(
                isDeletingAds = true,
                detailDeleteError = null
            )
        }
        viewModelScope.launch {
            // Uses the same bulk delete call with a one-item list, then applies the same pruning
            // as the bulk path.
            val result = repository.deleteOwnedAds(listOf(targetAdId), language)
            _uiState.update { state ->
                val wasDeleted = result.deletedAdIds.contains(targetAdId)
                val updatedMyAds = state.myAds.filterNot { it.adId in result.deletedAdIds }
                val updatedMainAds = state.mainListAds.filterNot { it.adId in result.deletedAdIds }
                val updatedSearchAds = state.searchAllResults.filterNot { it.adId in result.deletedAdIds }
                // The detail is cleared only when this exact ad was deleted and is the one
                // selected.
                val detailRemoved = wasDeleted && state.selectedAdId == targetAdId
                val publishedRemoved = state.publishedAd?.adId in result.deletedAdIds
                // Leaves the detail screen after a successful delete, but only if it is on top and
                // the stack has somewhere to go back to.
                val keptScreenStack = if (wasDeleted && state.currentScreen == FreightScreen.FULL_DETAIL && state.screenStack.size > 1) {
                    state.screenStack.dropLast(1)
                } else state.screenStack

                state.copy(
                    isDeletingAds = false,
                    myAds = updatedMyAds,
                    mainListAds = updatedMainAds,
                    searchAllResults = updatedSearchAds,
                    searchMatchingCount = updatedSearchAds.size,
                    visibleSearchLimit = min(state.visibleSearchLimit, updatedSearchAds.size.coerceAtLeast(FreightMarketplaceRules.SEARCH_RESULTS_PAGE_SIZE)),
                    myAdsSelectedIds = emptySet(),
                    isMyAdsSelectionMode = false,
                    detailDeleteError = if (wasDeleted) null
                        else result.errorMessage ?: FreightStrings.deleteAdsFailedMsg(language),
                    selectedAdId = if (detailRemoved) null else state.selectedAdId,
                    detailAccessResult = if (detailRemoved) null else state.detailAccessResult,
                    publishedAd = if (publishedRemoved) null else state.publishedAd,
                    screenStack = keptScreenStack
                )
            }
        }
    }

    // --- Export ---
    fun openExportPreview(detail: FreightFullDetail): Boolean {
        if (_uiState.value.isPublishing) return false
        val outcome = FreightMarketplaceRules.buildFreightExportOutcome(detail)
        return when (outcome) {
            is FreightExportOutcome.Allowed -> {
                _uiState.update {
                    it.copy(
                        pendingExportPayload = outcome.payload,
                        pendingExportBlockReason = null,
                        exportOriginTab = it.detailOriginTab
                    )
                }
                pushScreen(FreightScreen.EXPORT_PREVIEW)
                true
            }
            is FreightExportOutcome.Blocked -> {
                _uiState.update {
                    it.copy(
                        pendingExportBlockReason = outcome.reason,
                        pendingExportPayload = null
                    )
                }
                false
            }
        }
    }

    /**
     * Delegates to the rules object; an optional snapshot is passed through, and the rules object
     * receives it before the language.
     */
    fun resolveCityName(cityId: String, language: AppLanguage, snapshot: FreightCitySnapshot? = null): String {
        return FreightMarketplaceRules.resolveCityDisplayName(cityId, snapshot, language)
    }

    companion object {
        /**
         * Builds the view model over the Firestore backend, in the database named by
         * R.string.firestore_database_id (the default database when it is blank or missing).
         */
        fun factory(context: Context): ViewModelProvider.Factory {
            // Looked up once when factory is called, so the initializer lambda captures only this
            // string and not the Context.
            val databaseId = try {
                context.getString(R.string.firestore_database_id)
            } catch (_: Exception) {
                null
            }
            return viewModelFactory {
                // Runs when the ViewModelProvider first creates the view model, so each owner gets
                // its own repository and backend.
                initializer {
                    FreightMarketplaceViewModel(
                        FreightMarketplaceRepository(FirestoreFreightMarketplaceBackend(databaseId))
                    )
                }
            }
        }
    }
}
