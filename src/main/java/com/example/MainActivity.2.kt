package com.example

import android.content.Context
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.data.AuthAndLicensingRepository
import com.example.data.RejectedPaymentAcknowledgementStore
import com.example.model.FreightExportPayload
import com.example.model.PaymentRecord
import com.example.model.TripCalculation
import com.example.model.UserAccount
import com.example.ui.components.AppNavDestination
import com.example.ui.screens.CommercialStage
import com.example.viewmodel.TripCalculatorViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens the calculator when the user may calculate; otherwise shows the trial-exhausted prompt.
 * Does nothing while busy.
 */
fun openCalculatorOrTrialPrompt(
    user: UserAccount?,
    busyState: Boolean,
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>,
    commercialStage: MutableState<CommercialStage>,
    showPaymentWindow: MutableState<Boolean>,
    showTrialPrompt: MutableState<Boolean>
) {
    if (busyState) return

    // A null user counts as unable to calculate and gets the trial prompt.
    if (user?.canCalculate == true) {
        navigateTo(backStack, currentDestination, AppNavDestination.CALCULATOR)
    } else {
        commercialStage.value = CommercialStage.TRIAL_EXHAUSTED
        // The payment window is hidden so that only the trial prompt is on screen.
        showPaymentWindow.value = false
        showTrialPrompt.value = true
    }
}

fun openVehicleMarketplace(
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>
) {
    navigateTo(backStack, currentDestination, AppNavDestination.VEHICLE_MARKETPLACE)
}

fun openFreightMarketplace(
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>
) {
    navigateTo(backStack, currentDestination, AppNavDestination.FREIGHT_MARKETPLACE)
}

fun openAccount(
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>
) {
    navigateTo(backStack, currentDestination, AppNavDestination.ACCOUNT)
}

fun openContactUs(
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>
) {
    navigateTo(backStack, currentDestination, AppNavDestination.CONTACT_US)
}

fun openVerifyDialog(showVerifyEmailDialog: MutableState<Boolean>) {
    showVerifyEmailDialog.value = true
}

/** Closes the drawer if it is open or opening; returns whether the event was consumed. */
fun closeDrawerIfOpen(
    coroutineScope: CoroutineScope,
    drawerState: DrawerState
): Boolean {
    if (!drawerState.isDrawerOpenOrOpening()) return false
    // The close animation runs in the scope; true is returned at once, before the drawer has
    // finished closing.
    coroutineScope.launch { drawerState.close() }
    return true
}

fun goHome(
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>
) {
    resetBackStackToHome(backStack, currentDestination)
}

fun closeDrawerFromMenu(
    coroutineScope: CoroutineScope,
    drawerState: DrawerState
) {
    coroutineScope.launch { drawerState.close() }
}

fun toggleLanguage(
    viewModel: TripCalculatorViewModel,
    context: Context
) {
    viewModel.toggleLanguage(context)
}

fun showLoginOrVerifyPrompt(
    user: UserAccount?,
    showLoginDialog: MutableState<Boolean>,
    showVerifyEmailDialog: MutableState<Boolean>
) {
    // A signed-in, verified user gets no dialog.
    when {
        user == null -> showLoginDialog.value = true
        !user.isEmailVerified -> showVerifyEmailDialog.value = true
    }
}

fun showTrialExhausted(
    commercialStage: MutableState<CommercialStage>,
    showPaymentWindow: MutableState<Boolean>,
    showTrialPrompt: MutableState<Boolean>
) {
    commercialStage.value = CommercialStage.TRIAL_EXHAUSTED
    showPaymentWindow.value = false
    showTrialPrompt.value = true
}

fun showPlans(
    commercialStage: MutableState<CommercialStage>,
    showPaymentWindow: MutableState<Boolean>,
    showTrialPrompt: MutableState<Boolean>
) {
    // This matches showTrialExhausted except for the stage, so the same prompt opens on the plans
    // view.
    commercialStage.value = CommercialStage.PLANS
    showPaymentWindow.value = false
    showTrialPrompt.value = true
}

fun openDialog(openState: MutableState<Boolean>) {
    openState.value = true
}

fun dismissAndReset(viewModel: TripCalculatorViewModel) {
    // The result is dismissed before the form is reset.
    viewModel.dismissResult()
    viewModel.resetForm()
}

fun dismissResultPanel(viewModel: TripCalculatorViewModel) {
    viewModel.dismissResult()
}

/** Loads the exported freight into the form, then opens the calculator or the trial prompt. */
fun applyFreightExport(
    viewModel: TripCalculatorViewModel,
    user: UserAccount?,
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>,
    commercialStage: MutableState<CommercialStage>,
    showPaymentWindow: MutableState<Boolean>,
    showTrialPrompt: MutableState<Boolean>,
    payload: FreightExportPayload
) {
    // The payload is applied even when the user cannot calculate, so the form already holds it
    // once access is granted.
    viewModel.applyFreightMarketplaceExport(payload)
    if (user?.canCalculate == true) {
        navigateTo(backStack, currentDestination, AppNavDestination.CALCULATOR)
    } else {
        commercialStage.value = CommercialStage.TRIAL_EXHAUSTED
        showPaymentWindow.value = false
        showTrialPrompt.value = true
    }
}

fun closeDrawerOrDismiss(
    coroutineScope: CoroutineScope,
    viewModel: TripCalculatorViewModel,
    drawerState: DrawerState
) {
    // A single back event either closes the drawer or dismisses the result, never both.
    if (drawerState.isDrawerOpenOrOpening()) {
        coroutineScope.launch { drawerState.close() }
    } else {
        viewModel.dismissResult()
    }
}

fun backFromResult(
    coroutineScope: CoroutineScope,
    calculation: TripCalculation?,
    viewModel: TripCalculatorViewModel,
    backStack: SnapshotStateList<NavHistoryEntry>,
    drawerState: DrawerState,
    showConfirmationDialog: MutableState<Boolean>,
    showInfoDialog: MutableState<Boolean>
) {
    navigateBack(
        coroutineScope,
        calculation,
        viewModel,
        backStack,
        drawerState,
        showConfirmationDialog,
        showInfoDialog
    )
}

/** Saves the current form as a calculation whose id is built from the route, truck and time. */
fun saveTripFromForm(
    coroutineScope: CoroutineScope,
    formState: State<TripFormState>,
    repository: AuthAndLicensingRepository
) {
    // Missing route or truck fields fall back to "unknown", "truck" and 420, so an empty form
    // still gets an id such as "calc_unknown_unknown_truck_420_" followed by the timestamp.
    val originId = formState.value.originCity?.id ?: "unknown"
    val destinationId = formState.value.destinationCity?.id ?: "unknown"
    val truckBrand = formState.value.selectedBrand?.id ?: "truck"
    val horsepower = formState.value.selectedHorsepower?.value ?: 420
    // The timestamp has one-second resolution, so two saves of the same route and truck within one
    // second produce the same id. Locale.US keeps the digits ASCII whatever the device locale is.
    val tripId =
        "calc_${originId}_${destinationId}" +
                "_${truckBrand}_${horsepower}" +
                "_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}"

    // The save runs asynchronously; this function returns before the repository call completes.
    coroutineScope.launch {
        repository.saveCalculation(
            calculationId = tripId,
            originId = originId,
            destinationId = destinationId,
            truckBrand = truckBrand,
            horsepower = horsepower,
            uiState = formState.value
        )
    }
}

/** Closes the commercial prompt, if shown, and opens the contact screen. */
fun contactFromCommercialPrompt(
    showTrialPrompt: MutableState<Boolean>,
    showPaymentWindow: MutableState<Boolean>,
    pendingPayment: MutableState<PaymentRecord?>,
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>
) {
    // Does nothing unless the prompt is showing, so a repeated tap cannot navigate twice.
    if (!showTrialPrompt.value) return
    showPaymentWindow.value = false
    // Dropping the pending payment makes the next prompt start without a half-finished payment.
    pendingPayment.value = null
    showTrialPrompt.value = false
    navigateTo(backStack, currentDestination, AppNavDestination.CONTACT_US)
}

/** Closes the commercial prompt, if shown, and returns to the home screen. */
fun goHomeFromCommercialPrompt(
    showTrialPrompt: MutableState<Boolean>,
    showPaymentWindow: MutableState<Boolean>,
    pendingPayment: MutableState<PaymentRecord?>,
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>
) {
    if (!showTrialPrompt.value) return
    showPaymentWindow.value = false
    pendingPayment.value = null
    showTrialPrompt.value = false
    resetBackStackToHome(backStack, currentDestination)
}

/** Closes the commercial prompt, if shown, and also closes the drawer when the flag was set. */
fun dismissCommercialPrompt(
    coroutineScope: CoroutineScope,
    showTrialPrompt: MutableState<Boolean>,
    showPaymentWindow: MutableState<Boolean>,
    pendingPayment: MutableState<PaymentRecord?>,
    drawerState: DrawerState
) {
    if (!showTrialPrompt.value) return
    // Read the flag before clearing it below; otherwise the drawer would never be closed.
    val closeDrawer = showPaymentWindow.value
    showPaymentWindow.value = false
    pendingPayment.value = null
    showTrialPrompt.value = false
    if (closeDrawer) {
        coroutineScope.launch { drawerState.close() }
    }
}

fun acknowledgeRejectedPayment(
    store: RejectedPaymentAcknowledgementStore,
    accountId: String,
    record: PaymentRecord,
    acknowledgedIds: MutableState<Set<String>>
) {
    // The state is replaced with the set the store returns rather than edited locally.
    acknowledgedIds.value = store.acknowledge(accountId, record.requestId)
}
