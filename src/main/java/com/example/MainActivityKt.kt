package com.example

import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.AppDatabase
import com.example.data.AuthAndLicensingRepository
import com.example.ui.components.AppModalNavigationDrawer
import com.example.ui.components.AppNavDestination
import com.example.ui.screens.AboutAppScreen
import com.example.ui.screens.AccountScreen
import com.example.ui.screens.ContactUsScreen
import com.example.ui.screens.DisclaimerScreen
import com.example.ui.screens.FreightMarketplaceScreen
import com.example.ui.screens.HomeDashboardScreen
import com.example.ui.screens.TripFormScreen
import com.example.ui.screens.TripResultScreen
import com.example.ui.screens.VehicleMarketplaceScreen
import com.example.ui.screens.VersionHistoryScreen
import com.example.viewmodel.FreightMarketplaceViewModel
import com.example.viewmodel.TripCalculatorViewModel
import com.example.viewmodel.VehicleMarketplaceViewModel
import kotlinx.coroutines.launch

// Screen-routing body of the app: picks the screen for the current destination and wires its callbacks.
@Composable
fun OriginTripCalculatorApp() {
    val context = LocalContext.current
    // The database is built from the application context rather than the activity, so it is not
    // tied to an activity that can be recreated.
    val application = context.applicationContext as Application

    // 1. ViewModels
    val model: TripCalculatorViewModel = viewModel()
    val vehicleViewModel: VehicleMarketplaceViewModel = viewModel()
    val freightViewModel: FreightMarketplaceViewModel = viewModel()
    // remember keeps one database and repository handle across recompositions. Without it,
    // getDatabase and a new repository would be called on every recomposition.
    val database = remember { AppDatabase.getDatabase(application) }
    val repository = remember {
        AuthAndLicensingRepository(
            userDao = database.userDao(),
            adminDao = database.adminDao(),
            vehicleDao = database.vehicleDao(),
            freightDao = database.freightDao()
        )
    }

    // 2. States (collected from ViewModel)
    val formState by model.formState.collectAsState()
    val currentLanguage by model.language.collectAsState()
    // Reading .value still subscribes this composable to the flow, so a new calculation or
    // subscription change triggers recomposition just as the delegated form does.
    val calculation = model.calculation.collectAsState().value
    val isSubscriptionActive = model.isSubscriptionActive.collectAsState().value

    // 3. Account and navigation back stack
    val currentUser = repository.getLocalUser()
    // Holds the destinations to return to, newest last. It is kept with remember, not
    // rememberSaveable, so it and currentDestination are lost when the activity is recreated.
    val backStack = remember { mutableStateListOf<AppNavDestination>() }

    // 4. Navigation & Dialog States
    var currentDestination by remember { mutableStateOf(AppNavDestination.HOME_DASHBOARD) }

    // Only one of the sign-in, register and simulation modals should be up at once. Every path
    // that opens sign-in first clears the other two.
    var showSignInModal by remember { mutableStateOf(false) }
    var showRegisterModal by remember { mutableStateOf(false) }
    var showSimulationModal by remember { mutableStateOf(false) }
    var showLanguageSelector by remember { mutableStateOf(false) }
    var showSubscriptionScreen by remember { mutableStateOf(false) }
    var showTrialDialog by remember { mutableStateOf(false) }

    // Shared Navigation Drawer State
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Coroutines launched here are cancelled when this composable leaves the composition. This
    // includes the form save started from the calculator.
    val drawerScope = rememberCoroutineScope()

    // Draw the navigation sidebar components
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            AppModalNavigationDrawer(
                currentDestination = currentDestination,
                onDestinationChange = { destination ->
                    currentDestination = destination
                },
                language = currentLanguage,
                drawerState = drawerState
            )
        }
    ) {
        Surface(modifier = Modifier.fillMaxSize()) {
            // Primary Layout (Routed based on destination)
            when (currentDestination) {
                // These callbacks are passed by position, so their order must match
                // HomeDashboardScreen's parameter list exactly.
                AppNavDestination.HOME_DASHBOARD -> {
                    HomeDashboardScreen(
                        currentUser,
                        currentLanguage,
                        isSubscriptionActive,
                        {
                            // The calculator is reachable with either an active subscription or a
                            // signed-in user. Anyone else is sent to sign-in instead.
                            if (isSubscriptionActive || currentUser != null) {
                                // Push the current screen before switching so the shared back
                                // logic can return here.
                                backStack.add(currentDestination)
                                currentDestination = AppNavDestination.CALCULATOR
                            } else {
                                showRegisterModal = false
                                showSimulationModal = false
                                showSignInModal = true
                            }
                        },
                        {
                            showRegisterModal = false
                            showSimulationModal = false
                            showSignInModal = true
                        },
                        {
                            backStack.add(currentDestination)
                            currentDestination = AppNavDestination.FREIGHT_MARKETPLACE
                        },
                        {
                            backStack.add(currentDestination)
                            currentDestination = AppNavDestination.VEHICLE_MARKETPLACE
                        },
                        {
                            backStack.add(currentDestination)
                            currentDestination = AppNavDestination.ACCOUNT
                        },
                        {
                            backStack.add(currentDestination)
                            currentDestination = AppNavDestination.ABOUT_APP
                        },
                        {
                            drawerScope.launch {
                                drawerState.open()
                            }
                        },
                        { model.shareApp(context) },
                        { showLanguageSelector = true }
                    )
                }

                // These destinations render nothing in the Surface. If one becomes current, the
                // routed area is left empty.
                AppNavDestination.LANGUAGE_DIALOG -> {
                    // Language selection is shown as an overlay, not as a routed screen
                }
                AppNavDestination.SUBSCRIPTION_PLANS -> {
                    // Subscription is a modal screen layered above the backdrop
                }

                AppNavDestination.CALCULATOR -> {
                    // A non-null calculation replaces the form with the result. clearResult brings
                    // the form back while staying on CALCULATOR.
                    if (calculation != null) {
                        // Back closes the drawer first, otherwise clears the result to return to the form
                        BackHandler {
                            if (drawerState.isOpen) {
                                drawerScope.launch { drawerState.close() }
                            } else {
                                model.clearResult()
                            }
                        }

                        TripResultScreen(
                            calculation,
                            currentLanguage,
                            { model.clearResult() },
                            { model.clearResult() },
                            { model.exportResult(context) },
                            {
                                drawerScope.launch {
                                    drawerState.open()
                                }
                            }
                        )
                    } else {
                        // No calculation yet: show the input form.
                        TripFormScreen(
                            model,
                            formState,
                            currentLanguage,
                            currentUser,
                            {
                                drawerScope.launch {
                                    // The save runs as a coroutine in drawerScope. It captures the
                                    // form state from the last recomposition, not any edits made
                                    // after it.
                                    repository.saveTripForm(formState)
                                }
                            },
                            {
                                // Users who are not signed in are offered the trial. Signed-in
                                // users go straight to subscription plans.
                                if (currentUser == null) {
                                    showTrialDialog = true
                                } else {
                                    showSubscriptionScreen = true
                                }
                            },
                            {
                                showRegisterModal = false
                                showSimulationModal = false
                                showSignInModal = true
                            },
                            {
                                backStack.add(currentDestination)
                                currentDestination = AppNavDestination.ACCOUNT
                            },
                            {
                                drawerScope.launch {
                                    drawerState.open()
                                }
                            },
                            {
                                // Back is handled in a fixed priority: close the drawer, then hide
                                // the language overlay, then clear a shown result, then pop the
                                // stack, and finally fall back to home. For example, with the
                                // stack [HOME_DASHBOARD, FREIGHT_MARKETPLACE], back returns to
                                // FREIGHT_MARKETPLACE and leaves [HOME_DASHBOARD]. The same chain
                                // is repeated for each screen below, so changes must be made to
                                // every copy.
                                when {
                                    drawerState.isOpen -> drawerScope.launch { drawerState.close() }
                                    showLanguageSelector -> showLanguageSelector = false
                                    // calculation is the value captured at the last recomposition,
                                    // not a fresh read from the ViewModel.
                                    calculation != null -> model.clearResult()
                                    // removeAt(lastIndex) pops the most recently pushed
                                    // destination, giving last-in, first-out order.
                                    backStack.isNotEmpty() -> currentDestination = backStack.removeAt(backStack.lastIndex)
                                    else -> currentDestination = AppNavDestination.HOME_DASHBOARD
                                }
                            }
                        )
                    }
                }

                AppNavDestination.ACCOUNT -> {
                    AccountScreen(
                        currentUser,
                        repository,
                        currentLanguage,
                        { showSubscriptionScreen = true },
                        { showTrialDialog = true },
                        {
                            showRegisterModal = false
                            showSimulationModal = false
                            showSignInModal = true
                        },
                        {
                            // The account screen opens the calculator without the subscription or
                            // sign-in check used on the home screen.
                            backStack.add(currentDestination)
                            currentDestination = AppNavDestination.CALCULATOR
                        },
                        { showSubscriptionScreen = true },
                        { model.shareApp(context) },
                        {
                            when {
                                drawerState.isOpen -> drawerScope.launch { drawerState.close() }
                                showLanguageSelector -> showLanguageSelector = false
                                calculation != null -> model.clearResult()
                                backStack.isNotEmpty() -> currentDestination = backStack.removeAt(backStack.lastIndex)
                                else -> currentDestination = AppNavDestination.HOME_DASHBOARD
                            }
                        }
                    )
                }

                AppNavDestination.ABOUT_APP -> {
                    AboutAppScreen(
                        currentLanguage,
                        {
                            when {
                                drawerState.isOpen -> drawerScope.launch { drawerState.close() }
                                showLanguageSelector -> showLanguageSelector = false
                                calculation != null -> model.clearResult()
                                backStack.isNotEmpty() -> currentDestination = backStack.removeAt(backStack.lastIndex)
                                else -> currentDestination = AppNavDestination.HOME_DASHBOARD
                            }
                        },
                        { model.shareApp(context) }
                    )
                }

                AppNavDestination.VERSION_HISTORY -> {
                    VersionHistoryScreen(
                        currentLanguage,
                        {
                            when {
                                drawerState.isOpen -> drawerScope.launch { drawerState.close() }
                                showLanguageSelector -> showLanguageSelector = false
                                calculation != null -> model.clearResult()
                                backStack.isNotEmpty() -> currentDestination = backStack.removeAt(backStack.lastIndex)
                                else -> currentDestination = AppNavDestination.HOME_DASHBOARD
                            }
                        },
                        { model.shareApp(context) }
                    )
                }

                AppNavDestination.DISCLAIMER -> {
                    DisclaimerScreen(
                        currentLanguage,
                        {
                            when {
                                drawerState.isOpen -> drawerScope.launch { drawerState.close() }
                                showLanguageSelector -> showLanguageSelector = false
                                calculation != null -> model.clearResult()
                                backStack.isNotEmpty() -> currentDestination = backStack.removeAt(backStack.lastIndex)
                                else -> currentDestination = AppNavDestination.HOME_DASHBOARD
                            }
                        },
                        { model.shareApp(context) }
                    )
                }

                AppNavDestination.CONTACT_US -> {
                    ContactUsScreen(
                        currentLanguage,
                        {
                            when {
                                drawerState.isOpen -> drawerScope.launch { drawerState.close() }
                                showLanguageSelector -> showLanguageSelector = false
                                calculation != null -> model.clearResult()
                                backStack.isNotEmpty() -> currentDestination = backStack.removeAt(backStack.lastIndex)
                                else -> currentDestination = AppNavDestination.HOME_DASHBOARD
                            }
                        },
                        { model.shareApp(context) }
                    )
                }

                AppNavDestination.VEHICLE_MARKETPLACE -> {
                    VehicleMarketplaceScreen(
                        vehicleViewModel,
                        currentUser,
                        currentLanguage,
                        {
                            when {
                                drawerState.isOpen -> drawerScope.launch { drawerState.close() }
                                showLanguageSelector -> showLanguageSelector = false
                                calculation != null -> model.clearResult()
                                backStack.isNotEmpty() -> currentDestination = backStack.removeAt(backStack.lastIndex)
                                else -> currentDestination = AppNavDestination.HOME_DASHBOARD
                            }
                        },
                        { model.shareApp(context) },
                        {
                            backStack.add(currentDestination)
                            currentDestination = AppNavDestination.FREIGHT_MARKETPLACE
                        },
                        {
                            drawerScope.launch {
                                drawerState.open()
                            }.start()
                        }
                    )
                }

                AppNavDestination.FREIGHT_MARKETPLACE -> {
                    FreightMarketplaceScreen(
                        freightViewModel,
                        currentUser,
                        currentLanguage,
                        {
                            showRegisterModal = false
                            showSimulationModal = false
                            showSignInModal = true
                        },
                        { payload ->
                            if (currentUser == null) {
                                showRegisterModal = false
                                showSimulationModal = false
                                showSignInModal = true
                            } else {
                                // The form is filled from the freight payload before the switch,
                                // so the calculator opens with it already applied. A user who is
                                // not signed in neither changes the form nor leaves this screen.
                                model.updateForm(payload)
                                backStack.add(currentDestination)
                                currentDestination = AppNavDestination.CALCULATOR
                            }
                        },
                        { model.shareApp(context) },
                        {
                            when {
                                drawerState.isOpen -> drawerScope.launch { drawerState.close() }
                                showLanguageSelector -> showLanguageSelector = false
                                calculation != null -> model.clearResult()
                                backStack.isNotEmpty() -> currentDestination = backStack.removeAt(backStack.lastIndex)
                                else -> currentDestination = AppNavDestination.HOME_DASHBOARD
                            }
                        },
                        {
                            backStack.add(currentDestination)
                            currentDestination = AppNavDestination.ACCOUNT
                        },
                        {
                            backStack.add(currentDestination)
                            currentDestination = AppNavDestination.VEHICLE_MARKETPLACE
                        },
                        {
                            drawerScope.launch {
                                drawerState.open()
                            }.start()
                        }
                    )
                }
            }
        }
    }
}
