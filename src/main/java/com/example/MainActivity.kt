/*
 * Hosts the whole app in one Compose tree under a single activity. OriginTripCalculatorApp keeps
 * all navigation and dialog state in remembered MutableState objects and a snapshot back-stack
 * list. It passes those objects to the small top-level helpers, which act on them or on the view
 * models and repository handed in, and keep no state of their own. The destination value picks the
 * routed screen inside the navigation drawer. Flags draw the commercial flow, email verification,
 * sign-in, intro, language, update, rejected-payment and exit dialogs after it, in that order, so
 * each later one sits above the earlier ones. The stack, destination and drawer are moved together
 * by navigateTo, resetBackStackToHome and navigateBack, so a new screen should go through those
 * rather than set the destination alone.
 */
package com.example

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.AuthAndLicensingRepository
import com.example.data.RejectedPaymentAcknowledgementStore
import com.example.data.RejectedPaymentDialogLabels
import com.example.data.RemoteConfigData
import com.example.data.RemoteConfigManager
import com.example.data.ServerPaymentObservation
import com.example.data.evaluateRejectedPaymentPopup
import com.example.data.formatRejectionReasonVerbatim
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.AuthState
import com.example.model.FreightExportPayload
import com.example.model.PaymentRecord
import com.example.model.TripCalculation
import com.example.model.TripFormState
import com.example.model.UserAccount
import com.example.ui.components.AppNavDestination
import com.example.ui.components.AppNavigationDrawer
import com.example.ui.screens.AboutAppScreen
import com.example.ui.screens.AccountScreen
import com.example.ui.screens.AuthScreen
import com.example.ui.screens.CommercialFlowScreen
import com.example.ui.screens.CommercialStage
import com.example.ui.screens.ContactUsScreen
import com.example.ui.screens.DisclaimerScreen
import com.example.ui.screens.EmailVerificationScreen
import com.example.ui.screens.FreightMarketplaceFlow
import com.example.ui.screens.HomeDashboardScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.screens.TripFormScreen
import com.example.ui.screens.TripResultScreen
import com.example.ui.screens.VehicleMarketplaceFlow
import com.example.ui.screens.VersionHistoryScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.harmonizedSapphireActionBlue
import com.example.ui.theme.harmonizedSapphireCard
import com.example.ui.theme.harmonizedSapphireCardBorder
import com.example.ui.theme.harmonizedSapphireLossRed
import com.example.viewmodel.FreightMarketplaceViewModel
import com.example.viewmodel.TripCalculatorViewModel
import com.example.viewmodel.VehicleMarketplaceViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The app's one activity: loads the saved language and starts Remote Config, then shows the root.
 */
class MainActivity : ComponentActivity() {
    /**
     * setContent makes this activity the view-model store owner, so the parameterless viewModel()
     * call in OriginTripCalculatorApp resolves to this same instance under the default key. The
     * language initialized here is therefore the one the UI collects.
     */
    private val tripViewModel: TripCalculatorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a fresh start. A recreation after a configuration change or a
        // process restore passes saved state, so endUnrememberedSession is skipped then.
        if (savedInstanceState == null) AuthAndLicensingRepository.endUnrememberedSession(this)
        // Runs before setContent, so the view model has been given the context for its language
        // before the first composition collects the language flow.
        tripViewModel.initializeLanguage(this)
        // Started before setContent. RemoteConfigManager.configState is collected later by
        // OriginTripCalculatorApp to drive the update prompt.
        RemoteConfigManager.initialize(this)
        setContent {
            MyApplicationTheme {
                OriginTripCalculatorApp()
            }
        }
    }
}

// State accessors and setters for the screen's flags, the back-stack and drawer navigation
// helpers, the session and lifecycle callbacks, and the navigation drawer content.

private fun currentLanguage(state: State<AppLanguage>): AppLanguage = state.value

private fun setDestination(state: MutableState<AppNavDestination>, destination: AppNavDestination) {
    state.value = destination
}

private fun setCommercialStage(state: MutableState<CommercialStage>, stage: CommercialStage) {
    state.value = stage
}

private fun setAcknowledgedRequestIds(state: MutableState<Set<String>>, ids: Set<String>) {
    state.value = ids
}

private fun setSelectedPayment(state: MutableState<PaymentRecord?>, record: PaymentRecord) {
    state.value = record
}

private fun setRejectionDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun setPaymentDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun setExitDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun setUpdateDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun currentRemoteConfig(state: State<RemoteConfigData>): RemoteConfigData = state.value

private fun setShowIntro(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isIntroShown(state: MutableState<Boolean>): Boolean = state.value

private fun currentDestination(state: MutableState<AppNavDestination>): AppNavDestination = state.value

/**
 * Leaves exactly one entry, HOME_DASHBOARD with openedFromDrawer false, and sets the destination
 * to home. Worked: [HOME,false],[CALCULATOR,true] is cleared to [HOME,false]. [HOME,true] is also
 * rebuilt, because of its drawer flag. [HOME,false] alone is left as it is, so the snapshot list
 * is not rewritten.
 */
private fun resetBackStackToHome(
    backStack: SnapshotStateList<NavHistoryEntry>,
    destinationState: MutableState<AppNavDestination>
) {
    // Keep the stack untouched when it already holds only a home entry not opened from the drawer.
    val alreadyAtHome = backStack.size == 1 &&
        backStack.firstOrNull()?.destination == AppNavDestination.HOME_DASHBOARD &&
        !backStack.first().openedFromDrawer
    if (!alreadyAtHome) {
        backStack.clear()
        backStack.add(NavHistoryEntry(AppNavDestination.HOME_DASHBOARD, false))
    }
    // The destination is set to home even when the stack was already a plain home entry, for
    // example when the stack was reset earlier but the destination still names another screen.
    if (currentDestination(destinationState) != AppNavDestination.HOME_DASHBOARD) {
        setDestination(destinationState, AppNavDestination.HOME_DASHBOARD)
    }
}

/**
 * Pushes an entry and always switches the destination, so the routed screen changes even when the
 * stack does not. openedFromDrawer is recorded on the new entry, and navigateBack can later use it
 * through AppBackStackNavigator.
 */
private fun navigateTo(
    backStack: SnapshotStateList<NavHistoryEntry>,
    destinationState: MutableState<AppNavDestination>,
    destination: AppNavDestination,
    openedFromDrawer: Boolean = false
) {
    // The navigator works on a plain list copy. The snapshot list is only written below, so
    // observers see a single replacement rather than a partial edit.
    val updatedStack = AppBackStackNavigator.push(backStack.toList(), destination, openedFromDrawer)
    // Only a change in size is copied back. A result of the same size as the current stack leaves
    // the list exactly as it was.
    if (updatedStack.size != backStack.size) {
        backStack.clear()
        backStack.addAll(updatedStack)
    }
    // Runs whether or not the stack changed. With a same-size result, the screen still switches to
    // the requested destination.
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
    state: MutableState<ServerPaymentObservation?>
): ServerPaymentObservation? = state.value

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
    // The observer reacts only to ON_RESUME and only when an id is present. A null or blank id
    // makes resumes do nothing, so the caller can turn the re-check off by passing null.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && !pendingOrderId.isNullOrBlank()) {
            scope.launch {
                // The fetched observation replaces whatever the flow collector wrote last. Both
                // writers share this one state, so the later write wins.
                observationState.value = repository.fetchServerPaymentObservation(pendingOrderId)
            }
        }
    }
    // A lifecycle observer added to an owner that is already resumed receives the events up to the
    // current state, ON_RESUME included. A fetch therefore also runs as soon as the effect starts
    // while the screen is in the foreground.
    lifecycleOwner.lifecycle.addObserver(observer)
    // The effect is disposed when any key changes or the composable leaves. Removing the observer
    // keeps old ids and old scopes from being fetched after that.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/**
 * Counts a drawer still animating toward open, whose targetValue is already Open. A back press
 * during the opening animation then closes it instead of navigating.
 */
private fun DrawerState.isDrawerOpenOrOpening(): Boolean =
    isOpen || targetValue == DrawerValue.Open

/**
 * Back handling in priority order, and the first rule that applies ends the call. First an open or
 * opening drawer is closed. Next, a result shown on CALCULATOR is dismissed, which keeps the
 * destination and brings the form back. Otherwise AppBackStackNavigator decides between popping to
 * an earlier entry and asking to exit.
 */
private fun navigateBack(
    scope: CoroutineScope,
    tripResult: TripCalculation?,
    viewModel: TripCalculatorViewModel,
    backStack: SnapshotStateList<NavHistoryEntry>,
    drawerState: DrawerState,
    destinationState: MutableState<AppNavDestination>,
    exitConfirmationState: MutableState<Boolean>
) {
    if (drawerState.isDrawerOpenOrOpening()) {
        scope.launch { drawerState.close() }
        return
    }
    // A calculation only shows as a result on CALCULATOR. A non-null calculation on any other
    // destination falls through to the stack pop.
    if (tripResult != null && currentDestination(destinationState) == AppNavDestination.CALCULATOR) {
        viewModel.dismissResult()
        return
    }
    // The navigator returns either a popped stack with the destination to show or a request to
    // confirm exit. The snapshot list is replaced wholesale, not edited in place.
    when (val outcome = AppBackStackNavigator.navigateBack(backStack.toList())) {
        is AppBackOutcome.PopToDestination -> {
            backStack.clear()
            backStack.addAll(outcome.updatedStack)
            setDestination(destinationState, outcome.destination)
            // The drawer reopens only when the outcome asks for it. The open call is launched in
            // the scope, because DrawerState animations suspend.
            if (outcome.reopenDrawer) {
                scope.launch { drawerState.open() }
            }
        }
        // Only the dialog flag is set. Nothing finishes the activity until the user confirms in
        // ExitConfirmationDialog.
        AppBackOutcome.ShowExitConfirmation -> setShowExitConfirmation(exitConfirmationState, true)
    }
}

/**
 * Hides the intro, then shows the next start-up overlay. With no user, sign-in is shown. With an
 * unverified user, email verification is shown. With a verified user, nothing more is shown and
 * the routed screen underneath becomes visible.
 */
private fun onIntroFinished(
    repository: AuthAndLicensingRepository,
    introState: MutableState<Boolean>,
    authState: MutableState<Boolean>,
    emailVerificationState: MutableState<Boolean>
) {
    setShowIntro(introState, false)
    if (repository.currentUser == null) {
        setShowAuth(authState, true)
    } else if (!repository.currentUser!!.isEmailVerified) {
        setShowEmailVerification(emailVerificationState, true)
    }
}

/**
 * Called when the sign-in screen reports success. The repository's current user is read again, so
 * an unverified account is sent on to email verification. A verified account, or a null user,
 * instead returns the app to a single home entry.
 */
private fun onAuthenticated(
    repository: AuthAndLicensingRepository,
    authState: MutableState<Boolean>,
    emailVerificationState: MutableState<Boolean>,
    backStack: SnapshotStateList<NavHistoryEntry>,
    destinationState: MutableState<AppNavDestination>
) {
    setShowAuth(authState, false)
    val currentUser = repository.currentUser
    if (currentUser != null && !currentUser.isEmailVerified) {
        setShowEmailVerification(emailVerificationState, true)
    } else {
        resetBackStackToHome(backStack, destinationState)
    }
}

/**
 * Back on the sign-in screen closes it only when someone is signed in. With no user, the sign-in
 * screen stays up and the exit confirmation is shown above it.
 */
private fun onAuthBack(
    repository: AuthAndLicensingRepository,
    authState: MutableState<Boolean>,
    exitConfirmationState: MutableState<Boolean>
) {
    if (repository.currentUser != null) {
        setShowAuth(authState, false)
    } else {
        setShowExitConfirmation(exitConfirmationState, true)
    }
}

/**
 * The safe cast makes this a no-op when the context is not an Activity, for example a context
 * wrapper.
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

/**
 * Hides the verification overlay and resets navigation to home, the same end state as
 * onAuthenticated for a verified account.
 */
private fun onEmailVerified(
    emailVerificationState: MutableState<Boolean>,
    backStack: SnapshotStateList<NavHistoryEntry>,
    destinationState: MutableState<AppNavDestination>
) {
    setShowEmailVerification(emailVerificationState, false)
    resetBackStackToHome(backStack, destinationState)
}

/**
 * The caller signs out first. Swapping the overlays here then shows sign-in with no account in
 * place.
 */
private fun onChangeAccount(
    emailVerificationState: MutableState<Boolean>,
    authState: MutableState<Boolean>
) {
    setShowEmailVerification(emailVerificationState, false)
    setShowAuth(authState, true)
}

/**
 * Differs from navigateBack on HOME_DASHBOARD. There the exit confirmation is shown directly,
 * without asking the navigator, so a home entry deeper in the stack is never popped to by the
 * system back button. Elsewhere, the drawer check repeats the one in navigateBack before
 * delegating.
 */
private fun handleSystemBack(
    scope: CoroutineScope,
    drawerState: DrawerState,
    destinationState: MutableState<AppNavDestination>,
    exitConfirmationState: MutableState<Boolean>,
    tripResult: TripCalculation?,
    viewModel: TripCalculatorViewModel,
    backStack: SnapshotStateList<NavHistoryEntry>
) {
    if (drawerState.isDrawerOpenOrOpening()) {
        scope.launch { drawerState.close() }
    } else if (currentDestination(destinationState) == AppNavDestination.HOME_DASHBOARD) {
        setShowExitConfirmation(exitConfirmationState, true)
    } else {
        navigateBack(scope, tripResult, viewModel, backStack, drawerState, destinationState, exitConfirmationState)
    }
}

/**
 * Builds the drawer's selection handler and passes it, with the current destination, language and
 * account, to AppNavigationDrawer. Selection can route to a screen, reset to home or open the
 * commercial flow instead of a screen.
 */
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
    // The handler is rebuilt only when the scope, drawer, loading flag or account change. The
    // MutableState and list arguments are remembered objects that stay the same, so capturing them
    // once is enough.
    val onDestinationSelected = remember(scope, drawerState, isAccountLoading, account) {
        { destination: AppNavDestination ->
            scope.launch { drawerState.close() }
            when (destination) {
                AppNavDestination.HOME_DASHBOARD -> resetBackStackToHome(backStack, destinationState)
                // The language option has no routed screen, so selecting it here only closes the
                // drawer.
                AppNavDestination.LANGUAGE_DIALOG -> Unit
                // The commercial flow opens at PLANS with the drawer flag set.
                // dismissCommercialPrompt later reads that flag and closes the drawer too.
                AppNavDestination.SUBSCRIPTION_PLANS -> {
                    setCommercialStage(commercialStageState, CommercialStage.PLANS)
                    setCommercialOpenedFromDrawer(commercialOpenedFromDrawerState, true)
                    setShowCommercialFlow(commercialFlowState, true)
                }
                AppNavDestination.CALCULATOR -> {
                    // While the account is still loading, a calculator tap is dropped, apart from
                    // the drawer close above. The user must tap again once the account is known.
                    if (!isAccountLoading) {
                        // canCalculate decides the route. A null account or one that may not
                        // calculate gets the TRIAL_EXHAUSTED stage of the commercial flow instead
                        // of the calculator.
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
            // Makes the lambda's type (AppNavDestination) -> Unit whatever the branches of the
            // when evaluate to.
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
    // At the home call site busyState is isAccountLoading, so a tap before the auth state resolves
    // does nothing.
    if (busyState) return

    // A null user compares as false here, so a signed-out user takes the trial branch rather than
    // reaching the calculator.
    if (user?.canCalculate == true) {
        navigateTo(backStack, currentDestination, AppNavDestination.CALCULATOR)
    } else {
        // At every call site in this file, showPaymentWindow receives
        // commercialOpenedFromDrawerState and showTrialPrompt receives the flag that shows the
        // commercial flow. Clearing the first means a later dismiss will not close the drawer.
        commercialStage.value = CommercialStage.TRIAL_EXHAUSTED
        showPaymentWindow.value = false
        showTrialPrompt.value = true
    }
}

fun openVehicleMarketplace(
    backStack: SnapshotStateList<NavHistoryEntry>,
    currentDestination: MutableState<AppNavDestination>
) {
    // Pushed without the drawer flag, as a navigation from the home screen.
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
    // Reached from the home screen and from the freight flow, and always pushed without the drawer
    // flag.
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

/**
 * Signed-out users get the login flag and signed-in but unverified users get the verify flag. A
 * verified user falls through the when and nothing changes.
 */
fun showLoginOrVerifyPrompt(
    user: UserAccount?,
    showLoginDialog: MutableState<Boolean>,
    showVerifyEmailDialog: MutableState<Boolean>
) {
    when {
        user == null -> showLoginDialog.value = true
        !user.isEmailVerified -> showVerifyEmailDialog.value = true
    }
}

/**
 * Same writes as the trial branch of openCalculatorOrTrialPrompt. It opens the commercial flow at
 * TRIAL_EXHAUSTED with the drawer flag cleared.
 */
fun showTrialExhausted(
    commercialStage: MutableState<CommercialStage>,
    showPaymentWindow: MutableState<Boolean>,
    showTrialPrompt: MutableState<Boolean>
) {
    commercialStage.value = CommercialStage.TRIAL_EXHAUSTED
    showPaymentWindow.value = false
    showTrialPrompt.value = true
}

/**
 * Identical to showTrialExhausted except for the stage. The flow opens at PLANS, and the drawer
 * flag is cleared because this is not a drawer entry.
 */
fun showPlans(
    commercialStage: MutableState<CommercialStage>,
    showPaymentWindow: MutableState<Boolean>,
    showTrialPrompt: MutableState<Boolean>
) {
    commercialStage.value = CommercialStage.PLANS
    showPaymentWindow.value = false
    showTrialPrompt.value = true
}

fun openDialog(openState: MutableState<Boolean>) {
    openState.value = true
}

/**
 * Dismisses the result first, then clears the form. The calculator then shows an empty
 * TripFormScreen and stays on CALCULATOR.
 */
fun dismissAndReset(viewModel: TripCalculatorViewModel) {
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
    // The form is filled whatever branch follows. When the user may not calculate, the payload
    // stays in the view model and the trial prompt opens instead.
    viewModel.applyFreightMarketplaceExport(payload)
    // Unlike openCalculatorOrTrialPrompt, there is no loading check here. While auth is still
    // Loading the user is null, so this takes the trial branch.
    if (user?.canCalculate == true) {
        navigateTo(backStack, currentDestination, AppNavDestination.CALCULATOR)
    } else {
        commercialStage.value = CommercialStage.TRIAL_EXHAUSTED
        showPaymentWindow.value = false
        showTrialPrompt.value = true
    }
}

/**
 * One back-style action with two outcomes. It closes the drawer when it is open or opening;
 * otherwise it hides the result panel, leaving the destination unchanged.
 */
fun closeDrawerOrDismiss(
    coroutineScope: CoroutineScope,
    viewModel: TripCalculatorViewModel,
    drawerState: DrawerState
) {
    if (drawerState.isDrawerOpenOrOpening()) {
        coroutineScope.launch { drawerState.close() }
    } else {
        viewModel.dismissResult()
    }
}

/**
 * Passes straight through to navigateBack. With a non-null calculation on CALCULATOR, the first
 * back hides the result, and a second one pops the stack.
 */
fun backFromResult(
    coroutineScope: CoroutineScope,
    calculation: TripCalculation?,
    viewModel: TripCalculatorViewModel,
    backStack: SnapshotStateList<NavHistoryEntry>,
    drawerState: DrawerState,
    destinationState: MutableState<AppNavDestination>,
    exitConfirmationState: MutableState<Boolean>
) {
    navigateBack(
        coroutineScope,
        calculation,
        viewModel,
        backStack,
        drawerState,
        destinationState,
        exitConfirmationState
    )
}

/** Saves the current form as a calculation whose id is built from the route, truck and time. */
fun saveTripFromForm(
    coroutineScope: CoroutineScope,
    formState: State<TripFormState>,
    repository: AuthAndLicensingRepository
) {
    // Each missing form field falls back to a fixed token, so the id can always be built. A form
    // without cities yields "unknown" for both.
    val originId = formState.value.originCity?.id ?: "unknown"
    val destinationId = formState.value.destinationCity?.id ?: "unknown"
    val truckBrand = formState.value.selectedBrand?.id ?: "truck"
    // A missing horsepower selection is saved as 420, both in the id and in the horsepower
    // argument.
    val horsepower = formState.value.selectedHorsepower?.value ?: 420
    // Worked: origin id o1, destination id d2, no brand and no horsepower give
    // calc_o1_d2_truck_420_ followed by the local time in yyyyMMdd_HHmmss. Two saves with the same
    // form in the same second produce the same id.
    val tripId =
        "calc_${originId}_${destinationId}" +
                "_${truckBrand}_${horsepower}" +
                "_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}"

    // The id and fields are fixed before launch. uiState reads formState.value again inside the
    // coroutine, so it is the form as it stands when the coroutine runs. The save is cancelled if
    // the scope's composable leaves.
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
    // The guard makes the call a no-op once the prompt is closed, so a second callback after
    // closing does nothing.
    if (!showTrialPrompt.value) return
    showPaymentWindow.value = false
    pendingPayment.value = null
    showTrialPrompt.value = false
    // The prompt is cleared before navigating, and CONTACT_US is pushed without the drawer flag,
    // as an ordinary forward step.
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
    // Same guard and reset as contactFromCommercialPrompt, but the stack is collapsed to home
    // instead of pushing a screen.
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
    // The flag is captured before it is cleared on the next line. Without this, the drawer check
    // would always see false.
    val closeDrawer = showPaymentWindow.value
    showPaymentWindow.value = false
    pendingPayment.value = null
    showTrialPrompt.value = false
    if (closeDrawer) {
        coroutineScope.launch { drawerState.close() }
    }
}


/**
 * ownerSpace is the signed-in user's id at the call site. The store's acknowledge returns the
 * acknowledged set, which replaces the one in state, so the rejected-payment evaluation sees the
 * request as handled on the next composition. The record is then handed to the commercial flow.
 */
private fun acknowledgeRejectedPayment(
    acknowledgementStore: RejectedPaymentAcknowledgementStore,
    ownerSpace: String,
    record: PaymentRecord,
    acknowledgedIds: MutableState<Set<String>>,
    selectedPaymentRecord: MutableState<PaymentRecord?>,
    commercialStage: MutableState<CommercialStage>,
    rejectionDialogVisible: MutableState<Boolean>,
    paymentDialogVisible: MutableState<Boolean>
) {
    setAcknowledgedRequestIds(acknowledgedIds, acknowledgementStore.acknowledge(ownerSpace, record.requestId))
    setSelectedPayment(selectedPaymentRecord, record)
    // In the call from OriginTripCalculatorApp, the record goes into pendingPayment and
    // paymentDialogVisible is the flag that shows CommercialFlowScreen. Setting PENDING_STATUS
    // here, before that flag, means the flow opens at that stage rather than at its previous one.
    setCommercialStage(commercialStage, CommercialStage.PENDING_STATUS)
    setRejectionDialogVisible(rejectionDialogVisible, false)
    setPaymentDialogVisible(paymentDialogVisible, true)
}

/**
 * The dialog flag is cleared before finishing. If the context is not an Activity, the cast fails
 * quietly and the app stays open with the dialog closed.
 */
private fun confirmExit(context: Context, exitDialogVisible: MutableState<Boolean>) {
    setExitDialogVisible(exitDialogVisible, false)
    (context as? Activity)?.finish()
}

private fun dismissExitDialog(exitDialogVisible: MutableState<Boolean>) {
    setExitDialogVisible(exitDialogVisible, false)
}

// Dismiss requests are ignored.
private fun ignoreMandatoryUpdateDismiss() {
}

@Composable
private fun MandatoryUpdateTitle(language: State<AppLanguage>) {
    Text(
        text = Strings.mandatoryUpdateTitle(currentLanguage(language)),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun MandatoryUpdateMessage(
    language: State<AppLanguage>,
    remoteConfig: State<RemoteConfigData>
) {
    // The version shown is the config's latestVersionName, even when the mandatory reason is being
    // below the minimum supported version.
    Text(
        text = Strings.mandatoryUpdateMessage(
            lang = currentLanguage(language),
            version = currentRemoteConfig(remoteConfig).latestVersionName
        ),
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
private fun MandatoryUpdateButton(
    remoteConfig: State<RemoteConfigData>,
    context: Context,
    language: State<AppLanguage>
) {
    // Keyed on the State holder and context, which do not change between recompositions. The click
    // reads the config's value when tapped, so the URL is always the latest one.
    Button(
        onClick = remember(remoteConfig, context) {
            {
                val updateUrl = currentRemoteConfig(remoteConfig).resolvedDownloadTargetUrl
                try {
                    // Any failure to start the view intent is swallowed. The mandatory dialog
                    // stays on screen because nothing here hides it.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
                } catch (_: Exception) {
                }
            }
        }
    ) {
        Text(Strings.updateAction(currentLanguage(language)))
    }
}

private fun openUpdateDialog(updateDialogVisible: MutableState<Boolean>) {
    setUpdateDialogVisible(updateDialogVisible, true)
}

@Composable
private fun UpdateAvailableTitle(language: State<AppLanguage>) {
    Text(
        text = Strings.updateAvailableTitle(currentLanguage(language)),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun UpdateAvailableMessage(
    language: State<AppLanguage>,
    remoteConfig: State<RemoteConfigData>
) {
    Text(
        text = Strings.updateAvailableMessage(
            lang = currentLanguage(language),
            version = currentRemoteConfig(remoteConfig).latestVersionName
        ),
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
private fun UpdateAvailableButton(
    remoteConfig: State<RemoteConfigData>,
    context: Context,
    updateDialogVisible: MutableState<Boolean>,
    language: State<AppLanguage>
) {
    Button(
        onClick = remember(remoteConfig, context) {
            {
                // The visibility flag is set to true before leaving. The optional dialog is still
                // showing when the user comes back, unlike the Later button, which hides it.
                setUpdateDialogVisible(updateDialogVisible, true)
                val updateUrl = currentRemoteConfig(remoteConfig).resolvedDownloadTargetUrl
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
                } catch (_: Exception) {
                }
            }
        }
    ) {
        Text(Strings.updateAction(currentLanguage(language)))
    }
}

@Composable
private fun UpdateLaterButton(
    updateDialogVisible: MutableState<Boolean>,
    language: State<AppLanguage>
) {
    // Remembered with no keys, so the first updateDialogVisible holder is captured. It is a
    // remembered object that stays the same, so the captured one stays correct.
    OutlinedButton(onClick = remember {
        {
            setUpdateDialogVisible(updateDialogVisible, false)
        }
    }) {
        Text(Strings.laterAction(currentLanguage(language)))
    }
}

/**
 * The update prompt. Below the minimum supported version, or below the latest one in mandatory
 * mode, it cannot be dismissed; below the latest one in optional mode it offers "Later".
 */
@Composable
private fun UpdatePromptDialog(
    remoteConfig: State<RemoteConfigData>,
    language: State<AppLanguage>,
    context: Context,
    updateDialogVisible: MutableState<Boolean>
) {
    // Read once per composition. The comparisons below and the LaunchedEffect key all use this one
    // snapshot of the config.
    val config = currentRemoteConfig(remoteConfig)
    // The effect restarts, and sets the flag to true again, each time a config not equal to the
    // previous one arrives. An optional prompt hidden with Later therefore comes back after such a
    // config change.
    LaunchedEffect(config) { openUpdateDialog(updateDialogVisible) }
    val isBehindLatest = BuildConfig.VERSION_CODE < config.latestVersionCode
    // Worked with VERSION_CODE 10. With a minimum of 12, the mandatory dialog shows in any mode.
    // With a minimum of 8, a latest of 11 and mode "mandatory", it shows too. With a latest of 10,
    // nothing shows. With any mode string other than "mandatory" or "optional", only the minimum
    // check can show a dialog.
    if (BuildConfig.VERSION_CODE < config.minimumSupportedVersionCode || (config.updateMode == "mandatory" && isBehindLatest)) {
        // onDismissRequest points at a function that does nothing, so back presses and taps
        // outside leave the mandatory dialog up.
        AlertDialog(
            onDismissRequest = ::ignoreMandatoryUpdateDismiss,
            title = { MandatoryUpdateTitle(language) },
            text = { MandatoryUpdateMessage(language, remoteConfig) },
            confirmButton = { MandatoryUpdateButton(remoteConfig, context, language) }
        )
    } else if (config.updateMode == "optional" && isBehindLatest && updateDialogVisible.value) {
        // The optional dialog needs all three conditions. Tapping outside, or tapping Later,
        // clears updateDialogVisible until the next config change sets it again.
        AlertDialog(
            onDismissRequest = { setUpdateDialogVisible(updateDialogVisible, false) },
            title = { UpdateAvailableTitle(language) },
            text = { UpdateAvailableMessage(language, remoteConfig) },
            confirmButton = { UpdateAvailableButton(remoteConfig, context, updateDialogVisible, language) },
            dismissButton = { UpdateLaterButton(updateDialogVisible, language) }
        )
    }
}

/** The language overlay: Burmese or English, each named in its own script. */
@Composable
private fun LanguageSelectorDialog(
    language: AppLanguage,
    onSelect: (AppLanguage) -> Unit,
    onDismiss: () -> Unit
) {
    // There is no confirm button. Choosing an option calls onSelect at once, and the caller both
    // applies the language and closes the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(Strings.selectLanguageTitle(language)) },
        text = {
            Column {
                // The labels are fixed strings, not localized, so each language's name reads the
                // same whatever language is active.
                listOf(AppLanguage.BURMESE to "မြန်မာ", AppLanguage.ENGLISH to "English").forEach { (option, label) ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(option) }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = option == language, onClick = { onSelect(option) })
                        Text(label)
                    }
                }
            }
        },
        confirmButton = {}
    )
}

@Composable
fun ExitConfirmationDialog(
    language: AppLanguage,
    onConfirmExit: () -> Unit,
    onDismiss: () -> Unit
) {
    // Tapping outside or pressing back calls onDismiss, the same as the cancel button. Only the
    // confirm button reaches onConfirmExit.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = Strings.exitDialogTitle(language),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            ExitDialogMessage(language)
        },
        confirmButton = {
            ExitConfirmButton(onConfirmExit, language)
        },
        dismissButton = {
            ExitCancelButton(onDismiss, language)
        }
    )
}

// Reason heading with a warning icon, followed by the rejection message.
@Composable
private fun RejectedPaymentDetailsContent(
    message: String,
    language: AppLanguage
) {
    // Lays out a heading row, with a warning icon and the localized reason label in the loss red,
    // above the given message in white.
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = harmonizedSapphireLossRed
            )
            Text(
                text = RejectedPaymentDialogLabels.reasonHeading(language),
                color = harmonizedSapphireLossRed,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
            )
        }
        Text(
            text = message,
            color = Color.White,
            style = MaterialTheme.typography.bodySmall.copy(lineHeight = 19.sp)
        )
    }
}

@Composable
private fun RejectedPaymentViewDetailsButton(
    onClick: () -> Unit,
    language: AppLanguage
) {
    // The test tag lets UI tests find this button. The minimum height keeps the touch target at
    // least 48dp tall.
    Button(
        onClick = onClick,
        modifier = Modifier
            .heightIn(min = 48.dp)
            .testTag("rejected_popup_view_details_button"),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = harmonizedSapphireActionBlue,
            contentColor = Color.White
        )
    ) {
        Text(
            text = RejectedPaymentDialogLabels.viewDetailsButton(language),
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun RejectedPaymentCloseButton(
    onClick: () -> Unit,
    language: AppLanguage
) {
    // Outlined with the card border colour, as the secondary action next to the filled
    // view-details button.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .heightIn(min = 48.dp)
            .testTag("rejected_popup_close_button"),
        shape = RoundedCornerShape(10.dp),
        border = BorderStroke(1.dp, harmonizedSapphireCardBorder)
    ) {
        Text(
            text = RejectedPaymentDialogLabels.closeButton(language),
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// Screen-routing body of the app: picks the screen for the current destination and wires its callbacks.
@Composable
fun OriginTripCalculatorApp() {
    val context = LocalContext.current

    // 1. ViewModels
    val model: TripCalculatorViewModel = viewModel()
    // The vehicle factory receives the current context. The freight factory, on the next line, is
    // given the application context.
    val vehicleViewModel: VehicleMarketplaceViewModel = viewModel(factory = VehicleMarketplaceViewModel.factory(context))
    val freightViewModel: FreightMarketplaceViewModel = viewModel(factory = FreightMarketplaceViewModel.factory(context.applicationContext))
    // remember keeps one repository handle across recompositions. It is built from the
    // application context rather than the activity, so it is not tied to an activity that can be
    // recreated.
    val repository = remember { AuthAndLicensingRepository(context.applicationContext) }
    // One store per composition, built on the application context. Its acknowledged keys seed
    // acknowledgedIds below.
    val acknowledgementStore = remember { RejectedPaymentAcknowledgementStore(context.applicationContext) }

    // 2. States (collected from ViewModel)
    val formState by model.formState.collectAsState()
    // Kept as a State holder rather than delegated, because DrawerContent and the update dialog
    // take the holder and read it themselves.
    val languageState = model.language.collectAsState()
    val currentLanguage = currentLanguage(languageState)
    // Reading .value still subscribes this composable to the flow, so a new calculation
    // triggers recomposition just as the delegated form does.
    val calculation = formState.calculation
    // Collects the manager's config state. UpdatePromptDialog reads it on each recomposition to
    // decide which prompt, if any, to show.
    val remoteConfig = RemoteConfigManager.configState.collectAsState()

    // 3. Account and navigation back stack
    val authState by remember(repository) { repository.observeAuthState() }.collectAsState(AuthState.Loading)
    // Only an Authenticated state yields an account. Loading and Unauthenticated both give null,
    // so code that checks only currentUser cannot tell them apart.
    val currentUser = (authState as? AuthState.Authenticated)?.account
    // The only loading signal used for navigation. openCalculatorOrTrialPrompt and the drawer's
    // calculator entry drop taps while it is true.
    val isAccountLoading = authState is AuthState.Loading
    // A null user counts as not subscribed. This flag is passed to the home screen.
    val isSubscriptionActive = currentUser?.isSubscriptionActive() == true
    // The stack starts with one plain home entry, matching the initial destination on the line
    // below.
    val backStack = remember { mutableStateListOf(NavHistoryEntry(AppNavDestination.HOME_DASHBOARD, false)) }

    // 4. Navigation & Dialog States
    val currentDestination = remember { mutableStateOf(AppNavDestination.HOME_DASHBOARD) }
    // The intro overlay is up from the first frame. onIntroFinished hides it and decides which
    // start-up screen follows.
    val introState = remember { mutableStateOf(true) }
    val showSignInModal = remember { mutableStateOf(false) }
    val emailVerificationState = remember { mutableStateOf(false) }
    var showLanguageSelector by remember { mutableStateOf(false) }
    val showTrialDialog = remember { mutableStateOf(false) }
    // TRIAL_EXHAUSTED is only the starting value. Every path that opens the commercial flow sets
    // the stage first.
    val commercialStageState = remember { mutableStateOf(CommercialStage.TRIAL_EXHAUSTED) }
    val commercialOpenedFromDrawerState = remember { mutableStateOf(false) }
    val pendingPayment = remember { mutableStateOf<PaymentRecord?>(null) }
    val exitConfirmationState = remember { mutableStateOf(false) }
    // Starts true, so an optional update prompt shows as soon as the config reports a newer
    // version.
    val updateDialogVisible = remember { mutableStateOf(true) }
    val rejectionDialogVisible = remember { mutableStateOf(false) }
    val serverPaymentObservation = remember { mutableStateOf<ServerPaymentObservation?>(null) }
    // Loaded once, on first composition. After that, only acknowledge calls update it, each
    // replacing the whole set.
    val acknowledgedIds = remember { mutableStateOf(acknowledgementStore.acknowledgedKeys()) }

    // Shared Navigation Drawer State
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Coroutines launched here are cancelled when this composable leaves the composition. This
    // includes the calculation count started from the calculator.
    val drawerScope = rememberCoroutineScope()
    val onToggleLanguage = { toggleLanguage(model, context) }
    // Rebuilt on every recomposition, so it captures the current calculation and always dismisses
    // the result that is on screen.
    val onBack = {
        navigateBack(drawerScope, calculation, model, backStack, drawerState, currentDestination, exitConfirmationState)
    }
    val onOpenDrawer: () -> Unit = { drawerScope.launch { drawerState.open() } }
    // Passes commercialOpenedFromDrawerState as the showPaymentWindow argument, so plans opened
    // from a screen are not treated as opened from the drawer.
    val onShowPlans = { showPlans(commercialStageState, commercialOpenedFromDrawerState, showTrialDialog) }

    // Each recomposition hands the handler a new lambda, and it always uses the latest one, so
    // back presses see the current calculation and destination.
    BackHandler {
        handleSystemBack(drawerScope, drawerState, currentDestination, exitConfirmationState, calculation, model, backStack)
    }
    // The latest payment request of the signed-in user, as the server confirms it; a pending one
    // is checked again each time the app comes back to the foreground.
    LaunchedEffect(currentUser?.userId) {
        // Cleared first, so a previous user's payment never shows while the new user's result
        // loads. On sign-out it stays null.
        serverPaymentObservation.value = null
        currentUser?.userId?.let { userId ->
            observeConfirmedPayment(repository, userId, serverPaymentObservation)
            // collect keeps this effect running while the flow emits. A change of user id cancels
            // it and starts again with the new id.
            repository.observeServerConfirmedLatestPayment(userId).collect(ServerPaymentCollector(serverPaymentObservation))
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Only a Confirmed observation can report a pending request. Null, Unresolved or any other
    // state counts as none.
    val hasPendingRequest = (serverPaymentObservation.value as? ServerPaymentObservation.Confirmed)?.hasPendingRequest == true
    DisposableEffect(lifecycleOwner, currentUser?.userId, hasPendingRequest) {
        // The user id is passed as the id to re-check only while a request is pending. Otherwise
        // null is passed and resumes do nothing. A change in the pending flag re-keys the effect
        // and re-registers the observer.
        observePendingPaymentOnResume(lifecycleOwner, currentUser?.userId?.takeIf { hasPendingRequest }, drawerScope, repository, serverPaymentObservation)
    }

    // Draw the navigation sidebar components
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            DrawerContent(
                currentUser, drawerScope, drawerState, isAccountLoading, currentDestination, languageState,
                backStack, commercialStageState, commercialOpenedFromDrawerState, showTrialDialog
            )
        }
    ) {
        Surface(modifier = Modifier.fillMaxSize()) {
            // Primary Layout (Routed based on destination)
            when (currentDestination(currentDestination)) {
                AppNavDestination.HOME_DASHBOARD -> {
                    HomeDashboardScreen(
                        currentUser,
                        currentLanguage,
                        isSubscriptionActive,
                        {
                            // isAccountLoading is the busy flag, so a calculator tap from home is
                            // ignored until auth has resolved.
                            openCalculatorOrTrialPrompt(
                                currentUser, isAccountLoading, backStack, currentDestination,
                                commercialStageState, commercialOpenedFromDrawerState, showTrialDialog
                            )
                        },
                        onShowPlans,
                        { openFreightMarketplace(backStack, currentDestination) },
                        { openVehicleMarketplace(backStack, currentDestination) },
                        { openAccount(backStack, currentDestination) },
                        { navigateTo(backStack, currentDestination, AppNavDestination.ABOUT_APP) },
                        onOpenDrawer,
                        { model.shareApp(context) },
                        { showLanguageSelector = true }
                    )
                }

                AppNavDestination.LANGUAGE_DIALOG -> {
                    // Language selection is shown as an overlay, not as a routed screen
                }
                AppNavDestination.SUBSCRIPTION_PLANS -> {
                    // Subscription is a modal screen layered above the backdrop
                }

                // The check reads the calculation collected this composition, so a result that
                // arrives switches the screen on the next frame without navigating.
                AppNavDestination.CALCULATOR -> {
                    // A non-null calculation replaces the form with the result. dismissResult
                    // brings the form back while staying on CALCULATOR.
                    if (calculation != null) {
                        // The first callback only hides the result and keeps the form values. The
                        // second also resets the form.
                        TripResultScreen(
                            calculation,
                            currentLanguage,
                            { dismissResultPanel(model) },
                            { dismissAndReset(model) },
                            onOpenDrawer
                        )
                    } else {
                        // No calculation yet: show the input form.
                        TripFormScreen(
                            model,
                            formState,
                            currentLanguage,
                            currentUser,
                            repository,
                            { showTrialExhausted(commercialStageState, commercialOpenedFromDrawerState, showTrialDialog) },
                            { setShowEmailVerification(emailVerificationState, true) },
                            { setShowAuth(showSignInModal, true) },
                            onOpenDrawer,
                            onBack
                        )
                    }
                }

                AppNavDestination.ACCOUNT -> {
                    AccountScreen(
                        currentUser,
                        repository,
                        currentLanguage,
                        onShowPlans,
                        onBack
                    )
                }

                AppNavDestination.ABOUT_APP -> {
                    AboutAppScreen(
                        currentLanguage,
                        onBack,
                        { model.shareApp(context) }
                    )
                }

                AppNavDestination.VERSION_HISTORY -> {
                    VersionHistoryScreen(
                        currentLanguage,
                        onBack,
                        { model.shareApp(context) }
                    )
                }

                AppNavDestination.DISCLAIMER -> {
                    DisclaimerScreen(
                        currentLanguage,
                        onBack,
                        { model.shareApp(context) }
                    )
                }

                AppNavDestination.CONTACT_US -> {
                    ContactUsScreen(
                        currentLanguage,
                        onBack,
                        { model.shareApp(context) }
                    )
                }

                AppNavDestination.VEHICLE_MARKETPLACE -> {
                    // The last callback offers back presses to the drawer first. Its Boolean
                    // result tells the flow whether the drawer took the event.
                    VehicleMarketplaceFlow(
                        vehicleViewModel,
                        currentUser,
                        currentLanguage,
                        onToggleLanguage,
                        onBack,
                        { openContactUs(backStack, currentDestination) },
                        { closeDrawerIfOpen(drawerScope, drawerState) }
                    )
                }

                AppNavDestination.FREIGHT_MARKETPLACE -> {
                    // Both back-style slots receive the same onBack, so either one pops the shared
                    // stack.
                    FreightMarketplaceFlow(
                        freightViewModel,
                        currentUser,
                        currentLanguage,
                        onShowPlans,
                        { payload ->
                            // The form is filled from the freight payload before the switch, so
                            // the calculator opens with it already applied, or the trial prompt
                            // shows when the account may not calculate.
                            applyFreightExport(
                                model, currentUser, backStack, currentDestination,
                                commercialStageState, commercialOpenedFromDrawerState, showTrialDialog, payload
                            )
                        },
                        onToggleLanguage,
                        onBack,
                        onBack,
                        { openAccount(backStack, currentDestination) },
                        { closeDrawerIfOpen(drawerScope, drawerState) }
                    )
                }
            }
        }
    }

    // Overlays, topmost last: the commercial flow, then the start-up screens, then the dialogs.
    // While one of the screens is up, a layer under it keeps touches from the screen behind.
    if (isCommercialFlowShown(showTrialDialog) || isEmailVerificationShown(emailVerificationState) ||
        isAuthShown(showSignInModal) || isIntroShown(introState)
    ) {
        // Drawn after the routed content and before the overlays. It covers the whole screen, so
        // taps cannot reach the screen behind while any of these four overlays is up.
        Box(Modifier.fillMaxSize().pointerInput(Unit) { awaitPointerEventScope { consumePointerEvents() } })
    }
    if (isCommercialFlowShown(showTrialDialog)) {
        // stageState is passed as the holder itself, so the flow reads and changes the same stage
        // that the helpers above set.
        CommercialFlowScreen(
            repository = repository,
            account = currentUser,
            language = currentLanguage,
            stageState = commercialStageState,
            onContactUs = {
                contactFromCommercialPrompt(showTrialDialog, commercialOpenedFromDrawerState, pendingPayment, backStack, currentDestination)
            },
            onGoHome = {
                goHomeFromCommercialPrompt(showTrialDialog, commercialOpenedFromDrawerState, pendingPayment, backStack, currentDestination)
            },
            onDismiss = {
                dismissCommercialPrompt(drawerScope, showTrialDialog, commercialOpenedFromDrawerState, pendingPayment, drawerState)
            }
        )
    }
    if (isEmailVerificationShown(emailVerificationState)) {
        // On a change of account, signOut runs first. The auth state then becomes Unauthenticated,
        // and the effect further down would also raise sign-in.
        EmailVerificationScreen(
            repository = repository,
            language = currentLanguage,
            onVerified = { onEmailVerified(emailVerificationState, backStack, currentDestination) },
            onChangeAccount = {
                repository.signOut()
                onChangeAccount(emailVerificationState, showSignInModal)
            }
        )
    }
    if (isAuthShown(showSignInModal)) {
        // Success goes through onAuthenticated, which checks verification. Back goes through
        // onAuthBack, which may raise the exit confirmation above this screen.
        AuthScreen(
            repository,
            currentLanguage,
            { onAuthenticated(repository, showSignInModal, emailVerificationState, backStack, currentDestination) },
            onToggleLanguage,
            { onAuthBack(repository, showSignInModal, exitConfirmationState) }
        )
    }
    // Composed after sign-in and verification, so the splash covers them while both flags might be
    // set.
    if (isIntroShown(introState)) {
        SplashScreen(currentLanguage) {
            onIntroFinished(repository, introState, showSignInModal, emailVerificationState)
        }
    }
    // Signing out anywhere brings the sign-in screen back.
    LaunchedEffect(authState) {
        // Skipped during the intro, because onIntroFinished already shows sign-in for a missing
        // user. The effect reruns only when authState changes.
        if (authState is AuthState.Unauthenticated && !isIntroShown(introState)) setShowAuth(showSignInModal, true)
    }

    if (showLanguageSelector) {
        LanguageSelectorDialog(
            currentLanguage,
            { language -> model.setLanguage(language, context); showLanguageSelector = false },
            { showLanguageSelector = false }
        )
    }
    // Called on every composition. Whether it draws anything depends on the config and on
    // updateDialogVisible.
    UpdatePromptDialog(remoteConfig, languageState, context, updateDialogVisible)
    // A missing observation is passed as Unresolved. The on-home flag and the acknowledged ids are
    // also inputs, so the result can change with navigation or after an acknowledgement as well as
    // with new payment data.
    val rejectedRecord = evaluateRejectedPaymentPopup(
        currentUser?.userId, serverPaymentObservation.value ?: ServerPaymentObservation.Unresolved,
        currentDestination(currentDestination) == AppNavDestination.HOME_DASHBOARD, acknowledgedIds.value
    )
    // The dialog exists only while the evaluation returns a record. Nothing else stores whether it
    // is shown.
    if (rejectedRecord != null) {
        RejectedPaymentNotificationDialog(
            rejectedRecord,
            currentLanguage,
            {
                // Closing only records the acknowledgement. The new set goes into acknowledgedIds,
                // which the evaluation above reads on the next composition.
                acknowledgedIds.value = acknowledgementStore.acknowledge(currentUser!!.userId, rejectedRecord.requestId)
            },
            {
                // Viewing details acknowledges the same way, then opens the commercial flow at
                // PENDING_STATUS with the record in pendingPayment.
                acknowledgeRejectedPayment(
                    acknowledgementStore, currentUser!!.userId, rejectedRecord, acknowledgedIds, pendingPayment,
                    commercialStageState, rejectionDialogVisible, showTrialDialog
                )
            }
        )
    }
    // Composed last, so the exit confirmation sits above every other overlay, including sign-in
    // when onAuthBack raises it.
    if (isExitConfirmationShown(exitConfirmationState)) {
        ExitConfirmationDialog(
            currentLanguage,
            { confirmExit(context, exitConfirmationState) },
            { dismissExitDialog(exitConfirmationState) }
        )
    }
}

@Composable
fun ExitDialogMessage(language: AppLanguage) {
    Text(Strings.exitDialogMessage(language), style = MaterialTheme.typography.bodyMedium)
}

@Composable
fun ExitConfirmButton(onConfirm: () -> Unit, language: AppLanguage) {
    // Uses the theme's error colour for the button, since confirming exit finishes the activity.
    Button(
        onClick = onConfirm,
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
    ) {
        Text(Strings.exitDialogConfirm(language))
    }
}

@Composable
fun ExitCancelButton(onCancel: () -> Unit, language: AppLanguage) {
    OutlinedButton(onClick = onCancel) {
        Text(Strings.exitDialogCancel(language))
    }
}

@Composable
fun RejectedPaymentNotificationDialog(
    record: PaymentRecord,
    language: AppLanguage,
    onClose: () -> Unit,
    onViewDetails: () -> Unit
) {
    // Formatted once per distinct rejection reason
    val rejectionReason = remember(record.rejectionReason) {
        formatRejectionReasonVerbatim(record.rejectionReason)
    }
    // Tapping outside or pressing back calls onClose, which at the call site acknowledges the
    // request, the same as the close button.
    AlertDialog(
        onDismissRequest = onClose,
        containerColor = harmonizedSapphireCard,
        shape = RoundedCornerShape(16.dp),
        title = {
            Text(
                text = RejectedPaymentDialogLabels.title(language),
                color = harmonizedSapphireLossRed,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                ),
                textAlign = TextAlign.Center
            )
        },
        text = {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("rejected_popup_reason_card"),
                shape = RoundedCornerShape(10.dp),
                color = harmonizedSapphireLossRed.copy(alpha = 0.12f),
                border = BorderStroke(1.dp, harmonizedSapphireLossRed)
            ) {
                Text(
                    text = rejectionReason,
                    color = harmonizedSapphireLossRed,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 22.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 16.dp)
                )
            }
        },
        icon = {
            Icon(
                Icons.Rounded.ErrorOutline,
                contentDescription = "Warning",
                tint = harmonizedSapphireLossRed,
                modifier = Modifier
                    .size(30.dp)
                    .testTag("rejected_popup_warning")
            )
        },
        confirmButton = {
            RejectedPaymentViewDetailsButton(onViewDetails, language)
        },
        dismissButton = {
            RejectedPaymentCloseButton(onClose, language)
        }
    )
}
