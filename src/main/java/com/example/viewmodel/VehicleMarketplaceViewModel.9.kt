package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.VehicleMarketplaceRepository
import com.example.model.VehicleListing
import com.example.model.VehicleNotificationItem
import com.example.model.VehiclePlanTier
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VehicleMarketplaceViewModel(private val repository: VehicleMarketplaceRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(VehicleMarketplaceUiState())

    private var activeOwnerUid: String = ""

    fun onNotificationClicked(item: VehicleNotificationItem) {
        viewModelScope.launch {
            repository.markNotificationRead(activeOwnerUid, item.id)
            // State changes only after the repository call returns, so the popup and list show
            // read status once it is stored.
            _uiState.update { state ->
                state.copy(
                    notificationPopup = item.copy(isRead = true),
                    notifications = state.notifications.map {
                        // Every entry sharing the clicked id is marked read.
                        if (it.id == item.id) it.copy(isRead = true) else it
                    },
                )
            }
        }
    }

    fun dismissNotificationPopup() {
        _uiState.update { it.copy(notificationPopup = null) }
    }

    fun markAllNotificationsRead() {
        viewModelScope.launch {
            repository.markAllNotificationsRead(activeOwnerUid)
            _uiState.update { state ->
                state.copy(notifications = state.notifications.map { it.copy(isRead = true) })
            }
        }
    }

    fun loadPaymentHistory() {
        // Outside preview mode, a blank owner uid clears the history instead of querying; preview
        // mode loads even without an owner.
        if (!repository.isPreviewMode && activeOwnerUid.isBlank()) {
            _uiState.update { it.copy(paymentHistory = emptyList()) }
            return
        }
        viewModelScope.launch {
            // Only success replaces the list, so a failed load keeps the previous history.
            repository.loadPaymentHistory(activeOwnerUid).onSuccess { payments ->
                _uiState.update { it.copy(paymentHistory = payments) }
            }
        }
    }

    /**
     * Snapshot of navigation state; the sell flow starts at step 1.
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
}
