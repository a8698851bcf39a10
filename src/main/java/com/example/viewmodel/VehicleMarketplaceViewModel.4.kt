package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.VehicleMarketplaceRepository
import com.example.localization.AppLanguage
import com.example.model.EmptyWeightUnit
import com.example.model.VehicleCategory
import com.example.model.VehicleEmptyWeightHelper
import com.example.model.VehicleFormValidationResult
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePostFormState
import com.example.model.VehicleSearchFilter
import com.example.model.VehicleSearchResults
import com.example.model.VehicleWheelAxleCatalog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VehicleMarketplaceViewModel(
    private val repository: VehicleMarketplaceRepository = VehicleMarketplaceRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(VehicleMarketplaceUiState())

    private val navHistory = mutableListOf<VehicleNavEntry>()

    /**
     * A null argument keeps that bound's current text. A non-null one keeps digits only, capped at
     * four, e.g. "19a85" becomes "1985" and "202456" becomes "2024".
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
     * This clears the applied filter and results as well as the draft, not just the draft.
     */
    fun clearDraftFilter() {
        _uiState.update { state ->
            state.copy(
                appliedFilter = VehicleSearchFilter(),
                draftFilter = VehicleSearchFilter(),
                filterValidationError = null,
                draftFilterHasBeenSearched = false,
                searchResults = VehicleSearchResults()
            )
        }
    }

    fun executeFilterSearch(language: AppLanguage) {
        // The draft is captured once. Edits made while the search runs do not change what gets
        // recorded as appliedFilter.
        val draft = _uiState.value.draftFilter
        val validationError = VehicleMarketplaceRules.validateSearchFilter(draft, language)
        if (validationError != null) {
            _uiState.update { it.copy(filterValidationError = validationError) }
            return
        }

        viewModelScope.launch {
            repository.searchVehicles(draft).onSuccess { results ->
                // The results are shown on the buy tab, so a buy-tab entry on top of the history is replaced.
                if (navHistory.lastOrNull()?.tab == VehicleBottomTab.BUY_TRUCK &&
                    navHistory.lastOrNull()?.route == VehicleRouteScreen.MAIN_TABS) {
                    navHistory.removeAt(navHistory.lastIndex)
                }

                // canGoBack is read after the possible removal above, so it reflects the trimmed
                // history.
                _uiState.update {
                    it.copy(
                        currentTab = VehicleBottomTab.BUY_TRUCK,
                        currentScreen = VehicleRouteScreen.MAIN_TABS,
                        lastInteractionAction = null,
                        appliedFilter = draft,
                        draftFilterHasBeenSearched = draft.hasAnyFilter,
                        filterValidationError = null,
                        searchResults = results,
                        canGoBack = navHistory.isNotEmpty()
                    )
                }
            }
        }
    }

    /**
     * Picking the current category does nothing. If any category-specific field holds data, the
     * switch waits for confirmation in pendingCategorySwitch instead of clearing fields at once.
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

    fun dismissCategorySwitchDialog() {
        _uiState.update { it.copy(pendingCategorySwitch = null) }
    }

    fun confirmCategorySwitch() {
        // Without a pending target, confirming is a no-op.
        val pending = _uiState.value.pendingCategorySwitch ?: return
        applyCategorySwitch(pending)
    }

    private fun applyCategorySwitch(target: VehicleCategory) {
        _uiState.update { state ->
            val allowedAxles = VehicleWheelAxleCatalog.optionsForCategory(target).map { it.label }
            // An axle label survives only if the target category offers it; otherwise it becomes
            // empty.
            val preservedAxle = state.sellForm.axleOrWheelConfig.takeIf { it in allowedAxles }.orEmpty()
            val preservedTrailerAxles = if (target.isTrailerOnly()) {
                // An existing trailer axle count wins; failing that, it is derived from the kept
                // label, if any.
                state.sellForm.trailerAxles ?: VehicleWheelAxleCatalog.fromLabel(preservedAxle)?.trailerAxleCount
            } else {
                null
            }
            state.copy(
                sellForm = state.sellForm.copy(
                    category = target,
                    isUnregisteredNewTrailer = if (target.isTrailerOnly()) state.sellForm.isUnregisteredNewTrailer else false,
                    engineModel = if (target.isTrailerOnly()) "" else state.sellForm.engineModel,
                    horsepowerInput = if (target.isTrailerOnly()) "" else state.sellForm.horsepowerInput,
                    axleOrWheelConfig = preservedAxle,
                    engineConditionNote = if (target.isTrailerOnly()) "" else state.sellForm.engineConditionNote,
                    mileageBandNote = if (target.isTrailerOnly()) "" else state.sellForm.mileageBandNote,
                    trailerType = if (target.isTrailerOnly()) state.sellForm.trailerType else null,
                    trailerAxles = preservedTrailerAxles
                ),
                pendingCategorySwitch = null,
                sellFormValidation = VehicleFormValidationResult(),
                showSellFormValidation = false
            )
        }
    }

    /**
     * Any form edit clears the last submit result and error.
     */
    fun updateSellForm(transform: (VehiclePostFormState) -> VehiclePostFormState) {
        _uiState.update {
            it.copy(
                sellForm = transform(it.sellForm),
                submitResult = null,
                sellError = null
            )
        }
    }

    /**
     * The manual unit override lasts only while the input is non-blank. Clearing the field drops
     * it, so the next typed value gets a suggested unit again. A non-blank value keeps the chosen
     * unit even if the suggestion would differ.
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
                sellError = null
            )
        }
    }

    fun selectSellEmptyWeightUnit(targetUnit: EmptyWeightUnit) {
        _uiState.update { state ->
            val currentUnit = state.sellForm.emptyWeightUnit
            // Reselecting the active unit only pins it as a manual choice; nothing is converted.
            if (currentUnit == targetUnit) {
                return@update state.copy(emptyWeightManualUnitOverride = true)
            }
            val convertedInput = VehicleEmptyWeightHelper.convertWeightDisplay(
                rawInput = state.sellForm.emptyWeightInput,
                fromUnit = currentUnit,
                toUnit = targetUnit
            )
            state.copy(
                sellForm = state.sellForm.copy(
                    emptyWeightUnit = targetUnit,
                    emptyWeightInput = convertedInput
                ),
                emptyWeightManualUnitOverride = true,
                sellError = null
            )
        }
    }

    fun proceedFromSellStep1(language: AppLanguage) {
        val form = _uiState.value.sellForm
        val validation = VehicleMarketplaceRules.validateVehicleInfoStep(form, language)
        if (!validation.isValid) {
            _uiState.update {
                it.copy(
                    sellFormValidation = validation,
                    showSellFormValidation = true,
                    sellScrollTrigger = it.sellScrollTrigger + 1
                )
            }
            return
        }
        _uiState.update {
            it.copy(
                sellStep = 2,
                sellFormValidation = VehicleFormValidationResult(),
                showSellFormValidation = false
            )
        }
    }

}
