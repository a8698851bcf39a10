/*
 * Renders the vehicle marketplace home screen as one scrolling column inside a scaffold whose
 * header and bottom bar follow that column's scroll. The column holds an optional preview badge, a
 * hero banner with two call-to-action buttons, and one horizontally looping carousel for each
 * premium plan tier. Data arrives as VehicleMarketplaceUiState plus the language, and every user
 * action leaves through a callback, so the screen holds no business state of its own. Each
 * carousel keeps only local scroll state and talks to the caller both ways: it animates forward
 * when the caller's index for its tier changes, and it reports the settled index through
 * onManualCarouselSwipe after a user swipe.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleListing
import com.example.model.VehiclePlanTier
import com.example.ui.theme.marketplaceAquaTint
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceHeaderMid
import com.example.ui.theme.marketplaceHeroSecondaryBorder
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePastelBlueDiagonalBrush
import com.example.ui.theme.marketplacePastelGreenBorder
import com.example.ui.theme.marketplacePastelGreenDiagonalBrush
import com.example.ui.theme.marketplacePastelGreenText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.viewmodel.VehicleMarketplaceUiState

/**
 * The caller's listState is shared by the LazyColumn and the chrome controller, so the header and
 * bottom bar respond to this list's scroll position, and the position lives as long as the caller
 * keeps that state.
 */
@Composable
fun VehicleHomeScreen(
    uiState: VehicleMarketplaceUiState,
    language: AppLanguage,
    listState: LazyListState,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    onBrowseAllClick: () -> Unit,
    onSellMyCarClick: () -> Unit,
    onCarouselCardClick: (VehicleListing) -> Unit,
    onManualCarouselSwipe: (VehiclePlanTier, Int) -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    val isImeVisible = rememberSafeIsImeVisible()
    // The nested scroll connection returned here is installed on the LazyColumn below; only scroll
    // events passing through that modifier reach the controller that drives the chrome state.
    val (chrome, mpScrollConnection) = rememberMarketplaceScrollChromeController(
        listState = listState,
    )

    MarketplaceScrollChromeScaffold(
        chromeState = chrome,
        imeVisible = isImeVisible,
        headerContent = {
            VehicleBrandedHeader(
                title = VehicleStrings.moduleTitle(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        bottomBar = bottomBar,
    ) { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The width cap of 620dp keeps the column readable on wide screens, and the TopCenter
            // Box centers it. The scaffold's inner padding is added to the content padding so the
            // first and last items clear the header and bottom bar: an inner top padding of 56dp
            // gives 66dp.
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxSize()
                    .nestedScroll(mpScrollConnection)
                    .testTag("vehicle_home_lazy_column"),
                state = listState,
                contentPadding = PaddingValues(
                    start = 12.dp,
                    end = 12.dp,
                    top = innerPadding.calculateTopPadding() + 10.dp,
                    bottom = innerPadding.calculateBottomPadding() + 14.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The preview badge appears only in preview mode; because every item has a stable
                // key, the items below keep their identity when it appears or disappears.
                if (uiState.isPreviewMode) {
                    item(key = "home_preview_banner") {
                        VehiclePreviewModeBadgeRow(language = language)
                    }
                }

                // Stable keys tie remembered item state, such as each carousel's scroll position,
                // to the item rather than to its position in the column.
                item(key = "home_hero_card") {
                    VehicleHomeHeroBanner(
                        language = language,
                        onBrowseAllClick = onBrowseAllClick,
                        onSellMyCarClick = onSellMyCarClick,
                    )
                }

                // One item is created per tier in PREMIUM_HOME_ORDER; LazyColumn keys must be
                // unique, so each tier in that order needs a distinct wireValue.
                VehiclePlanTier.PREMIUM_HOME_ORDER.forEach { tier ->
                    item(key = "home_row_${tier.wireValue}") {
                        // A tier absent from homePremiumRows becomes an empty list and shows the
                        // empty hint; a tier absent from carouselIndices starts at index 0.
                        val rowList = uiState.homePremiumRows[tier].orEmpty()
                        val selectedIndex = uiState.carouselIndices[tier] ?: 0
                        VehicleHomePremiumCarouselSection(
                            tier = tier,
                            list = rowList,
                            selectedIndex = selectedIndex,
                            language = language,
                            onCardClick = onCarouselCardClick,
                            onManualSwipe = { index -> onManualCarouselSwipe(tier, index) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * The banner stacks three layers in one clipped Box: a faded photo, a gradient veil, and the text
 * and buttons.
 */
@Composable
private fun VehicleHomeHeroBanner(
    language: AppLanguage,
    onBrowseAllClick: () -> Unit,
    onSellMyCarClick: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_home_hero_banner"),
        shape = RoundedCornerShape(18.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.2.dp, marketplaceBorderStrong.copy(alpha = 0.88f)),
        shadowElevation = 4.dp,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The image uses matchParentSize, so it does not add to the Box's size; the banner's
            // height comes from the Column, and Crop fills that area at 24% opacity.
            Image(
                painter = painterResource(R.drawable.img_home_highway_truck),
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize()
                    .alpha(0.24f),
                contentScale = ContentScale.Crop,
            )
            // The veil fades from header color at 94% opacity on the left, through the card
            // surface at 85% at the 65% stop, to the aqua tint at 65% on the right, so the photo
            // shows most through the right side.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        brush = Brush.horizontalGradient(
                            colorStops = arrayOf(
                                0.00f to marketplaceHeaderMid.copy(alpha = 0.94f),
                                0.65f to marketplaceLayeredCardSurface.copy(alpha = 0.85f),
                                1.00f to marketplaceAquaTint.copy(alpha = 0.65f),
                            ),
                        ),
                    ),
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The title is limited to one line and ends with an ellipsis if it runs long.
                Text(
                    text = VehicleStrings.homeHeroTitle(language),
                    modifier = Modifier.testTag("vehicle_home_hero_title"),
                    color = marketplaceNavyText,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 17.sp,
                    ),
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Both buttons take weight 1f, so they split the width left after the 10dp gap
                // equally, and each is at least 48dp tall.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Surface with onClick makes the whole button clickable and supplies its shape
                    // and border; its color is transparent so the gradient Box inside supplies the
                    // fill.
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp)
                            .testTag("vehicle_home_browse_all_button"),
                        onClick = onBrowseAllClick,
                        shape = RoundedCornerShape(12.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.2.dp, marketplacePastelGreenBorder),
                        shadowElevation = 1.5.dp,
                    ) {
                        // The inner Box repeats the 48dp minimum height so the gradient covers the
                        // full button height, not just the text.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp)
                                .background(brush = marketplacePastelGreenDiagonalBrush)
                                .padding(horizontal = 10.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = VehicleStrings.homeHeroCtaBrowse(language),
                                color = marketplacePastelGreenText,
                                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                    // The sell button matches the browse button's structure but uses the blue
                    // brush, the secondary border and navy text.
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp)
                            .testTag("vehicle_home_sell_cta_button"),
                        onClick = onSellMyCarClick,
                        shape = RoundedCornerShape(12.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.2.dp, marketplaceHeroSecondaryBorder),
                        shadowElevation = 1.5.dp,
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp)
                                .background(brush = marketplacePastelBlueDiagonalBrush)
                                .padding(horizontal = 10.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = VehicleStrings.homeHeroCtaSell(language),
                                color = marketplaceNavyText,
                                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a tier's header with title and real listing count, then either an empty hint or a LazyRow
 * that loops through the listings. Three effects keep the row, the caller's selected index and
 * user swipes in step.
 */
@Composable
private fun VehicleHomePremiumCarouselSection(
    tier: VehiclePlanTier,
    list: List<VehicleListing>,
    selectedIndex: Int,
    language: AppLanguage,
    onCardClick: (VehicleListing) -> Unit,
    onManualSwipe: (Int) -> Unit,
) {
    // For n = 3, virtualCount is 3000; for n = 1 it is 1 and for n = 0 it is 0, so rows that
    // cannot loop are not repeated.
    val n = list.size
    // Repeat the listings many times so the row can be scrolled as an endless loop.
    val virtualCount = if (n > 1) n * 1000 else n
    // Start in the middle of the virtual range, aligned to the first real listing.
    val infiniteAnchor = remember(n) {
        if (n > 1) {
            val mid = virtualCount / 2
            mid - (mid % n)
        } else {
            0
        }
    }
    // The initial index is used only when the state is first created, so a later change of anchor
    // does not move the row by itself; the first effect handles that case.
    val carouselListState = rememberLazyListState(infiniteAnchor)
    // scrolling marks a user scroll that is still in progress, and rotating marks a scroll started
    // by this code. rotating is cleared in finally, so a cancelled scroll also resets it.
    var scrolling by remember { mutableStateOf(false) }
    var rotating by remember { mutableStateOf(false) }

    // A row that first had too few listings to loop moves to the anchor once it can loop.
    LaunchedEffect(infiniteAnchor) {
        // Example: a row goes from 1 listing to 5; the anchor becomes 2500 while the row still
        // sits at index 0, so it jumps there at once. A row already moved away from 0 is left
        // where it is.
        if (n > 1 && carouselListState.firstVisibleItemIndex == 0) {
            rotating = true
            try {
                // scrollToItem jumps without animation. Because rotating is set around the call,
                // the swipe effect does not report this jump to the caller.
                carouselListState.scrollToItem(infiniteAnchor)
            } finally {
                rotating = false
            }
        }
    }

    // Report the settled real index once a user scroll ends.
    LaunchedEffect(carouselListState.isScrollInProgress, n) {
        // Keyed on isScrollInProgress, this block runs again at every start and end of a scroll.
        if (carouselListState.isScrollInProgress) {
            // isScrollInProgress is also true during the animateScrollToItem call below; that
            // scroll is the rotation's own, not a swipe, so it is not reported.
            scrolling = !rotating
        } else if (scrolling) {
            scrolling = false
            // Example: first visible index 2502 with n = 5 gives real index 2. The n > 0 check
            // avoids a modulo by zero.
            val realIndex = if (n > 0) {
                carouselListState.firstVisibleItemIndex % n
            } else {
                0
            }
            // If the caller stores this value as the tier's carouselIndices entry, the third
            // effect sees it equals the current real position and does not scroll.
            onManualSwipe(realIndex)
        }
    }

    // Scroll forward to the externally selected index.
    LaunchedEffect(selectedIndex, n) {
        // The effect skips rows that cannot loop, indexes outside the list, and any scroll still
        // in progress, so a rotation never starts during a user drag.
        if (n <= 1 || selectedIndex !in list.indices || carouselListState.isScrollInProgress) return@LaunchedEffect
        val curReal = carouselListState.firstVisibleItemIndex % n
        if (curReal != selectedIndex) {
            // stepsForward is always in 0 to n−1, so rotation only moves forward and wraps around.
            // Example: n = 5, curReal = 4, selected = 1 gives (1 − 4 + 5) % 5 = 2, so the row
            // moves from 2504 to 2506, which is real index 1.
            val stepsForward = (selectedIndex - curReal + n) % n
            val target = carouselListState.firstVisibleItemIndex + stepsForward
            // A target at or past virtualCount is skipped; starting from the middle anchor, that
            // takes about 500 full loops to reach.
            if (target < virtualCount) {
                rotating = true
                try {
                    carouselListState.animateScrollToItem(target)
                } finally {
                    rotating = false
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_home_section_${tier.wireValue}"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = VehicleStrings.homeSectionTitle(tier, language),
                modifier = Modifier.weight(1f),
                color = marketplaceNavyText,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.5.sp,
                ),
            )
            // The badge shows n, the real number of listings, not the repeated virtual count.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = Color.Transparent,
                border = BorderStroke(1.dp, marketplaceCyanBorder),
            ) {
                Box(
                    modifier = Modifier
                        .background(brush = marketplacePastelAquaDiagonalBrush)
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = n.toString(),
                        color = marketplacePrimaryBlue,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    )
                }
            }
        }
        // An empty tier shows a hint instead of a LazyRow, so the carousel state is not attached
        // to any list until listings arrive.
        if (list.isEmpty()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = marketplaceLayeredCardSurface.copy(alpha = 0.85f),
                border = BorderStroke(1.dp, marketplaceCyanBorder.copy(alpha = 0.7f)),
            ) {
                Text(
                    text = VehicleStrings.homeSectionEmptyHint(tier, language),
                    modifier = Modifier.padding(14.dp),
                    color = marketplaceMutedText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("vehicle_home_carousel_${tier.wireValue}"),
                state = carouselListState,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(end = 24.dp),
            ) {
                // Keys must be unique within the row. With n ≤ 1 the only index is 0, so the adId
                // alone is enough; with more listings each adId repeats 1000 times, so the virtual
                // index is appended. This assumes adIds are unique within a tier's list.
                items(
                    count = virtualCount,
                    key = { vi ->
                        if (n <= 1) {
                            "${tier.wireValue}_${list[vi].adId}"
                        } else {
                            "${tier.wireValue}_${list[vi % n].adId}_$vi"
                        }
                    },
                ) { vi ->
                    val listing = list[if (n > 1) vi % n else vi]
                    // Each card has a fixed width of 276dp and an aspect ratio of 1.48. Its test
                    // tag uses only the tier and adId, so every repeated copy of a listing carries
                    // the same tag.
                    VehicleCompactSummaryCard(
                        listing = listing,
                        language = language,
                        onClick = { onCardClick(listing) },
                        modifier = Modifier.width(276.dp),
                        aspectRatio = 1.48f,
                        testTag = "vehicle_home_card_${tier.wireValue}_${listing.adId}",
                    )
                }
            }
        }
    }
}
