/*
 * Runs the freight marketplace as one composable that shows whichever screen the view model's
 * state names, inside the marketplace theme and background. State flows down from the view model's
 * uiState into each screen. User actions flow back up as view model calls or as the caller's
 * callbacks. Every screen's scroll or list state is hoisted here, so a back press can first scroll
 * the visible screen to the top. The back handler tries each step in turn: hide the keyboard,
 * scroll to the top, leave selection mode, pop the inner stack. It leaves the flow only when
 * popScreen reports that nothing was popped.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import com.example.localization.AppLanguage
import com.example.model.FreightDetailAccessResult
import com.example.model.FreightExportPayload
import com.example.model.UserAccount
import com.example.ui.theme.FreightBackgroundContainer
import com.example.ui.theme.FreightMarketplaceTheme
import com.example.viewmodel.FreightMarketplaceViewModel
import com.example.viewmodel.FreightScreen
import kotlinx.coroutines.launch

/**
 * shouldInterceptBack lets the caller swallow a back press before any handling here.
 * onBottomNavAction is reached only through the account tab.
 */
@Composable
fun FreightMarketplaceFlow(
    viewModel: FreightMarketplaceViewModel,
    account: UserAccount?,
    language: AppLanguage,
    onNavigateToPlans: () -> Unit,
    onExportToCalculator: (FreightExportPayload) -> Unit,
    onToggleLanguage: () -> Unit,
    onBackToApp: () -> Unit,
    onExitFlow: () -> Unit = onBackToApp,
    onBottomNavAction: () -> Unit = {},
    shouldInterceptBack: () -> Boolean = { false }
) {
    // collectAsState recomposes on each new state, so the branches, lambdas and back handler below
    // read the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Keyboard visibility feeds both the back handler and the hiding of the shared bottom bar.
    val isImeVisible = rememberSafeIsImeVisible()
    val keyboardController = LocalSoftwareKeyboardController.current
    // The scope is tied to this composition, so scroll animations started by scrollToTop stop when
    // the flow leaves composition.
    val baseScope = rememberCoroutineScope()

    // Keyed on the user id, so this reruns when a user signs in, signs out or switches accounts.
    // The sync call comes first so the list load runs after the view model has the current id,
    // which is null without an account.
    LaunchedEffect(account?.userId) {
        viewModel.syncAuthenticatedUser(account?.userId)
        viewModel.ensureMainListLoaded()
    }

    // Reruns when subscription status or expiry changes. It reloads the detail only when the user
    // is on the full detail screen and the last result was AccessLocked. Once a plan becomes
    // active, a locked ad is fetched again without leaving the screen.
    LaunchedEffect(account?.isSubscriptionActive(), account?.subscriptionExpiresAtMillis) {
        val current = uiState.currentScreen
        val denied = uiState.detailAccessResult is FreightDetailAccessResult.AccessLocked
        if (current == FreightScreen.FULL_DETAIL && denied) {
            viewModel.refreshCurrentDetail()
        }
    }

    // These states are created whatever the current screen is, so each screen keeps its position
    // while another is shown and when the user returns.
    val mainListState = rememberLazyListState()
    val searchResultsListState = rememberLazyListState()
    val myAdsListState = rememberLazyListState()
    val searchScreenScrollState = rememberScrollState()
    // Keyed on the selected ad and on whether detail is showing. Opening a different ad, or coming
    // back to detail from another screen, gives a fresh ScrollState at 0 instead of the old
    // offset.
    val fullDetailScrollState = remember(uiState.selectedAdId, uiState.currentScreen == FreightScreen.FULL_DETAIL) { ScrollState(0) }
    val postFormScrollState = rememberScrollState()
    val reviewConfirmScrollState = rememberScrollState()
    val publishSuccessScrollState = rememberScrollState()
    val exportPreviewScrollState = rememberScrollState()

    // The animate calls suspend, so each call launches a coroutine. The when covers every
    // FreightScreen and touches only the state of the screen now showing.
    val scrollToTop: () -> Unit = {
        baseScope.launch {
            when (uiState.currentScreen) {
                FreightScreen.MAIN_LIST -> mainListState.animateScrollToItem(0)
                FreightScreen.SEARCH -> searchScreenScrollState.animateScrollTo(0)
                FreightScreen.SEARCH_RESULTS -> searchResultsListState.animateScrollToItem(0)
                FreightScreen.FULL_DETAIL -> fullDetailScrollState.animateScrollTo(0)
                FreightScreen.POST_FORM -> postFormScrollState.animateScrollTo(0)
                FreightScreen.REVIEW_CONFIRM -> reviewConfirmScrollState.animateScrollTo(0)
                FreightScreen.PUBLISH_SUCCESS -> publishSuccessScrollState.animateScrollTo(0)
                FreightScreen.MY_ADS -> myAdsListState.animateScrollToItem(0)
                FreightScreen.EXPORT_PREVIEW -> exportPreviewScrollState.animateScrollTo(0)
            }
        }
    }

    // This is true when the current screen is away from its top. For lazy lists both the index and
    // the offset count. With index 0 and offset 40 the list still counts as scrolled, so back
    // scrolls it up first.
    val canScrollContent = when (uiState.currentScreen) {
        FreightScreen.MAIN_LIST -> mainListState.firstVisibleItemIndex > 0 || mainListState.firstVisibleItemScrollOffset > 0
        FreightScreen.SEARCH -> searchScreenScrollState.value > 0
        FreightScreen.SEARCH_RESULTS -> searchResultsListState.firstVisibleItemIndex > 0 || searchResultsListState.firstVisibleItemScrollOffset > 0
        FreightScreen.FULL_DETAIL -> fullDetailScrollState.value > 0
        FreightScreen.POST_FORM -> postFormScrollState.value > 0
        FreightScreen.REVIEW_CONFIRM -> reviewConfirmScrollState.value > 0
        FreightScreen.PUBLISH_SUCCESS -> publishSuccessScrollState.value > 0
        FreightScreen.MY_ADS -> myAdsListState.firstVisibleItemIndex > 0 || myAdsListState.firstVisibleItemScrollOffset > 0
        FreightScreen.EXPORT_PREVIEW -> exportPreviewScrollState.value > 0
    }

    // When none of these hold, the handler is disabled and the press goes to the next back handler
    // in the dispatcher.
    val isBackHandlingEnabled = isImeVisible || canScrollContent || uiState.canPopInnerBackStack || uiState.isMyAdsSelectionMode

    BackHandler(enabled = isBackHandlingEnabled) {
        // A true result consumes the press without doing anything else.
        if (shouldInterceptBack()) return@BackHandler
        if (isImeVisible) {
            keyboardController?.hide()
        } else if (canScrollContent) {
            scrollToTop()
        } else if (!uiState.isPublishing && !uiState.isDeletingAds) {
            if (uiState.isMyAdsSelectionMode) {
                viewModel.exitMyAdsSelectionMode()
            } else {
                // popScreen returns false when there is no inner screen to go back to, and only
                // then does the flow hand control back to the app.
                val poppedInnerScreen = viewModel.popScreen()
                if (!poppedInnerScreen) onBackToApp()
            }
        }
    }

    FreightMarketplaceTheme {
        FreightBackgroundContainer {
            // All tabs are disabled while publishing or deleting. The account click checks the
            // same two flags again before calling the caller's action.
            val persistentBottomBar: @Composable () -> Unit = {
                FreightBottomNavigationBar(
                    language = language,
                    selectedTab = uiState.activeBottomTab,
                    onHomeClick = { viewModel.navigateToRootMainList(false) },
                    onSearchClick = { viewModel.openSearchScreen() },
                    onPostClick = { viewModel.openPostForm(false) },
                    onMyAdsClick = { viewModel.openMyAds() },
                    enabled = !uiState.isPublishing && !uiState.isDeletingAds,
                    onAccountClick = {
                        if (!uiState.isPublishing && !uiState.isDeletingAds) {
                            onBottomNavAction()
                        }
                    }
                )
            }

            // Bottom bar that hides while the keyboard is shown
            val sharedDetailBottomBar: @Composable () -> Unit = {
                MarketplaceAnimatedBottomBarWrapper(
                    visible = !isImeVisible,
                    imeHides = isImeVisible
                ) {
                    persistentBottomBar()
                }
            }

            // Detail, review, success and export preview use the bottom bar that hides with the
            // keyboard. Main list, search, search results, post form and my ads keep the bar
            // visible.
            when (uiState.currentScreen) {
                FreightScreen.MAIN_LIST -> {
                    // Only the main list's own back action leaves the flow directly. Every other
                    // screen pops the inner stack through the view model.
                    FreightMainListScreen(
                        uiState = uiState,
                        viewModel = viewModel,
                        language = language,
                        onBack = onBackToApp,
                        onToggleLanguage = onToggleLanguage,
                        bottomBar = persistentBottomBar,
                        listState = mainListState
                    )
                }
                FreightScreen.SEARCH -> {
                    FreightSearchScreen(
                        uiState = uiState,
                        viewModel = viewModel,
                        language = language,
                        onBack = { viewModel.popScreen() },
                        onToggleLanguage = onToggleLanguage,
                        bottomBar = persistentBottomBar,
                        scrollState = searchScreenScrollState
                    )
                }
                FreightScreen.SEARCH_RESULTS -> {
                    FreightSearchResultsScreen(
                        uiState = uiState,
                        viewModel = viewModel,
                        language = language,
                        onBack = { viewModel.popScreen() },
                        onToggleLanguage = onToggleLanguage,
                        footer = persistentBottomBar,
                        listState = searchResultsListState
                    )
                }
                FreightScreen.FULL_DETAIL -> {
                    FreightFullDetailScreen(
                        uiState = uiState,
                        account = account,
                        viewModel = viewModel,
                        language = language,
                        onNavigateToPlans = onNavigateToPlans,
                        onPopBack = { viewModel.popScreen() },
                        onToggleLanguage = onToggleLanguage,
                        bottomNavigationBar = sharedDetailBottomBar,
                        scrollState = fullDetailScrollState
                    )
                }
                FreightScreen.POST_FORM -> {
                    FreightPostFormScreen(
                        uiState = uiState,
                        account = account,
                        viewModel = viewModel,
                        language = language,
                        onPopBack = { viewModel.popScreen() },
                        onToggleLanguage = onToggleLanguage,
                        bottomNavigationBar = persistentBottomBar,
                        scrollState = postFormScrollState
                    )
                }
                FreightScreen.REVIEW_CONFIRM -> {
                    // Editing pops back to the form that pushed this screen. Publishing passes the
                    // current language to the view model.
                    FreightReviewConfirmScreen(
                        uiState = uiState,
                        viewModel = viewModel,
                        language = language,
                        onEditForm = { viewModel.popScreen() },
                        onPublish = { viewModel.publishCurrentDraft(language) },
                        onToggleLanguage = onToggleLanguage,
                        bottomBar = sharedDetailBottomBar,
                        scrollState = reviewConfirmScrollState
                    )
                }
                FreightScreen.PUBLISH_SUCCESS -> {
                    // The main list here is opened with true, while the home tab passes false.
                    // Post another starts a new draft through the view model.
                    FreightPublishSuccessScreen(
                        uiState = uiState,
                        viewModel = viewModel,
                        language = language,
                        onGoMyAds = { viewModel.openMyAds() },
                        onGoMainList = { viewModel.navigateToRootMainList(true) },
                        onPostAnother = { viewModel.startPostAnotherAd() },
                        onToggleLanguage = onToggleLanguage,
                        bottomBar = sharedDetailBottomBar,
                        scrollState = publishSuccessScrollState
                    )
                }
                FreightScreen.MY_ADS -> {
                    FreightMyAdsScreen(
                        uiState = uiState,
                        viewModel = viewModel,
                        language = language,
                        onBack = { viewModel.popScreen() },
                        onToggleLanguage = onToggleLanguage,
                        bottomBar = persistentBottomBar,
                        listState = myAdsListState
                    )
                }
                FreightScreen.EXPORT_PREVIEW -> {
                    // This screen gets only the pending payload, not the view model. Export goes
                    // straight to the caller's callback without passing through the view model.
                    FreightExportPreviewScreen(
                        payload = uiState.pendingExportPayload,
                        language = language,
                        onExport = onExportToCalculator,
                        onPopBack = { viewModel.popScreen() },
                        onToggleLanguage = onToggleLanguage,
                        bottomNavigationBar = sharedDetailBottomBar,
                        scrollState = exportPreviewScrollState
                    )
                }
            }
        }
    }
}
