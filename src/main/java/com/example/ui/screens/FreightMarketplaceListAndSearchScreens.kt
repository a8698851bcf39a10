/*
 * Renders the freight marketplace's newest-ads list, its search form and its search results in
 * Jetpack Compose, along with the cards those screens share. Each screen pairs
 * rememberMarketplaceScrollChromeController with MarketplaceScrollChromeScaffold, and hands the
 * returned nested scroll connection to its scrolling body so the scaffold's header and bars can
 * follow the scroll. Display data comes in as FreightMarketplaceUiState, and ad and search actions
 * go to FreightMarketplaceViewModel methods. The search screen also keeps two picker-open flags of
 * its own. The lists build their items by picking one of four cases from the state (loading,
 * error, empty or ads), and then reuse the shared summary, error, empty and picker-field
 * composables.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.model.City
import com.example.model.FreightCargoCategories
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPublicAd
import com.example.ui.components.CityPickerAppearance
import com.example.ui.components.CityPickerModal
import com.example.ui.theme.MarketplaceBorderStrong
import com.example.ui.theme.MarketplaceLayeredCardSurface
import com.example.ui.theme.freightCardSurfaceBrush
import com.example.ui.theme.marketplaceAlertRedDiagonalBrush
import com.example.ui.theme.marketplaceAquaAccent
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMintBorder
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePastelGreenDiagonalBrush
import com.example.ui.theme.marketplacePastelGreenText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplacePrimaryBlueDiagonalBrush
import com.example.ui.theme.marketplaceSlateText
import com.example.viewmodel.FreightBottomTab
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

/**
 * Entry composable for the newest-ads screen. The branded header goes in the scaffold's header
 * slot, the tappable search trigger goes in its secondary top bar, and the ads list is the body.
 * listState has a remembered default, but a caller can pass its own state to keep the scroll
 * position outside this composable. The same state is given to the chrome controller and to the
 * LazyColumn, so both see one scroll position.
 */
@Composable
fun FreightMainListScreen(
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit = {},
    listState: LazyListState = rememberLazyListState(),
) {
    // The keyboard visibility read here goes only to the scaffold. The list body does not read it.
    val imeVisible = rememberSafeIsImeVisible()
    // The collapsible search bar is switched on both here (hasCollapsibleSearchBar) and on the
    // scaffold below (collapseSecondaryBar). Change both together, or the controller and the
    // scaffold get different settings.
    val (chrome, nestedScroll) = rememberMarketplaceScrollChromeController(
        listState = listState,
        hasCollapsibleSearchBar = true,
    )
    // The scaffold's padding reaches the list only as content padding. The list itself fills the
    // whole box, so rows can scroll into the space that the header and bottom bar cover.
    MarketplaceScrollChromeScaffold(
        chromeState = chrome,
        imeVisible = imeVisible,
        collapseSecondaryBar = true,
        headerContent = {
            freightMainListScreenTopBar(
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        secondaryTopBar = {
            freightMainListScreenSearchBar(
                viewModel = viewModel,
                language = language,
            )
        },
        bottomBar = bottomBar,
    ) { paddingValues ->
        FreightMainListContent(
            nestedScrollConnection = nestedScroll,
            listState = listState,
            uiState = uiState,
            language = language,
            model = viewModel,
            innerPadding = paddingValues,
        )
    }
}

/**
 * Header for the newest-ads screen. It sets the main title and a fixed test tag on the back
 * button, so UI tests can find that button by the tag string.
 */
@Composable
private fun freightMainListScreenTopBar(
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
) {
    FreightBrandedHeader(
        title = FreightStrings.mainHeaderTitle(language),
        language = language,
        onBack = onBack,
        onToggleLanguage = onToggleLanguage,
        backButtonTag = "freight_marketplace_back_button",
    )
}

/**
 * Builds the secondary bar. It is not a text field: tapping it calls openSearchScreen, and the
 * separate icon button next to it reloads the list.
 */
@Composable
private fun freightMainListScreenSearchBar(
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // widthIn(max = 600.dp) followed by fillMaxWidth caps the bar on wide screens, and the Box
        // centers it. On a 900dp window the column is 600dp wide with 150dp free on each side.
        Column(
            modifier = Modifier
                .widthIn(max = 600.dp)
                .fillMaxWidth()
                .padding(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 4.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the trigger all the row width the refresh button leaves free.
            // heightIn(min = 48.dp) keeps the tap target at least 48dp tall even though its
            // content is shorter.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp)
                    .testTag("freight_action_search"),
                onClick = { viewModel.openSearchScreen() },
                shape = RoundedCornerShape(14.dp),
                color = MarketplaceLayeredCardSurface,
                border = BorderStroke(
                    width = 1.2.dp,
                    color = MarketplaceBorderStrong.copy(alpha = 0.88f),
                ),
                shadowElevation = 3.dp,
            ) {
                // The Surface underneath takes the clicks. The row inside only draws the icon and
                // the hint.
                FreightSearchBar(language = language)
            }
            // Reloads the first page of the newest ads.
            IconButton(
                onClick = { viewModel.loadMainList(forceRefresh = true) },
                modifier = Modifier.testTag("freight_main_refresh_button"),
            ) {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = FreightStrings.refreshAction(language),
                    tint = marketplacePrimaryBlue,
                )
            }
            }
        }
    }
}

/**
 * Draws a fake search field: a magnifier icon and a one-line hint. It has no click handling and no
 * text input of its own, so it only works inside a clickable parent such as the Surface in
 * freightMainListScreenSearchBar.
 */
@Composable
private fun FreightSearchBar(language: AppLanguage) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(freightCardSurfaceBrush)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = FreightStrings.actionSearchFreight(language),
            modifier = Modifier.size(20.dp),
            tint = marketplacePrimaryBlue
        )
        // weight(1f) together with maxLines = 1 and an ellipsis keeps the hint on one line in
        // every language. A long translation is cut instead of making the bar taller.
        Text(
            text = FreightStrings.searchBarTriggerHint(language),
            modifier = Modifier.weight(1f),
            color = marketplaceMutedText,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/** Elon card listeleri + boş durum + yükleme. */
@Composable
private fun FreightMainListContent(
    innerPadding: PaddingValues,
    listState: LazyListState,
    nestedScrollConnection: NestedScrollConnection,
    uiState: FreightMarketplaceUiState,
    model: FreightMarketplaceViewModel,
    language: AppLanguage
) {
    // TopCenter alignment is what centers the list horizontally once widthIn has capped it on wide
    // windows.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The strip comes first in the Box, so the LazyColumn is drawn over it. It sits at the
        // bottom, raised by the scaffold's bottom padding, and is 52dp tall. Rows that scroll down
        // to it paint on top of it.
        FreightFooterLandscapeStrip(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(bottom = innerPadding.calculateBottomPadding())
                .height(52.dp)
        )
        // Geniş ekranda kart listelerini ortalı tutar.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 600.dp)
                .fillMaxSize()
                .nestedScroll(nestedScrollConnection)
                .testTag("freight_main_list"),
            state = listState,
            contentPadding = PaddingValues(
                start = 12.dp,
                end = 12.dp,
                top = innerPadding.calculateTopPadding() + 3.dp,
                bottom = innerPadding.calculateBottomPadding() + 14.dp
            ),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The branches are checked in order and exactly one runs. Loading shows only while
            // there are no ads yet, so a refresh over 20 loaded ads keeps those 20 rows on screen.
            // Likewise, an error message shows only when the list is empty. Once ads exist, a
            // later mainListError is not drawn here.
            if (uiState.isMainListLoading && uiState.mainListAds.isEmpty()) {
                // Each state item has its own key, so the lazy list treats a switch from loading
                // to error or to empty as a new item and does not reuse the old one's composition.
                item(key = "main_loading") { MainListLoadingItem() }
            } else if (!uiState.mainListError.isNullOrBlank() && uiState.mainListAds.isEmpty()) {
                // Retry calls the same forceRefresh load as the refresh button in the search bar.
                item(key = "main_error") {
                    FreightErrorStateCard(
                        message = uiState.mainListError ?: "",
                        language = language,
                        onRetry = { model.loadMainList(forceRefresh = true) }
                    )
                }
            } else if (uiState.mainListAds.isEmpty()) {
                // Reached only when loading is over and no error text is set, with zero ads.
                item(key = "main_empty") {
                    FreightEmptyStateCard(
                        title = FreightStrings.mainListEmptyTitle(language),
                        description = FreightStrings.mainListEmptyDesc(language)
                    )
                }
            } else {
                // Ads are keyed by adId. LazyColumn does not accept duplicate keys, so every adId
                // in mainListAds has to be unique. The keys also let rows keep their state when
                // new pages are added.
                items(uiState.mainListAds, key = { it.adId }) { ad ->
                    FreightMainListAdItem(ad, model, language)
                }
                // The load-more row is added only after at least one ad and only while
                // mainListHasMore is true. Once the last page is reached, the list just ends.
                if (uiState.mainListHasMore) {
                    item(key = "main_load_more") {
                        freightMainLoadMoreItem(uiState, model, language)
                    }
                }
            }
        }
    }
}

// "Load more" button shown at the end of the main freight list.
@Composable
private fun freightMainLoadMoreItem(
    state: FreightMarketplaceUiState,
    model: FreightMarketplaceViewModel,
    language: AppLanguage
) {
    // While isMainListLoadingMore is true the Surface is disabled, so tapping again during a page
    // load does not call loadMoreMainList a second time.
    Surface(
        onClick = { model.loadMoreMainList() },
        enabled = !state.isMainListLoadingMore,
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        border = BorderStroke(width = 1.2.dp, color = marketplacePrimaryBlue),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .testTag("freight_main_load_more_button")
    ) {
        // While a page loads, alpha 0.45 dims the whole gradient box. The branch below swaps the
        // label for an 18dp spinner at the same spot.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .alpha(if (state.isMainListLoadingMore) 0.45f else 1f)
                .background(marketplacePastelAquaDiagonalBrush),
            contentAlignment = Alignment.Center
        ) {
            if (state.isMainListLoadingMore) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = marketplacePrimaryBlue,
                    strokeWidth = 2.dp
                )
            } else {
                Text(
                    text = FreightStrings.loadMoreAction(language),
                    color = marketplacePrimaryBlue,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Entry composable for the search form. It owns the two picker-open flags and shows a
 * CityPickerModal for whichever flag is true. Picked cities go to the view model; this composable
 * does not store them. scrollState is remembered by default and shared by the chrome controller
 * and the scrolling column.
 */
@Composable
fun FreightSearchScreen(
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit = {},
    scrollState: ScrollState = rememberScrollState()
) {
    // Passed down to City.getDisplayName so the pickers show the city name in the matching
    // language.
    val isBurmese = language == AppLanguage.BURMESE
    val isImeVisible = rememberSafeIsImeVisible()
    // Each flag exists both as a MutableState object and as a delegated var. The var is read here
    // to decide on the modal. The object is handed to the form, so the picker fields can set it to
    // true, and to the close helpers, which set it to false. All of them change the same state.
    val originPickerState = remember { mutableStateOf(false) }
    var showOriginPicker by originPickerState
    val destinationPickerState = remember { mutableStateOf(false) }
    var showDestinationPicker by destinationPickerState
    // This overload takes a ScrollState, not a LazyListState, because the form is a plain
    // scrolling Column.
    val (chromeController, connection) = rememberMarketplaceScrollChromeController(
        scrollState = scrollState
    )

    // collapseBottomBar = false keeps the bottom bar on screen while the form scrolls. No
    // secondary top bar is given, so this screen has only the header.
    MarketplaceScrollChromeScaffold(
        chromeState = chromeController,
        imeVisible = isImeVisible,
        collapseBottomBar = false,
        bottomBar = bottomBar,
        headerContent = {
            freightSearchScreenHeader(language = language, onBack = onBack, onToggleLanguage = onToggleLanguage)
        }
    ) { paddingValues ->
        freightSearchScreenContent(
            connection = connection,
            searchScrollState = scrollState,
            language = language,
            uiState = uiState,
            isBurmese = isBurmese,
            viewModel = viewModel,
            originPickerOpen = originPickerState,
            destinationPickerOpen = destinationPickerState,
            innerPadding = paddingValues
        )
    }

    // The modals are placed after the scaffold, outside its layout. Each picker hides the city
    // chosen on the other side: if the destination has id 7, the origin picker gets excludeCityId
    // = 7. With no destination chosen, null is passed. The picked city goes only to
    // viewModel.selectSearchOrigin.
    if (showOriginPicker) {
        CityPickerModal(
            language = language,
            title = FreightStrings.originCityLabel(language),
            excludeCityId = uiState.searchDestinationCity?.id,
            appearance = CityPickerAppearance.FREIGHT_LIGHT,
            onDismissRequest = { closeOriginPicker(originPickerState) },
            onCitySelected = { city -> pickSearchOrigin(viewModel, city) }
        )
    }

    // Mirror of the origin picker. It hides the current origin's id and sends the picked city to
    // viewModel.selectSearchDestination.
    if (showDestinationPicker) {
        CityPickerModal(
            language = language,
            title = FreightStrings.destinationCityLabel(language),
            excludeCityId = uiState.searchOriginCity?.id,
            appearance = CityPickerAppearance.FREIGHT_LIGHT,
            onDismissRequest = { closeDestinationPicker(destinationPickerState) },
            onCitySelected = { city -> pickSearchDestination(viewModel, city) }
        )
    }
}

private fun freightReadFlagFirst(flag: MutableState<Boolean>): Boolean = flag.value

private fun freightReadFlagSecond(flag: MutableState<Boolean>): Boolean = flag.value

/**
 * Writes the origin picker flag. closeOriginPicker calls it with false when the modal is
 * dismissed.
 */
private fun freightWriteFlagFirst(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * Writes the destination picker flag. closeDestinationPicker calls it with false when the modal is
 * dismissed.
 */
private fun freightWriteFlagSecond(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * Header of the search screen. Unlike the main list header, it passes its arguments by position
 * and sets no back-button test tag.
 */
@Composable
private fun freightSearchScreenHeader(language: AppLanguage, onBack: () -> Unit, onToggleLanguage: () -> Unit) {
    FreightBrandedHeader(
        FreightStrings.searchScreenTitle(language),
        language,
        onBack,
        onToggleLanguage
    )
}

/**
 * Scrolling body of the search screen: a top spacer, the form card, a hint row and a bottom
 * spacer, all inside one vertical scroll.
 */
@Composable
private fun freightSearchScreenContent(
    connection: androidx.compose.ui.input.nestedscroll.NestedScrollConnection,
    searchScrollState: androidx.compose.foundation.ScrollState,
    language: AppLanguage,
    uiState: FreightMarketplaceUiState,
    isBurmese: Boolean,
    viewModel: FreightMarketplaceViewModel,
    originPickerOpen: MutableState<Boolean>,
    destinationPickerOpen: MutableState<Boolean>,
    innerPadding: PaddingValues
) {
    // The modifier order matters. imePadding comes before the scroll, so the scrolled area ends
    // above the keyboard and fields can be scrolled into view. nestedScroll sits outside
    // verticalScroll, so the connection receives the scroll that verticalScroll passes to its
    // parents and the header can collapse.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .nestedScroll(connection)
            .verticalScroll(searchScrollState)
            .padding(horizontal = 12.dp)
            .testTag("freight_search_scroll_container"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // widthIn before fillMaxWidth caps the form at 560.dp on wide screens, where the outer
        // column centres it. On narrow screens it fills the width minus the 12.dp side padding.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The scaffold's top padding is added as a Spacer, not as padding, so it scrolls away
            // with the form. The extra 8dp is a gap under the header.
            Spacer(Modifier.height(innerPadding.calculateTopPadding() + 8.dp))

            // The card's rounded shape clips the gradient background that FreightSearchFormContent
            // draws, so the gradient follows the 16dp corners.
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = marketplaceLayeredCardSurface,
                shadowElevation = 3.dp,
                border = BorderStroke(
                    width = 1.1.dp,
                    color = marketplaceBorderStrong.copy(alpha = 0.85f)
                )
            ) {
                // Both flags are passed as state holders so the card can open the origin and the
                // destination picker, while the caller keeps ownership of them.
                FreightSearchFormContent(
                    uiState,
                    language,
                    isBurmese,
                    viewModel,
                    originPickerOpen,
                    destinationPickerOpen
                )
            }
            // A static hint line under the card. Its icon has a null contentDescription, so
            // accessibility tools read only the hint text.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Info,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = marketplacePrimaryBlue
                )
                Text(
                    FreightStrings.searchWindowCompactHint(language),
                    color = marketplaceSlateText,
                    style = MaterialTheme.typography.labelMedium
                )
            }

            // The bottom spacer makes sure the last content can scroll clear of the bottom bar. It
            // mirrors the top spacer, with 12dp extra.
            Spacer(Modifier.height(innerPadding.calculateBottomPadding() + 12.dp))
        }
    }
}

// Search form of the freight search screen: origin and destination pickers,
// the validation error row and the submit button.
@Composable
internal fun FreightSearchFormContent(
    state: FreightMarketplaceUiState,
    language: AppLanguage,
    isBurmese: Boolean,
    vm: FreightMarketplaceViewModel,
    originPickerOpen: MutableState<Boolean>,
    destinationPickerOpen: MutableState<Boolean>
) {
    // The background comes before the padding, so the gradient fills the whole card and the 12dp
    // inset applies only to the fields.
    Column(
        modifier = Modifier.fillMaxWidth().background(freightCardSurfaceBrush).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // When no origin is chosen, getDisplayName is skipped and null reaches the field, which
        // then shows the placeholder in muted text.
        FreightPickerFieldBox(
            label = FreightStrings.originCityLabel(language),
            selectedValue = state.searchOriginCity?.getDisplayName(isBurmese),
            placeholder = FreightStrings.selectOriginPlaceholder(language),
            isRequired = true,
            leadingIcon = Icons.Default.LocationOn,
            onClick = { originPickerOpen.value = true },
            testTag = "freight_search_origin_picker"
        )
        // Same as the origin field. Which side it belongs to depends only on which flag it sets
        // and which state city it reads.
        FreightPickerFieldBox(
            label = FreightStrings.destinationCityLabel(language),
            selectedValue = state.searchDestinationCity?.getDisplayName(isBurmese),
            placeholder = FreightStrings.selectDestinationPlaceholder(language),
            isRequired = true,
            leadingIcon = Icons.Default.LocationOn,
            onClick = { destinationPickerOpen.value = true },
            testTag = "freight_search_destination_picker"
        )

        // The error box is drawn only when searchInputError has visible text. The form does not
        // check the chosen cities itself; it shows whatever message the state holds.
        if (!state.searchInputError.isNullOrBlank()) {
            Surface(
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, marketplaceErrorRed),
                color = Color.Transparent
            ) {
                SearchErrorRow(state)
            }
        }

        // Submitting passes the current language to executeSearch. The Surface is transparent so
        // the gradient drawn by SearchFreightButtonLabel shows. Its contentColor of white applies
        // to content that does not set its own color.
        Surface(
            onClick = { vm.executeSearch(language) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .testTag("freight_search_submit_button"),
            shape = RoundedCornerShape(12.dp),
            shadowElevation = 2.dp,
            color = Color.Transparent,
            contentColor = Color.White
        ) {
            SearchFreightButtonLabel(language)
        }
    }
}

/**
 * Shown only when FreightSearchFormContent finds a non-blank searchInputError, so the empty-string
 * fallback is never drawn as an empty row.
 */
@Composable
private fun SearchErrorRow(state: FreightMarketplaceUiState) {
    Row(
        modifier = Modifier.fillMaxWidth().background(marketplaceAlertRedDiagonalBrush).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = marketplaceErrorRed)
        Text(state.searchInputError ?: "", color = marketplaceErrorRed, style = MaterialTheme.typography.bodySmall)
    }
}

// This part of the file holds the search-results screen and several small search helpers:
// the search button label, the city pick callbacks and the picker close callbacks.
// Declared elsewhere in this file:
// private fun freightWriteFlagFirst(flag: MutableState<Boolean>, value: Boolean)
// private fun freightWriteFlagSecond(flag: MutableState<Boolean>, value: Boolean)
// FreightSearchResultsScreenContent
@Composable
private fun SearchFreightButtonLabel(language: AppLanguage) {
    // Gradient fill of the submit button. It uses the same 50dp minimum height as the Surface
    // around it, so the gradient covers the whole button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .background(brush = marketplacePrimaryBlueDiagonalBrush)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = FreightStrings.actionSearchFreight(language),
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * onDismissRequest handler for the origin picker. It only clears the flag, and the modal goes away
 * on the next recomposition.
 */
private fun closeOriginPicker(originExpanded: MutableState<Boolean>) {
    freightWriteFlagFirst(originExpanded, false)
}

/**
 * onCitySelected handler for the origin picker. It only forwards the city to the view model.
 */
private fun pickSearchOrigin(viewModel: FreightMarketplaceViewModel, city: City) {
    viewModel.selectSearchOrigin(city)
}

/**
 * onDismissRequest handler for the destination picker. It only clears the destination flag.
 */
private fun closeDestinationPicker(destinationExpanded: MutableState<Boolean>) {
    freightWriteFlagSecond(destinationExpanded, false)
}

/**
 * onCitySelected handler for the destination picker. It only forwards the city to the view model.
 */
private fun pickSearchDestination(viewModel: FreightMarketplaceViewModel, city: City) {
    viewModel.selectSearchDestination(city)
}

/**
 * Entry composable for the results screen. It works out the route labels and the visible slice of
 * the results, then gives them to the list body. The view model holds the full result list and the
 * visible limit. This screen only cuts the list and shows it.
 */
@Composable
fun FreightSearchResultsScreen(
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    footer: @Composable () -> Unit = {},
    listState: LazyListState = rememberLazyListState()
) {
    // Each route label falls back to an empty string when its city is null, so the route row still
    // draws its arrow between two possibly empty texts.
    val originLabel = uiState.searchOriginCity?.getDisplayName(language == AppLanguage.BURMESE) ?: ""
    val destinationLabel = uiState.searchDestinationCity?.getDisplayName(language == AppLanguage.BURMESE) ?: ""
    // The slice is remembered with the list and the limit as keys, so it is rebuilt only when one
    // of them changes. take() clamps to the list size: a limit of 10 over 25 results gives 10
    // rows, a limit of 30 gives all 25, and a limit of 0 gives none.
    val visibleResults = remember(uiState.searchAllResults, uiState.visibleSearchLimit) {
        uiState.searchAllResults.take(uiState.visibleSearchLimit)
    }
    // True while results remain hidden. With 25 results and a limit of 10, 10 < 25, so the
    // pagination buttons appear. Once the limit reaches 25 or more, they are gone.
    val hasMore = visibleResults.size < uiState.searchAllResults.size
    val isKeyboardVisible = rememberSafeIsImeVisible()

    // Here the LazyListState is passed by position to the list-state overload.
    val (chromeState, nestedScrollConnection) = rememberMarketplaceScrollChromeController(listState)

    // No collapse flags are set, so the scaffold uses its own defaults for this screen.
    MarketplaceScrollChromeScaffold(
        chromeState = chromeState,
        imeVisible = isKeyboardVisible,
        headerContent = {
            FreightBrandedHeader(
                title = FreightStrings.searchResultsTitle(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage
            )
        },
        bottomBar = footer
    ) { innerPadding ->
        FreightSearchResultsScreenContent(
            nestedScrollConnection = nestedScrollConnection,
            listState = listState,
            originLabel = originLabel,
            destinationLabel = destinationLabel,
            uiState = uiState,
            language = language,
            model = viewModel,
            searchResults = visibleResults,
            showSearchPagination = hasMore,
            contentPadding = innerPadding
        )
    }
}

/**
 * Declared on FlowRowScope so it can only be called inside a FlowRow. The origin text, the arrow
 * and the destination text are separate children, so a long city name can push the arrow and the
 * destination onto the next line.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.RouteRow(origin: String, destination: String) {
    Text(
        text = origin,
        color = marketplaceNavyText,
        style = MaterialTheme.typography.titleMedium.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold),
    )
    // The 3dp top padding moves the 17dp arrow down inside its slot relative to the 16sp bold
    // texts next to it.
    Icon(
        Icons.AutoMirrored.Filled.ArrowForward,
        contentDescription = null,
        tint = marketplaceAquaAccent,
        modifier = Modifier
            .padding(top = 3.dp)
            .size(17.dp),
    )
    Text(
        text = destination,
        color = marketplaceNavyText,
        style = MaterialTheme.typography.titleMedium.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold),
    )
}

/**
 * Chip with the match count. It reads searchMatchingCount from the state, not the size of the
 * visible slice, so it can show 25 while only 10 rows are visible.
 */
@Composable
private fun SearchMatchingCountBar(language: AppLanguage, state: FreightMarketplaceUiState) {
    Box(
        modifier = Modifier
            .background(marketplacePastelGreenDiagonalBrush)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        Text(
            text = FreightStrings.matchingCountLabel(language, state.searchMatchingCount),
            color = marketplacePastelGreenText,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            modifier = Modifier.testTag("freight_search_matching_count"),
        )
    }
}

/**
 * Error item for a failed search. It is used only when searchError is non-blank, so the
 * empty-string fallback does not show here.
 */
@Composable
private fun FreightSearchErrorItem(state: FreightMarketplaceUiState, language: AppLanguage, model: FreightMarketplaceViewModel) {
    // Retrying re-runs the search in the current language
    FreightErrorStateCard(
        state.searchError ?: "",
        language,
        { model.executeSearch(language) },
    )
}

/**
 * The empty-result card reuses the match-count text with a count of 0 as its title, so the empty
 * state and the count chip read the same way.
 */
@Composable
private fun FreightSearchEmptyItem(language: AppLanguage) {
    FreightEmptyStateCard(
        FreightStrings.matchingCountLabel(language, 0),
        FreightStrings.noSearchResultsDesc(language),
    )
}

// Stable key for lazy list items
private fun FreightPublicAd.stableAdKey(): Any = adId

/**
 * Declared on LazyItemScope so it can only be called inside a lazy list item. The two buttons each
 * take half of the row. Load more calls loadMoreSearchResults, and show all calls
 * showAllSearchResults. Neither button is ever disabled.
 */
@Composable
private fun LazyItemScope.FreightSearchLoadMoreRow(
    model: FreightMarketplaceViewModel,
    language: AppLanguage,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Surface(
            onClick = model::loadMoreSearchResults,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .testTag("freight_search_load_more"),
            shape = RoundedCornerShape(12.dp),
            color = Color.Transparent,
            border = BorderStroke(1.2.dp, marketplacePrimaryBlue),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .background(marketplacePastelAquaDiagonalBrush),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = FreightStrings.loadMoreAction(language),
                    color = marketplacePrimaryBlue,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // The white contentColor and the blue gradient make show all the filled main action. Load
        // more, next to it, is the outlined one.
        Surface(
            onClick = model::showAllSearchResults,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .testTag("freight_search_show_all"),
            shape = RoundedCornerShape(12.dp),
            color = Color.Transparent,
            contentColor = Color.White,
            shadowElevation = 2.dp,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .background(marketplacePrimaryBlueDiagonalBrush),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = FreightStrings.showAllAction(language),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

// Search results body: a width-capped lazy list centered at the top of the screen.
@Composable
fun FreightSearchResultsScreenContent(
    uiState: FreightMarketplaceUiState,
    language: AppLanguage,
    model: FreightMarketplaceViewModel,
    listState: LazyListState,
    nestedScrollConnection: NestedScrollConnection,
    contentPadding: PaddingValues,
    originLabel: String,
    destinationLabel: String,
    searchResults: List<FreightPublicAd>,
    showSearchPagination: Boolean
) {
    // TopCenter alignment is what centers the 600dp-capped list on wider windows.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // widthIn comes before fillMaxSize, so on wide screens the list stops at 600dp and the Box
        // centers it.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .widthIn(max = 600.dp)
                .fillMaxSize()
                .nestedScroll(nestedScrollConnection),
            contentPadding = PaddingValues(
                start = 12.dp,
                end = 12.dp,
                top = contentPadding.calculateTopPadding() + 8.dp,
                bottom = contentPadding.calculateBottomPadding() + 12.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // FreightSearchResultsList is a LazyListScope extension, not a composable, so it is
            // called directly inside the LazyColumn builder to add items.
            FreightSearchResultsList(
                uiState = uiState,
                searchResults = searchResults,
                showSearchPagination = showSearchPagination,
                originLabel = originLabel,
                destinationLabel = destinationLabel,
                language = language,
                model = model,
            )
        }
    }
}

/**
 * Adds the items of the results list. The header item always comes first, and after it exactly one
 * of four cases: loading, error, empty or results. The pagination row is added only after the
 * results.
 */
private fun LazyListScope.FreightSearchResultsList(
    uiState: FreightMarketplaceUiState,
    searchResults: List<FreightPublicAd>,
    showSearchPagination: Boolean,
    originLabel: String,
    destinationLabel: String,
    language: AppLanguage,
    model: FreightMarketplaceViewModel,
) {
    // The header is added before the when, so the route stays visible while a search runs or after
    // it fails.
    item(key = "results_header") {
        FreightSearchResultsHeader(
            uiState = uiState,
            originLabel = originLabel,
            destinationLabel = destinationLabel,
            language = language,
        )
    }

    when {
        // The order of the checks matters. While a search runs, only the spinner shows, even if an
        // old searchError or old results are still in the state.
        uiState.isSearching -> {
            item(key = "search_loading") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppCircularProgressSmall()
                }
            }
        }

        // The safe call together with == true treats a null error as no error. A blank string is
        // also treated as no error, so the branch below is checked next.
        uiState.searchError?.isNotBlank() == true -> {
            item(key = "search_error") {
                FreightSearchErrorItem(uiState, language, model)
            }
        }

        // Emptiness is checked on the full searchAllResults, not on the visible slice. A non-empty
        // result set always takes the results branch below.
        uiState.searchAllResults.isEmpty() -> {
            item(key = "search_empty") {
                FreightSearchEmptyItem(language)
            }
        }

        else -> {
            // Only the visible slice is drawn, keyed by adId through stableAdKey, so rows keep
            // their identity when the limit grows.
            items(
                searchResults,
                key = { it.stableAdKey() },
            ) { ad ->
                FreightSearchResultsItemCell(
                    ad = ad,
                    model = model,
                    language = language,
                )
            }
            // showSearchPagination is the hasMore value worked out in FreightSearchResultsScreen,
            // so the pagination row disappears once the slice covers every result.
            if (showSearchPagination) {
                item(key = "search_pagination_controls") {
                    FreightSearchLoadMoreRow(model, language)
                }
            }
        }
    }
}

/**
 * Card above the results. The route goes in a FlowRow, so long labels can wrap. Below it comes the
 * match-count chip.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FreightSearchResultsHeader(
    uiState: FreightMarketplaceUiState,
    originLabel: String,
    destinationLabel: String,
    language: AppLanguage,
) {
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.1.dp, marketplaceBorderStrong.copy(alpha = 0.85f)),
        shadowElevation = 2.5.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(brush = freightCardSurfaceBrush)
                .padding(horizontal = 12.dp, vertical = 9.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                RouteRow(originLabel, destinationLabel)
            }
            
            // The count chip is hidden while searching and whenever searchError is not null, so a
            // failed search does not show a stale or zero count.
            if (!uiState.isSearching && uiState.searchError == null) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, marketplaceMintBorder.copy(alpha = 0.65f)),
                ) {
                    SearchMatchingCountBar(language, uiState)
                }
            }
        }
    }
}

/**
 * Row of the newest-ads list. resolveCityName gets each city id, the language and the ad's own
 * city value, and the resulting names go to the shared summary card.
 */
@Composable
private fun FreightMainListAdItem(
    ad: FreightPublicAd,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage
) {
    val origin = viewModel.resolveCityName(ad.originCityId, language, ad.originCity)
    val destination = viewModel.resolveCityName(ad.destinationCityId, language, ad.destinationCity)
    // The click lambda is remembered with viewModel and ad as keys, so the card gets the same
    // lambda on each recomposition until the ad changes. Tapping opens the detail with the HOME
    // tab.
    val onClick = remember(viewModel, ad) {
        {
            viewModel.openAdDetail(ad.adId, FreightBottomTab.HOME)
        }
    }
    FreightPublicSummaryCard(
        ad,
        origin,
        destination,
        language,
        onClick
    )
}

/**
 * Row of the search results. It is the same as FreightMainListAdItem except that the detail opens
 * with the SEARCH tab, which tells the detail screen which tab the user came from.
 */
@Composable
private fun FreightSearchResultsItemCell(
    ad: FreightPublicAd,
    model: FreightMarketplaceViewModel,
    language: AppLanguage
) {
    val origin = model.resolveCityName(ad.originCityId, language, ad.originCity)
    val destination = model.resolveCityName(ad.destinationCityId, language, ad.destinationCity)
    // The remember keys are the same as in the main list row, so the lambda is rebuilt only when
    // model or ad changes.
    val onClick = remember(model, ad) {
        {
            model.openAdDetail(ad.adId, FreightBottomTab.SEARCH)
        }
    }
    FreightPublicSummaryCard(
        ad,
        origin,
        destination,
        language,
        onClick
    )
}

// Centered loading indicator shown as a list item
@Composable
fun MainListLoadingItem() {
    // The 48dp vertical padding gives the spinner some height inside the list, since the loading
    // item is the only row while the first page loads.
    Box(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 48.dp),
        contentAlignment = Alignment.Center,
        content = {
            CircularProgressIndicator(
                color = marketplacePrimaryBlue
            )
        }
    )
}

/** Small 22dp spinner for inline loading rows. */
@Composable
fun AppCircularProgressSmall() {
    CircularProgressIndicator(
        modifier = Modifier.size(22.dp),
        color = marketplacePrimaryBlue,
        strokeWidth = 2.dp
    )
}

/**
 * Public card of one ad: route, loading date, cargo, truck type and posting age. It never shows
 * price or contact data. With onCardClick null the card is not clickable (review preview).
 * In selection mode the selected card gets a blue border and a check mark.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun FreightPublicSummaryCard(
    item: FreightPublicAd,
    resolvedOrigin: String,
    resolvedDest: String,
    language: AppLanguage,
    onCardClick: (() -> Unit)? = null,
    showViewDetailsAction: Boolean = true,
    testTag: String = "freight_ad_card_${item.adId}",
    modifier: Modifier = Modifier,
    selectionModeActive: Boolean = false,
    isSelected: Boolean = false,
    onLongClick: (() -> Unit)? = null,
) {
    // If the category id is not found, the label falls back to the raw cargoCategoryId, so the
    // card still shows something for ids the category list does not know.
    val cargoLabel = FreightCargoCategories.getById(item.cargoCategoryId)?.displayName(language)
        ?: item.cargoCategoryId
    // Clicks are added only when at least one callback is given. If only onLongClick is set, a
    // short tap still hits combinedClickable but does nothing, because onCardClick?.invoke() skips
    // a null.
    val clickModifier = if (onCardClick != null || onLongClick != null) {
        Modifier.combinedClickable(
            onClick = { onCardClick?.invoke() },
            onLongClick = onLongClick
        )
    } else {
        Modifier
    }
    // The caller's modifier comes first, then fillMaxWidth, the test tag and the click handling.
    // Selection changes only the border: 1.8dp primary blue when selected, otherwise 1dp in the
    // strong border color at 0.8 alpha.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag(testTag)
            .then(clickModifier),
        shape = RoundedCornerShape(14.dp),
        color = marketplaceLayeredCardSurface,
        shadowElevation = 2.dp,
        border = BorderStroke(
            width = if (isSelected) 1.8.dp else 1.dp,
            color = if (isSelected) marketplacePrimaryBlue else marketplaceBorderStrong.copy(alpha = 0.8f)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(freightCardSurfaceBrush)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The check or empty-circle icon appears only in selection mode. It takes room at
                // the row start, so the route moves right by 20dp plus the 8dp spacing.
                if (selectionModeActive) {
                    Icon(
                        imageVector = if (isSelected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (isSelected) marketplacePrimaryBlue else marketplaceMutedText
                    )
                }
                // weight(1f) gives the route all the width left after the icon and the age badge,
                // so the badge stays at the row end and the route wraps inside its share.
                FlowRow(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    RouteRow(resolvedOrigin, resolvedDest)
                }
                // The age badge is left out whenever formatPostedAgeBadge returns an empty string,
                // and then the route takes the full row.
                val age = FreightMarketplaceRules.formatPostedAgeBadge(item.postedAtMillis)
                if (age.isNotEmpty()) {
                    Text(
                        text = age,
                        color = marketplaceMutedText,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(Icons.Default.CalendarMonth, contentDescription = null, modifier = Modifier.size(15.dp), tint = marketplacePrimaryBlue)
                Text(
                    text = FreightMarketplaceRules.formatLoadingDateDisplay(item.loadingDate, language),
                    color = marketplaceSlateText,
                    style = MaterialTheme.typography.bodySmall
                )
                Icon(Icons.Default.Inventory2, contentDescription = null, modifier = Modifier.size(15.dp), tint = marketplacePrimaryBlue)
                // Only the cargo label has a weight and an ellipsis, so a long category name is
                // cut and the date and truck badge keep their full width.
                Text(
                    text = cargoLabel,
                    modifier = Modifier.weight(1f),
                    color = marketplaceSlateText,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The truck badge is added only when truckType is not null. Ads without one end
                // the row with the cargo label.
                item.truckType?.let { truck ->
                    Text(
                        text = FreightStrings.truckTypeBadge(truck, language),
                        color = marketplacePrimaryBlue,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                    )
                }
            }
            // The details hint needs three things at once: the flag, a click handler and no
            // selection mode. In selection mode a tap is not meant to open details, so the hint is
            // hidden.
            if (showViewDetailsAction && onCardClick != null && !selectionModeActive) {
                Text(
                    text = FreightStrings.compactViewDetailsLabel(language),
                    color = marketplacePrimaryBlue,
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}

/** Error card with the message and a retry button. */
@Composable
fun FreightErrorStateCard(
    message: String,
    language: AppLanguage,
    onRetry: () -> Unit
) {
    // The transparent Surface provides the red border and the rounded clipping. The red gradient
    // is drawn by the Column inside it.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("freight_error_state_card"),
        shape = RoundedCornerShape(14.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, marketplaceErrorRed)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(marketplaceAlertRedDiagonalBrush)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(24.dp), tint = marketplaceErrorRed)
            Text(
                text = message,
                color = marketplaceErrorRed,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            // Retry is a bordered Surface and not a Button, so it can draw the aqua gradient. Its
            // 44dp minimum height keeps it easy to tap.
            Surface(
                onClick = onRetry,
                modifier = Modifier
                    .heightIn(min = 44.dp)
                    .testTag("freight_error_retry_button"),
                shape = RoundedCornerShape(10.dp),
                color = Color.Transparent,
                border = BorderStroke(1.2.dp, marketplacePrimaryBlue)
            ) {
                Box(
                    modifier = Modifier
                        .heightIn(min = 44.dp)
                        .background(marketplacePastelAquaDiagonalBrush)
                        .padding(horizontal = 18.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = FreightStrings.retryAction(language),
                        color = marketplacePrimaryBlue,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/** Card shown when a list has nothing to show. */
@Composable
fun FreightEmptyStateCard(
    title: String,
    description: String
) {
    // Shared empty card. The main list uses it with its own strings, and the search results use it
    // with a zero match count as the title.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("freight_empty_state_card"),
        shape = RoundedCornerShape(14.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.dp, marketplaceBorderStrong.copy(alpha = 0.8f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(freightCardSurfaceBrush)
                .padding(horizontal = 16.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = title,
                color = marketplaceNavyText,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                textAlign = TextAlign.Center
            )
            Text(
                text = description,
                color = marketplaceSlateText,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Read-only field that opens a picker when tapped: label (with * when required), the chosen
 * value or the placeholder, a leading icon and a drop-down arrow.
 */
@Composable
fun FreightPickerFieldBox(
    label: String,
    selectedValue: String?,
    placeholder: String,
    isRequired: Boolean,
    leadingIcon: ImageVector,
    onClick: () -> Unit,
    testTag: String,
    isError: Boolean = false,
) {
    // Label above a clickable box. The box's test tag comes from the caller, so each field can be
    // told apart in tests.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // When the field is required, an asterisk and a space are added after the label, so
        // "Origin" becomes "Origin *".
        Text(
            text = if (isRequired) "$label *" else label,
            color = marketplaceSlateText,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        // isError only switches the border to red. No error text is drawn here, so the caller
        // shows any message.
        Surface(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .testTag(testTag),
            shape = RoundedCornerShape(12.dp),
            color = marketplaceLayeredCardSurface,
            border = BorderStroke(1.dp, if (isError) marketplaceErrorRed else marketplaceBorderStrong)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(20.dp), tint = marketplacePrimaryBlue)
                // The chosen value is checked for null, not for blank. An empty string counts as
                // chosen and shows as an empty navy semibold line, while null shows the
                // placeholder in normal muted text.
                Text(
                    text = selectedValue ?: placeholder,
                    modifier = Modifier.weight(1f),
                    color = if (selectedValue != null) marketplaceNavyText else marketplaceMutedText,
                    fontWeight = if (selectedValue != null) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Icon(Icons.Default.KeyboardArrowDown, contentDescription = null, tint = marketplaceMutedText)
            }
        }
    }
}
