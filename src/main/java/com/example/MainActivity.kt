package com.example

import android.app.Activity
import android.content.Context
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.example.data.AuthAndLicensingRepository
import com.example.data.ServerPaymentObservation
import com.example.localization.AppLanguage
import com.example.model.PaymentRecord
import com.example.model.TripCalculation
import com.example.model.UserAccount
import com.example.ui.components.AppNavDestination
import com.example.ui.components.AppNavigationDrawer
import com.example.ui.screens.CommercialStage
import com.example.viewmodel.TripCalculatorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors and setters for the screen's flags, the back-stack and drawer navigation
// helpers, the session and lifecycle callbacks, and the navigation drawer content.
// Members used here but declared elsewhere in this file:
// private fun currentLanguage(state: State<AppLanguage>): AppLanguage
// private fun setDestination(state: MutableState<AppNavDestination>, destination: AppNavDestination)
// private fun setCommercialStage(state: MutableState<CommercialStage>, stage: CommercialStage)

private fun setShowIntro(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isIntroShown(state: MutableState<Boolean>): Boolean = state.value

private fun currentDestination(state: MutableState<AppNavDestination>): AppNavDestination = state.value

private fun resetBackStackToHome(
    backStack: SnapshotStateList<NavHistoryEntry>,
    destinationState: MutableState<AppNavDestination>
) {
    // Keep the stack untouched when it already holds only a home entry not opened from the drawer.
    val alreadyAtHome = backStack.size == 1 &&
        backStack.firstOrNull()?.destination == AppNavDestination.HOME_DASHBOARD &&
        !backStack.first().openedFromDrawer
    // Skips clearing when the stack is already just a home entry, avoiding a needless state write.
    if (!alreadyAtHome) {
        backStack.clear()
        backStack.add(NavHistoryEntry(AppNavDestination.HOME_DASHBOARD, false))
    }
    // Writes the destination only when it differs.
    if (currentDestination(destinationState) != AppNavDestination.HOME_DASHBOARD) {
        setDestination(destinationState, AppNavDestination.HOME_DASHBOARD)
    }
}

private fun navigateTo(
    backStack: SnapshotStateList<NavHistoryEntry>,
    destinationState: MutableState<AppNavDestination>,
    destination: AppNavDestination,
    openedFromDrawer: Boolean = false
) {
    // Works on a plain copy so the snapshot list is only written once the result is known.
    val updatedStack = AppBackStackNavigator.push(backStack.toList(), destination, openedFromDrawer)
    // The stored stack is rewritten only when the size changes; a same-size result leaves it as it
    // was. The destination is set either way.
    if (updatedStack.size != backStack.size) {
        backStack.clear()
        backStack.addAll(updatedStack)
    }
    setDestination(destinationState, destination)
}

private fun isAuthShown(state: MutableState<Boolean>): Boolean = state.value

private fun setShowAuth(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isEmailVerificationShown(state: MutableState<Boolean>): Boolean = state.value

private fun setShowEmailVerification(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCommercialFlowShown(state: MutableState<Boolean>): Boolean = state.value

private fun setShowCommercialFlow(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun currentCommercialStage(state: MutableState<CommercialStage>): CommercialStage = state.value

private fun currentPaymentRecord(state: MutableState<PaymentRecord>): PaymentRecord = state.value

private fun isCommercialOpenedFromDrawer(state: MutableState<Boolean>): Boolean = state.value

private fun setCommercialOpenedFromDrawer(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isExitConfirmationShown(state: MutableState<Boolean>): Boolean = state.value

private fun setShowExitConfirmation(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun handledPaymentIds(state: MutableState<Set<String>>): Set<String> = state.value

private fun currentServerPaymentObservation(
    state: MutableState<ServerPaymentObservation>
): ServerPaymentObservation = state.value

private fun isPaymentReviewShown(state: MutableState<Boolean>): Boolean = state.value

private fun setShowPaymentReview(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Re-checks the pending payment every time the screen comes back to the foreground.
private fun DisposableEffectScope.observePendingPaymentOnResume(
    lifecycleOwner: LifecycleOwner,
    pendingOrderId: String?,
    scope: CoroutineScope,
    repository: AuthAndLicensingRepository,
    observationState: MutableState<ServerPaymentObservation?>
): DisposableEffectResult {
    // pendingOrderId is captured when the effect is created, so this observer always checks that
    // same order.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && !pendingOrderId.isNullOrBlank()) {
            scope.launch {
                // Each resume launches a new fetch and overwrites the previous observation.
                observationState.value = repository.fetchServerPaymentObservation(pendingOrderId)
            }
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removes the observer when the effect leaves, so it stops firing after disposal.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/**
 * Counts the drawer as open while it is still animating toward open, so a back press during the
 * opening animation closes it.
 */
private fun isDrawerOpenOrOpening(drawerState: DrawerState): Boolean =
    drawerState.isOpen || drawerState.targetValue == DrawerValue.Open

private fun navigateBack(
    scope: CoroutineScope,
    tripResult: TripCalculation?,
    viewModel: TripCalculatorViewModel,
    backStack: SnapshotStateList<NavHistoryEntry>,
    drawerState: DrawerState,
    destinationState: MutableState<AppNavDestination>,
    exitConfirmationState: MutableState<Boolean>
) {
    // Back is consumed in this order: close the drawer, then dismiss a shown trip result, and only
    // then pop the stack.
    if (isDrawerOpenOrOpening(drawerState)) {
        scope.launch { drawerState.close() }
        return
    }
    if (tripResult != null) {
        viewModel.dismissResult()
        return
    }
    when (val outcome = AppBackStackNavigator.navigateBack(backStack.toList())) {
        is AppBackOutcome.PopToDestination -> {
            backStack.clear()
            backStack.addAll(outcome.updatedStack)
            setDestination(destinationState, outcome.destination)
            if (outcome.reopenDrawer) {
                scope.launch { drawerState.open() }
            }
        }
        // Reached when the stack has nothing left to pop.
        AppBackOutcome.ShowExitConfirmation -> setShowExitConfirmation(exitConfirmationState, true)
    }
}

private fun onIntroFinished(
    repository: AuthAndLicensingRepository,
    introState: MutableState<Boolean>,
    authState: MutableState<Boolean>,
    emailVerificationState: MutableState<Boolean>
) {
    setShowIntro(introState, false)
    // No user goes to sign-in, an unverified user goes to email verification, and a verified user
    // sees neither.
    if (repository.currentUser == null) {
        setShowAuth(authState, true)
    } else if (!repository.currentUser!!.isEmailVerified) {
        setShowEmailVerification(emailVerificationState, true)
    }
}

private fun onAuthenticated(
    repository: AuthAndLicensingRepository,
    authState: MutableState<Boolean>,
    emailVerificationState: MutableState<Boolean>,
    backStack: SnapshotStateList<NavHistoryEntry>,
    destinationState: MutableState<AppNavDestination>
) {
    setShowAuth(authState, false)
    val currentUser = repository.currentUser
    // Only a signed-in, unverified user is sent to verification; a verified or missing user goes
    // to home.
    if (currentUser != null && !currentUser.isEmailVerified) {
        setShowEmailVerification(emailVerificationState, true)
    } else {
        resetBackStackToHome(backStack, destinationState)
    }
}

private fun toggleLanguage(viewModel: TripCalculatorViewModel, context: Context) {
    viewModel.toggleLanguage(context)
}

private fun onAuthBack(
    repository: AuthAndLicensingRepository,
    authState: MutableState<Boolean>,
    exitConfirmationState: MutableState<Boolean>
) {
    // Without a signed-in user there is nothing behind the auth screen, so back asks to exit
    // instead.
    if (repository.currentUser != null) {
        setShowAuth(authState, false)
    } else {
        setShowExitConfirmation(exitConfirmationState, true)
    }
}

/**
 * Does nothing when the context is not an Activity.
 */
private fun finishActivity(context: Context) {
    (context as? Activity)?.finish()
}

private fun dismissExitConfirmation(exitConfirmationState: MutableState<Boolean>) {
    setShowExitConfirmation(exitConfirmationState, false)
}

private fun requestExit(exitConfirmationState: MutableState<Boolean>) {
    setShowExitConfirmation(exitConfirmationState, true)
}

private fun onEmailVerified(
    emailVerificationState: MutableState<Boolean>,
    backStack: SnapshotStateList<NavHistoryEntry>,
    destinationState: MutableState<AppNavDestination>
) {
    // After verification the user always lands on a fresh home stack.
    setShowEmailVerification(emailVerificationState, false)
    resetBackStackToHome(backStack, destinationState)
}

private fun onChangeAccount(
    emailVerificationState: MutableState<Boolean>,
    authState: MutableState<Boolean>
) {
    // Verification is hidden before auth is shown, so both are never visible together.
    setShowEmailVerification(emailVerificationState, false)
    setShowAuth(authState, true)
}

private fun handleSystemBack(
    scope: CoroutineScope,
    drawerState: DrawerState,
    destinationState: MutableState<AppNavDestination>,
    exitConfirmationState: MutableState<Boolean>,
    tripResult: TripCalculation?,
    viewModel: TripCalculatorViewModel,
    backStack: SnapshotStateList<NavHistoryEntry>
) {
    if (isDrawerOpenOrOpening(drawerState)) {
        scope.launch { drawerState.close() }
    } else if (currentDestination(destinationState) == AppNavDestination.HOME_DASHBOARD) {
        setShowExitConfirmation(exitConfirmationState, true)
    } else {
        navigateBack(scope, tripResult, viewModel, backStack, drawerState, destinationState, exitConfirmationState)
    }
}

@Composable
private fun DrawerContent(
    account: UserAccount?,
    scope: CoroutineScope,
    drawerState: DrawerState,
    isAccountLoading: Boolean,
    destinationState: MutableState<AppNavDestination>,
    languageState: State<AppLanguage>,
    backStack: SnapshotStateList<NavHistoryEntry>,
    commercialStageState: MutableState<CommercialStage>,
    commercialOpenedFromDrawerState: MutableState<Boolean>,
    commercialFlowState: MutableState<Boolean>
) {
    // Rebuilt when the account or its loading flag changes, so the calculator gate never checks
    // stale values.
    val onDestinationSelected = remember(scope, drawerState, isAccountLoading, account) {
        { destination: AppNavDestination ->
            scope.launch { drawerState.close() }
            when (destination) {
                AppNavDestination.HOME_DASHBOARD -> resetBackStackToHome(backStack, destinationState)
                // Nothing to navigate to here; only the drawer closes.
                AppNavDestination.LANGUAGE_DIALOG -> Unit
                AppNavDestination.SUBSCRIPTION_PLANS -> {
                    setCommercialStage(commercialStageState, CommercialStage.PLANS)
                    setCommercialOpenedFromDrawer(commercialOpenedFromDrawerState, true)
                    setShowCommercialFlow(commercialFlowState, true)
                }
                AppNavDestination.CALCULATOR -> {
                    // While the account is loading, picking the calculator is ignored.
                    if (!isAccountLoading) {
                        // A missing account is treated the same as one that cannot calculate.
                        if (account != null && account.canCalculate) {
                            navigateTo(backStack, destinationState, AppNavDestination.CALCULATOR, true)
                        } else {
                            setCommercialStage(commercialStageState, CommercialStage.TRIAL_EXHAUSTED)
                            setCommercialOpenedFromDrawer(commercialOpenedFromDrawerState, true)
                            setShowCommercialFlow(commercialFlowState, true)
                        }
                    }
                }
                else -> navigateTo(backStack, destinationState, destination, true)
            }
            // Makes the lambda return Unit whatever the chosen branch yields.
            Unit
        }
    }
    AppNavigationDrawer(
        currentDestination(destinationState),
        currentLanguage(languageState),
        account,
        onDestinationSelected
    )
}
