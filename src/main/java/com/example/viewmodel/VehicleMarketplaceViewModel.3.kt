package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.VehicleMarketplaceRepository
import com.example.model.MyanmarStateRegion
import com.example.model.VehicleCategory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VehicleMarketplaceViewModel(
    private val repository: VehicleMarketplaceRepository = VehicleMarketplaceRepository(),
    smartPaginationSettings: SmartPaginationSettings = SmartPaginationSettings()
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        VehicleMarketplaceUiState(smartPaginationSettings = smartPaginationSettings)
    )
    val uiState: StateFlow<VehicleMarketplaceUiState> = _uiState.asStateFlow()

    fun loadHomeRows() {
        viewModelScope.launch {
            _uiState.update { it.copy(isHomeLoading = true) }
            val result = repository.loadHomePremiumRows()
            result.onSuccess { rows ->
                _uiState.update { it.copy(isHomeLoading = false, loadHomeRows = rows) }
            }
            // On failure the previously loaded rows stay in place and no error is recorded.
            result.onFailure {
                _uiState.update { it.copy(isHomeLoading = false) }
            }
        }
    }

    /**
     * The default is evaluated at each call, so a plain reload keeps whatever lead ad is currently
     * pinned.
     */
    fun loadBuyTruckInitial(pinnedLeadAdId: String? = _uiState.value.pinnedLeadAdId) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBuyTruckLoading = true, buyTruckError = null) }
            // Always restarts from offset 0 and replaces the whole list, discarding any pages
            // loaded so far.
            val result = repository.loadBuyTruckPage(offset = 0, requestedLimit = 10, pinnedLeadAdId = pinnedLeadAdId)
            result.onSuccess { page ->
                _uiState.update {
                    it.copy(
                        isBuyTruckLoading = false,
                        buyTruckError = null,
                        buyTruckItems = page.items,
                        buyTruckOffset = page.nextOffset,
                        buyTruckHasMore = page.hasMore
                    )
                }
            }
            result.onFailure { err ->
                _uiState.update { it.copy(isBuyTruckLoading = false, buyTruckError = err.localizedMessage) }
            }
        }
    }

    fun loadMoreBuyTruck() {
        val state = _uiState.value
        // The offset and flags come from this snapshot, taken before the coroutine starts. Paging
        // is skipped while a filter search is active, so those results are not mixed with the
        // plain truck list.
        if (state.isBuyTruckLoading || state.isBuyTruckLoadingMore || !state.buyTruckHasMore || state.isFilterSearchActive) return

        viewModelScope.launch {
            _uiState.update { it.copy(isBuyTruckLoadingMore = true, buyTruckError = null) }
            val result = repository.loadBuyTruckPage(
                offset = state.buyTruckOffset,
                requestedLimit = 10,
                pinnedLeadAdId = state.pinnedLeadAdId,
                simulateError = state.simulateNextPageError
            )
            // The offset still advances to page.nextOffset even when every returned item is
            // dropped as a duplicate.
            result.onSuccess { page ->
                _uiState.update { curr ->
                    // Drop items whose ad id is already in the list
                    val existingIds = curr.buyTruckItems.map { it.adId }.toHashSet()
                    val filteredNew = page.items.filter { it.adId !in existingIds }
                    curr.copy(
                        isBuyTruckLoadingMore = false,
                        buyTruckError = null,
                        buyTruckItems = curr.buyTruckItems + filteredNew,
                        buyTruckOffset = page.nextOffset,
                        buyTruckHasMore = page.hasMore,
                        simulateNextPageError = false
                    )
                }
            }
            // The simulated-error flag is cleared on failure as well as on success, so one arming
            // affects at most one page request.
            result.onFailure { err ->
                _uiState.update {
                    it.copy(
                        isBuyTruckLoadingMore = false,
                        buyTruckError = err.localizedMessage ?: "Pagination error",
                        simulateNextPageError = false
                    )
                }
            }
        }
    }

    fun armSimulatedNextPageErrorForTest(armed: Boolean = true) {
        _uiState.update { it.copy(simulateNextPageError = armed) }
    }

    fun toggleDraftFilterCategory(category: VehicleCategory) {
        _uiState.update { curr ->
            val active = curr.draftFilter.selectedCategories
            // Selecting a category that is already chosen removes it; otherwise it is added.
            val nextSet = if (active.contains(category)) active - category else active + category
            curr.copy(
                draftFilter = curr.draftFilter.copy(selectedCategories = nextSet),
                filterValidationError = null
            )
        }
    }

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

}
