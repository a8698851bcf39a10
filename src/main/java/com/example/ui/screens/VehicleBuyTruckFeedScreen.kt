/*
 * Shows the Buy Truck tab inside a scaffold whose header and bottom bar react to list scrolling
 * through a shared chrome controller. Outside a filter search, the list shows the feed with an
 * optional pinned-lead badge and a footer for loading or retry. A derived near-end flag and a
 * LaunchedEffect ask for the next page through the paid or normal callback. During a filter
 * search, the list shows the match heading, the matches and the other available vehicles, and it
 * never pages. All data comes from the VehicleMarketplaceUiState passed in, and every change goes
 * back out through the callbacks.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleListing
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.viewmodel.VehicleMarketplaceUiState

/**
 * The Buy Truck tab: the filter entry, then either the paged feed (pinned lead first, 10 per page,
 * the next page loaded when the end comes into view) or, after a filter search, its matches and
 * the other available vehicles.
 */
@Composable
fun VehicleBuyTruckFeedScreen(
    ui: VehicleMarketplaceUiState,
    language: AppLanguage,
    buyListState: LazyListState,
    onBackFromVehicle: () -> Unit,
    onToggleLanguage: () -> Unit,
    onOpenFilter: () -> Unit,
    onClearFilter: () -> Unit,
    onLoadMorePaid: () -> Unit,
    onLoadMoreNormal: () -> Unit,
    onOpenListing: (VehicleListing) -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    val isImeVisible = rememberSafeIsImeVisible()
    // The chrome state drives the scaffold, and the nested scroll connection is attached to the
    // LazyColumn, so scrolling the list moves the header and the bottom bar.
    val (chrome, scrollConnection) = rememberMarketplaceScrollChromeController(listState = buyListState)
    // One LazyColumn serves both modes. The main rows are the matches during a filter search and
    // the feed otherwise, and the other list stays empty outside a search.
    val mainList = if (ui.isFilterSearchActive) ui.searchResults.matches else ui.buyTruckItems
    val otherList = if (ui.isFilterSearchActive) ui.searchResults.otherAvailableVehicles else emptyList()

    // The next page is asked for once the last loaded item is about to come into view. Paging
    // is off during a filter search, after an error (the retry button takes over) and while a
    // page is loading. The last loaded listing's tier tells which segment is being paged.
    val nearEnd by remember(buyListState) {
        // Recomputes only when the read layout values change, and notifies only when the Boolean
        // result flips.
        derivedStateOf {
            val info = buyListState.layoutInfo
            // No visible items gives -1, so an empty layout never counts as near the end.
            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: -1
            // totalItemsCount includes the header rows and the footer, not just listings. With 20
            // items in total, a last visible index of 18 is true and 17 is false.
            info.totalItemsCount > 0 && lastVisible >= info.totalItemsCount - 2
        }
    }
    // The effect and loadMore read the latest ui through this, so a new state does not have to
    // restart them to be seen.
    val currentUi by rememberUpdatedState(ui)
    // The last loaded listing's tier picks the callback. A paid last listing pages paid ads. An
    // empty feed, or a listing whose tier is null or not paid, pages normal ads.
    val loadMore: () -> Unit = {
        if (currentUi.buyTruckItems.lastOrNull()?.planTier?.isPaid == true) onLoadMorePaid() else onLoadMoreNormal()
    }
    // The effect restarts when nearEnd flips, when the feed size changes, or when buyTruckHasMore
    // changes. When a page arrives while the end is still in view, the size change runs the check
    // again.
    LaunchedEffect(nearEnd, ui.buyTruckItems.size, ui.buyTruckHasMore) {
        val state = currentUi
        // Every guard must pass, so a page still loading or a pending pagination error stops
        // further requests until the state changes.
        if (nearEnd && state.buyTruckHasMore && !state.isFilterSearchActive && !state.isBuyTruckLoading &&
            !state.isBuyTruckLoadingMore && state.buyTruckPaginationError == null
        ) {
            loadMore()
        }
    }

    MarketplaceScrollChromeScaffold(
        chromeState = chrome,
        imeVisible = isImeVisible,
        headerContent = {
            VehicleBrandedHeader(
                title = VehicleStrings.navBuyTruckLabel(language),
                language = language,
                onBack = onBackFromVehicle,
                onToggleLanguage = onToggleLanguage,
            )
        },
        bottomBar = bottomBar,
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // widthIn caps the list at 620 dp, and the Box centers it on wide screens.
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxSize()
                    .nestedScroll(scrollConnection)
                    .testTag("vehicle_buy_feed"),
                state = buyListState,
                contentPadding = PaddingValues(
                    start = 12.dp,
                    end = 12.dp,
                    top = innerPadding.calculateTopPadding() + 10.dp,
                    bottom = innerPadding.calculateBottomPadding() + 14.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each fixed row gets its own string key, which keeps these rows stable apart from
                // the listing rows keyed by ad id.
                if (ui.isPreviewMode) {
                    item(key = "buy_preview_banner") { VehiclePreviewModeBadgeRow(language = language) }
                }
                item(key = "buy_filter_trigger") {
                    VehicleBuyFilterTrigger(ui = ui, language = language, onOpenFilter = onOpenFilter, onClearFilter = onClearFilter)
                }
                if (ui.isFilterSearchActive) {
                    item(key = "buy_matches_heading") {
                        FeedHeading(VehicleStrings.matchingVehiclesHeading(ui.searchResults.matchCount, language), "vehicle_buy_matches_heading")
                    }
                    if (mainList.isEmpty()) {
                        item(key = "buy_no_matches") { FeedHint(VehicleStrings.noMatchesHint(language)) }
                    }
                } else {
                    val lead = mainList.firstOrNull()
                    // The pinned badge appears only when the first feed item is the pinned lead,
                    // and never during a filter search.
                    if (lead != null && lead.adId == ui.pinnedLeadAdId) {
                        item(key = "buy_pinned_badge") {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                modifier = Modifier.testTag("vehicle_buy_pinned_badge"),
                            ) {
                                Icon(Icons.Default.PushPin, contentDescription = null, tint = marketplacePrimaryBlue, modifier = Modifier.size(16.dp))
                                Text(
                                    text = VehicleStrings.pinnedLeadBadge(language),
                                    color = marketplacePrimaryBlue,
                                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                                )
                            }
                        }
                    }
                    // The empty hint is held back while the first page is loading, so an empty
                    // feed does not flash it before data arrives.
                    if (mainList.isEmpty() && !ui.isBuyTruckLoading) {
                        item(key = "buy_empty") { FeedHint(VehicleStrings.emptyFeedTitle(language)) }
                    }
                }
                // The feed (or the matches), keyed by ad id.
                items(
                    count = mainList.size,
                    key = VehicleBuyTruckFeedMainListKey({ (it as VehicleListing).adId }, mainList),
                    contentType = VehicleBuyTruckFeedMainListContentType(VehicleBuyTruckFeedMainListNoContentType, mainList),
                ) { index ->
                    VehicleBuyTruckFeedMainListItem(mainList, index, language, onOpenListing)
                }
                // The other-vehicles rows are given no key, so they are identified by position
                // rather than by ad id.
                if (otherList.isNotEmpty()) {
                    item(key = "buy_other_heading") {
                        FeedHeading(VehicleStrings.otherAvailableVehiclesHeading(language), "vehicle_buy_other_heading")
                    }
                    items(
                        count = otherList.size,
                        contentType = VehicleBuyTruckFeedOtherListContentType(VehicleBuyTruckFeedOtherListNoContentType, otherList),
                    ) { index ->
                        VehicleBuyTruckFeedOtherListItem(otherList, index, language, onOpenListing)
                    }
                }
                // The footer exists only for the feed. When nothing is loading and there is no
                // error, it is an empty padded box.
                if (!ui.isFilterSearchActive) {
                    item(key = "buy_footer") {
                        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                            when {
                                // A spinner shows for both the first load and later pages, and it
                                // takes priority over an error message.
                                ui.isBuyTruckLoading || ui.isBuyTruckLoadingMore ->
                                    CircularProgressIndicator(modifier = Modifier.size(28.dp).testTag("vehicle_buy_loading"))
                                ui.buyTruckPaginationError != null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        text = VehicleStrings.paginationErrorText(language),
                                        color = marketplaceErrorRed,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                    // Retry calls loadMore directly and skips the near-end and
                                    // loading guards, so a tap requests a page wherever the list
                                    // is scrolled.
                                    TextButton(onClick = loadMore, modifier = Modifier.testTag("vehicle_buy_retry")) {
                                        Text(VehicleStrings.retryAction(language))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The whole card opens the filter. The inner Clear all button handles its own tap, so it clears
 * the filter without opening it.
 */
@Composable
private fun VehicleBuyFilterTrigger(
    ui: VehicleMarketplaceUiState,
    language: AppLanguage,
    onOpenFilter: () -> Unit,
    onClearFilter: () -> Unit,
) {
    Surface(
        onClick = onOpenFilter,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_buy_filter_trigger"),
        shape = RoundedCornerShape(12.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.dp, marketplaceBorderStrong),
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Icon(Icons.Default.FilterList, contentDescription = null, tint = marketplacePrimaryBlue)
                Text(
                    text = VehicleStrings.searchTriggerHint(language),
                    modifier = Modifier.weight(1f),
                    color = marketplaceMutedText,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (ui.isFilterSearchActive) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The banner counts the active filter groups from ui.activeFilter and appears
                    // only while a filter search is active.
                    Text(
                        text = VehicleStrings.activeFilterBanner(ui.activeFilter.activeGroupCount, language),
                        modifier = Modifier.weight(1f),
                        color = marketplacePrimaryBlue,
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                    )
                    TextButton(onClick = onClearFilter, modifier = Modifier.testTag("vehicle_buy_clear_filter")) {
                        Text(VehicleStrings.clearAllAction(language))
                    }
                }
            }
        }
    }
}

/**
 * A bold section heading with a test tag, used for the match and other-vehicles headings.
 */
@Composable
private fun FeedHeading(text: String, tag: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 2.dp).testTag(tag),
        color = marketplaceNavyText,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
    )
}

/**
 * A full-width muted hint for the no-match and empty-feed cases.
 */
@Composable
private fun FeedHint(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        color = marketplaceMutedText,
        style = MaterialTheme.typography.bodyMedium,
    )
}
