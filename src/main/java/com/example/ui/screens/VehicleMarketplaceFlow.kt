/*
 * Hosts the vehicle marketplace: it collects the view model's UI state, keeps one scroll or list
 * state per screen and tab, and draws a screen chosen by the current route and, on the main tabs,
 * the active tab. Screen callbacks call view model actions directly. Each back press does one
 * step, in this order: a caller hook, hiding the keyboard, scrolling the visible screen to its
 * top, popping the view model's history, and finally onBackToApp. The detail screen's scroll
 * offset is stored per listing in the view model, so it survives a trip to the photo gallery.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.example.localization.AppLanguage
import com.example.model.UserAccount
import com.example.ui.theme.FreightBackgroundContainer
import com.example.ui.theme.FreightMarketplaceTheme
import com.example.viewmodel.VehicleBottomTab
import com.example.viewmodel.VehicleMarketplaceUiState
import com.example.viewmodel.VehicleMarketplaceViewModel
import com.example.viewmodel.VehicleMoreSubScreen
import com.example.viewmodel.VehicleRouteScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun VehicleMarketplaceFlow(
    viewModel: VehicleMarketplaceViewModel,
    userAccount: UserAccount?,
    language: AppLanguage,
    onToggleLanguage: () -> Unit,
    onBackToApp: () -> Unit,
    onNavigateToContactUs: () -> Unit,
    isBackHandled: () -> Boolean = { false },
) {
    // Every state change recomposes the whole flow, so the route switch, the back rules and the
    // bottom bar all read the same snapshot.
    val ui by viewModel.uiState.collectAsState()
    // Keyboard visibility feeds two things: the first step of back handling and whether the More
    // tab's animated bottom bar is shown.
    val imeVisible = rememberSafeIsImeVisible()
    val keyboardController = LocalSoftwareKeyboardController.current
    val coroutineScope = rememberCoroutineScope()
    // List and scroll states are remembered here, not inside the screens, so switching tabs keeps
    // each position and the back handler can scroll whichever one is visible.
    val homeListState = rememberLazyListState()
    val buyListState = rememberLazyListState()
    val myAdsListState = rememberLazyListState()
    val filterScrollState = rememberScrollState()
    val selectedListingId = ui.selectedListing?.adId
    // Keyed on the listing id, so opening a different listing creates a fresh state. It starts at
    // that listing's saved offset, or 0 when none is stored; for example, a saved 640 makes the
    // new state start at 640.
    val detailScrollState = remember(ui.selectedListing?.adId) {
        ScrollState(initial = ui.selectedListing?.adId?.let { ui.detailScrollOffsets[it] } ?: 0)
    }
    // The second key is the route test itself, so the state is rebuilt when entering or leaving
    // the owner detail route and when the listing changes. Owner detail therefore always opens at
    // the top and stores no offset.
    val ownerAdDetailScrollState = remember(selectedListingId, ui.currentRoute == VehicleRouteScreen.OWNER_AD_DETAIL) {
        ScrollState(initial = 0)
    }
    val sellStep1ScrollState = rememberScrollState()
    val sellStep2ScrollState = rememberScrollState()
    val sellStep3ScrollState = rememberScrollState()
    val sellStep4ScrollState = rememberScrollState()
    val moreMenuScrollState = rememberScrollState()
    // Rebuilt whenever the More sub-screen or the plan guide tier changes, so each of these pages
    // opens at the top. The menu keeps its own state.
    val moreSubScreenScrollState = remember(ui.moreSubScreen, ui.selectedPlanGuideTier) {
        ScrollState(initial = 0)
    }
    val currentUserId = userAccount?.userId
    val currentUserName = userAccount?.displayName
    // Keyed on the id and display name, so the user is synced again on any change, including
    // sign-out, when both become null.
    LaunchedEffect(currentUserId, currentUserName) {
        viewModel.syncUser(userAccount?.userId, userAccount?.displayName)
    }

    // Runs when the route or the selected listing changes. On arriving at the detail route it
    // moves the state to the stored offset if the two differ. For example, with 640 stored and the
    // state reading 0, it scrolls to 640.
    LaunchedEffect(ui.currentRoute, selectedListingId) {
        if (ui.currentRoute == VehicleRouteScreen.LISTING_DETAIL && selectedListingId != null) {
            val targetOffset = ui.detailScrollOffsets[selectedListingId] ?: 0
            if (detailScrollState.value != targetOffset) {
                detailScrollState.scrollTo(targetOffset)
            }
        }
    }

    // True when the visible screen is scrolled away from its top. The gallery always counts as at
    // the top, so back there goes straight to navigation. A lazy list counts as scrolled if its
    // first visible index or its offset is above 0, so index 0 with offset 12 is still scrolled.
    val isScrolledAwayFromTop = when (ui.currentRoute) {
        VehicleRouteScreen.PHOTO_GALLERY -> false
        VehicleRouteScreen.BUY_FILTER -> filterScrollState.value > 0
        VehicleRouteScreen.LISTING_DETAIL -> detailScrollState.value > 0
        VehicleRouteScreen.OWNER_AD_DETAIL -> ownerAdDetailScrollState.value > 0
        VehicleRouteScreen.MAIN_TABS -> {
            when (ui.activeTab) {
                VehicleBottomTab.HOME -> homeListState.firstVisibleItemIndex > 0 || homeListState.firstVisibleItemScrollOffset > 0
                VehicleBottomTab.BUY_TRUCK -> buyListState.firstVisibleItemIndex > 0 || buyListState.firstVisibleItemScrollOffset > 0
                VehicleBottomTab.MY_ADS -> myAdsListState.firstVisibleItemIndex > 0 || myAdsListState.firstVisibleItemScrollOffset > 0
                VehicleBottomTab.SELL_MY_CAR -> {
                    // Steps 1 to 3 map to their own states. Any other step value, 0 and 5
                    // included, reads the step 4 state, matching the choice made in
                    // handleVehicleBack.
                    val currentScroll = when (ui.sellStep) {
                        1 -> sellStep1ScrollState.value
                        2 -> sellStep2ScrollState.value
                        3 -> sellStep3ScrollState.value
                        else -> sellStep4ScrollState.value
                    }
                    currentScroll > 0
                }
                VehicleBottomTab.MORE -> if (ui.moreSubScreen == VehicleMoreSubScreen.MENU) {
                    moreMenuScrollState.value > 0
                } else {
                    moreSubScreenScrollState.value > 0
                }
            }
        }
    }

    // True only on the main tabs with the Home tab active.
    val isAtHomeRoot = ui.currentRoute == VehicleRouteScreen.MAIN_TABS &&
        ui.activeTab == VehicleBottomTab.HOME &&
        (ui.activeTab != VehicleBottomTab.MORE || ui.moreSubScreen == VehicleMoreSubScreen.MENU) &&
        (ui.activeTab != VehicleBottomTab.SELL_MY_CAR || ui.sellStep <= 1)
    
    // Leaving to the system needs all four conditions at once: keyboard hidden, screen at its top,
    // no history to pop, and at the home root. If any one fails, the handler below stays enabled
    // and the press is consumed here.
    val backGoesToSystem = !imeVisible && !isScrolledAwayFromTop && !ui.canPopHistory && isAtHomeRoot

    // At the home root with nothing to scroll or pop, back is left to the system.
    BackHandler(enabled = !backGoesToSystem) {
        // The lambda captures the values from this composition, including ui, so the handler acts
        // on the state that was drawn when the press came in.
        handleVehicleBack(
            isBackHandled = isBackHandled,
            imeVisible = imeVisible,
            keyboardController = keyboardController,
            canInternalScroll = isScrolledAwayFromTop,
            coroutineScope = coroutineScope,
            model = viewModel,
            onBackToApp = onBackToApp,
            filterScrollState = filterScrollState,
            detailScrollState = detailScrollState,
            selectedListingId = selectedListingId,
            ownerAdDetailScrollState = ownerAdDetailScrollState,
            homeListState = homeListState,
            buyListState = buyListState,
            myAdsListState = myAdsListState,
            sellStep1ScrollState = sellStep1ScrollState,
            sellStep2ScrollState = sellStep2ScrollState,
            sellStep3ScrollState = sellStep3ScrollState,
            sellStep4ScrollState = sellStep4ScrollState,
            moreMenuScrollState = moreMenuScrollState,
            moreSubScreenScrollState = moreSubScreenScrollState,
            ui = ui
        )
    }

    FreightMarketplaceTheme {
        FreightBackgroundContainer {
            // The plain bar is passed to every tab except More, which gets the animated wrapper
            // below.
            val bottomBar: @Composable () -> Unit = {
                VehicleBottomNavigationBar(
                    language = language,
                    activeTab = ui.activeTab,
                    sellHasIncompleteUpload = ui.hasIncompleteUploadWarning,
                    unreadNotificationCount = ui.unreadNotificationCount,
                    onSelectTab = { tab -> viewModel.selectBottomTab(tab) }
                )
            }
            // Hidden while the keyboard is up. Only the More host receives this version.
            val animatedBottomBar: @Composable () -> Unit = {
                MarketplaceAnimatedBottomBarWrapper(
                    visible = !imeVisible,
                    imeHides = imeVisible
                ) {
                    bottomBar()
                }
            }
            // The gallery and both detail routes need a selected listing. When it is null they
            // draw nothing inside the background container.
            when (ui.currentRoute) {
                VehicleRouteScreen.PHOTO_GALLERY -> {
                    val selected = ui.selectedListing
                    if (selected != null) {
                        VehicleVerticalGalleryScreen(
                            photos = selected.photos,
                            initialIndex = ui.galleryInitialIndex,
                            language = language,
                            onBack = { viewModel.navigateBack() },
                            onToggleLanguage = onToggleLanguage
                        )
                    }
                }
                VehicleRouteScreen.BUY_FILTER -> {
                    VehicleFilterScreen(
                        ui = ui,
                        language = language,
                        onBack = { viewModel.navigateBack() },
                        onToggleLanguage = onToggleLanguage,
                        onToggleCategory = viewModel::toggleDraftFilterCategory,
                        onToggleRegion = viewModel::toggleDraftFilterRegion,
                        onPriceChanged = { minP, maxP -> viewModel.updateDraftFilterPrice(minP, maxP) },
                        onYearChanged = { minY, maxY -> viewModel.updateDraftFilterYear(minY, maxY) },
                        onClearDraft = viewModel::clearDraftFilter,
                        onApply = { viewModel.executeFilterSearch(language) },
                        scrollState = filterScrollState
                    )
                }
                VehicleRouteScreen.LISTING_DETAIL -> {
                    val selected = ui.selectedListing
                    if (selected != null) {
                        VehicleDetailScreen(
                            listing = selected,
                            language = language,
                            onBack = { viewModel.navigateBack() },
                            onToggleLanguage = onToggleLanguage,
                            onOpenGallery = { index ->
                                viewModel.saveDetailScrollOffset(selected.adId, detailScrollState.value)
                                viewModel.openPhotoGallery(index)
                            },
                            scrollState = detailScrollState,
                            onRetryDetail = { viewModel.retrySelectedListingDetail() }
                        )
                    }
                }
                VehicleRouteScreen.OWNER_AD_DETAIL -> {
                    val selected = ui.selectedListing
                    if (selected != null) {
                        VehicleOwnerAdDetailScreen(
                            listing = selected,
                            language = language,
                            onBack = { viewModel.navigateBack() },
                            onToggleLanguage = onToggleLanguage,
                            onMarkAsSold = { viewModel.markSelectedOwnerAdSold(language) },
                            onHideFromApp = { viewModel.hideSelectedOwnerAd(language) },
                            onRequestUpgrade = { tier, duration, wallet, last4, transactionId ->
                                viewModel.submitOwnerUpgradeOrRenewal(
                                    selected,
                                    tier,
                                    duration,
                                    wallet,
                                    last4,
                                    transactionId,
                                    language
                                )
                            },
                            scrollState = ownerAdDetailScrollState
                        )
                    }
                }
                VehicleRouteScreen.MAIN_TABS -> {
                    when (ui.activeTab) {
                        VehicleBottomTab.HOME -> {
                            VehicleHomeScreen(
                                uiState = ui,
                                language = language,
                                listState = homeListState,
                                onBack = {
                                    if (!viewModel.navigateBack()) {
                                        onBackToApp()
                                    }
                                },
                                onToggleLanguage = onToggleLanguage,
                                onBrowseAllClick = { viewModel.selectBottomTab(VehicleBottomTab.BUY_TRUCK) },
                                onSellMyCarClick = { viewModel.selectBottomTab(VehicleBottomTab.SELL_MY_CAR) },
                                onCarouselCardClick = { listing ->
                                    viewModel.openFromHomeCarousel(listing)
                                    // The pinned listing leads the feed, so the feed opens at its top.
                                    buyListState.requestScrollToItem(0)
                                },
                                onManualCarouselSwipe = { tier, index -> viewModel.onHomeCarouselManualSwipe(tier, index) },
                                bottomBar = bottomBar
                            )
                        }
                        VehicleBottomTab.BUY_TRUCK -> {
                            VehicleBuyTruckFeedScreen(
                                ui = ui,
                                language = language,
                                buyListState = buyListState,
                                onBackFromVehicle = {
                                    if (!viewModel.navigateBack()) {
                                        onBackToApp()
                                    }
                                },
                                onToggleLanguage = onToggleLanguage,
                                onOpenFilter = viewModel::openBuyFilterScreen,
                                onClearFilter = viewModel::clearDraftFilter,
                                onLoadMorePaid = viewModel::loadMoreBuyTruck,
                                onLoadMoreNormal = { viewModel.loadMoreBuyTruck() },
                                onOpenListing = { listing -> viewModel.openListingDetail(listing, VehicleBottomTab.BUY_TRUCK) },
                                bottomBar = bottomBar
                            )
                        }
                        VehicleBottomTab.MY_ADS -> {
                            VehicleMyAdsScreen(
                                ui = ui,
                                viewModel = viewModel,
                                language = language,
                                myAdsListState = myAdsListState,
                                onBackFromVehicle = {
                                    if (!viewModel.navigateBack()) {
                                        onBackToApp()
                                    }
                                },
                                onToggleLanguage = onToggleLanguage,
                                bottomBar = bottomBar
                            )
                        }
                        VehicleBottomTab.SELL_MY_CAR -> {
                            // A blank or missing display name falls back to the fixed seller
                            // label.
                            val resolvedSellerName = userAccount?.displayName?.takeIf { it.isNotBlank() }
                                ?: "Origin Seller"
                            VehicleSellWizardScreen(
                                ui = ui,
                                viewModel = viewModel,
                                currentUserDisplayName = resolvedSellerName,
                                language = language,
                                onBackFromVehicle = {
                                    if (!viewModel.navigateBack()) {
                                        onBackToApp()
                                    }
                                },
                                onToggleLanguage = onToggleLanguage,
                                bottomBar = bottomBar,
                                sellStep1ScrollState = sellStep1ScrollState,
                                sellStep2ScrollState = sellStep2ScrollState,
                                sellStep3ScrollState = sellStep3ScrollState,
                                sellStep4ScrollState = sellStep4ScrollState
                            )
                        }
                        VehicleBottomTab.MORE -> {
                            VehicleMoreHostScreen(
                                ui = ui,
                                viewModel = viewModel,
                                userAccount = userAccount,
                                language = language,
                                onBackFromVehicle = {
                                    if (!viewModel.navigateBack()) {
                                        onBackToApp()
                                    }
                                },
                                onToggleLanguage = onToggleLanguage,
                                onNavigateToContactUs = onNavigateToContactUs,
                                bottomBar = animatedBottomBar,
                                moreMenuScrollState = moreMenuScrollState,
                                moreSubScreenScrollState = moreSubScreenScrollState
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Performs one back step and returns. A caller hook that returns true ends it at once. Otherwise a
 * visible keyboard is hidden, or a scrolled screen is animated back to its top. Only when none of
 * these apply does it pop the view model's history, and if nothing is popped it calls onBackToApp.
 * As a result a scrolled screen with the keyboard open needs three presses to navigate.
 */
private fun handleVehicleBack(
    isBackHandled: () -> Boolean,
    imeVisible: Boolean,
    keyboardController: SoftwareKeyboardController?,
    canInternalScroll: Boolean,
    coroutineScope: CoroutineScope,
    model: VehicleMarketplaceViewModel,
    onBackToApp: () -> Unit,
    filterScrollState: ScrollState,
    detailScrollState: ScrollState,
    selectedListingId: String?,
    ownerAdDetailScrollState: ScrollState,
    homeListState: LazyListState,
    buyListState: LazyListState,
    myAdsListState: LazyListState,
    sellStep1ScrollState: ScrollState,
    sellStep2ScrollState: ScrollState,
    sellStep3ScrollState: ScrollState,
    sellStep4ScrollState: ScrollState,
    moreMenuScrollState: ScrollState,
    moreSubScreenScrollState: ScrollState,
    ui: VehicleMarketplaceUiState
) {
    // Lets the host take the press first. The default hook returns false, so the flow handles the
    // press.
    if (isBackHandled()) return

    // Hiding the keyboard uses up the press. With no controller available nothing is hidden, but
    // the press is still consumed.
    if (imeVisible) {
        keyboardController?.hide()
        return
    }

    // A scrolled screen first scrolls back to the top before navigating.
    if (canInternalScroll) {
        // The scroll calls suspend, so they run in the composition's coroutine scope and this
        // function returns without waiting. A later press sees the new position only once the
        // animation has moved the state.
        coroutineScope.launch {
            when (ui.currentRoute) {
                VehicleRouteScreen.PHOTO_GALLERY -> Unit
                VehicleRouteScreen.BUY_FILTER -> filterScrollState.animateScrollTo(0)
                VehicleRouteScreen.LISTING_DETAIL -> {
                    detailScrollState.animateScrollTo(0)
                    // The stored offset is reset to 0 as well. Otherwise the restore effect would
                    // put the listing back at its old position on a later visit.
                    selectedListingId?.let { adId ->
                        model.saveDetailScrollOffset(adId, 0)
                    }
                }
                VehicleRouteScreen.OWNER_AD_DETAIL -> ownerAdDetailScrollState.animateScrollTo(0)
                VehicleRouteScreen.MAIN_TABS -> {
                    when (ui.activeTab) {
                        // Scrolls to item 0 with offset 0, so both parts of the isScrolledAwayFromTop check
                        // drop back to 0.
                        VehicleBottomTab.HOME -> homeListState.animateScrollToItem(0, 0)
                        VehicleBottomTab.BUY_TRUCK -> buyListState.animateScrollToItem(0, 0)
                        VehicleBottomTab.MY_ADS -> myAdsListState.animateScrollToItem(0, 0)
                        VehicleBottomTab.SELL_MY_CAR -> {
                            // Uses the same step-to-state mapping as the scroll check, so the
                            // state being tested is the one that gets reset.
                            val state = when (ui.sellStep) {
                                1 -> sellStep1ScrollState
                                2 -> sellStep2ScrollState
                                3 -> sellStep3ScrollState
                                else -> sellStep4ScrollState
                            }
                            state.animateScrollTo(0)
                        }
                        VehicleBottomTab.MORE -> {
                            if (ui.moreSubScreen == VehicleMoreSubScreen.MENU) {
                                moreMenuScrollState.animateScrollTo(0)
                            } else {
                                moreSubScreenScrollState.animateScrollTo(0)
                            }
                        }
                    }
                }
            }
        }
        return
    }

    // Reached only with the keyboard hidden and the screen at its top. A false result means there
    // was no history to pop, so control goes back to the app.
    if (!model.navigateBack()) {
        onBackToApp()
    }
}
