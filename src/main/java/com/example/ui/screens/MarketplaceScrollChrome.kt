/*
 * Coordinates collapsing marketplace chrome (a header, an optional secondary top bar and a bottom
 * bar) with scrolling content. Each controller builds one MarketplaceScrollChromeState and a
 * NestedScrollConnection. The connection passes vertical deltas from user input and side effects
 * to that state. After a fling it springs any half-collapsed fraction to 0 or 1 through a single
 * cancellable settle job. MarketplaceScrollChromeScaffold reads the state's header and chrome
 * fractions on each layout, reports measured bar heights back as collapse ranges, and fits the
 * body between the revealed bars, while the wrapper composables apply the same shrink, fade and
 * semantics clearing to standalone headers, search bars and bottom bars.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import com.example.ui.theme.marketplaceHeaderTop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * True only while the IME is reported visible and actually occupies space at the bottom.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun rememberSafeIsImeVisible(): Boolean {
    val density = LocalDensity.current
    val imeBottomPx = WindowInsets.ime.getBottom(density)
    // Requiring a non-zero inset means a visibility flag paired with 0 px of IME inset still
    // yields false.
    return WindowInsets.isImeVisible && imeBottomPx > 0
}

/**
 * Returns the IME's bottom inset in pixels at the local density, 0 when the keyboard takes no
 * space; nothing is cached, so each recomposition reads the inset again.
 */
@Composable
fun rememberSafeImeBottomPx(): Int {
    val density = LocalDensity.current
    return WindowInsets.ime.getBottom(density)
}

/**
 * Remembers a [MarketplaceScrollChromeState] and a nested-scroll connection that collapses and
 * reveals the chrome while [listState] scrolls.
 */
@Composable
fun rememberMarketplaceScrollChromeController(
    listState: LazyListState,
    enabled: Boolean = true,
    hasCollapsibleSearchBar: Boolean = false,
): Pair<MarketplaceScrollChromeState, NestedScrollConnection> {
    // Remembered without keys, so the same state, and its collapse fractions, survives a change of
    // listState, enabled or hasCollapsibleSearchBar.
    val state = remember { MarketplaceScrollChromeState() }
    val coroutineScope = rememberCoroutineScope()
    // Holds at most one settle animation; cancelSettleAnimation and settlePartiallyCollapsedChrome
    // both replace it, so a new settle or a user drag stops the previous one.
    val settleJob = remember { mutableStateOf<Job?>(null) }

    // Pixels scrolled into item 0 while it is the first visible item; once any later item leads,
    // Float.MAX_VALUE stands for an offset larger than any real one.
    val headerOffset by remember(listState) {
        derivedStateOf {
            if (listState.firstVisibleItemIndex == 0) {
                listState.firstVisibleItemScrollOffset.toFloat()
            } else {
                Float.MAX_VALUE
            }
        }
    }

    // False only when every item fits and the list cannot move either way; the quick-return step
    // receives this on each call.
    val canScrollContent by remember(listState) {
        derivedStateOf {
            listState.canScrollForward || listState.canScrollBackward
        }
    }

    // Keyed on enabled, so it reruns on each toggle; only disabling acts, stopping any settle and
    // resetting the state, while re-enabling starts from that reset.
    LaunchedEffect(enabled) {
        if (!enabled) {
            cancelSettleAnimation(settleJob)
            state.resetToTop()
        }
    }

    // Rebuilt whenever listState, enabled or the search-bar flag changes so the callbacks capture
    // current values; canScrollContent is a delegated state read on each call, so it stays current
    // without being a key.
    val connection = remember(listState, enabled, hasCollapsibleSearchBar) {
        object : NestedScrollConnection {
            /**
             * Delegates to the default, which claims no velocity, so the child list receives the
             * whole fling.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                return super.onPreFling(available)
            }

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Zero vertical deltas return before the cancel below, so a purely horizontal drag
                // leaves a running settle alone.
                if (!enabled || available.y == 0f) return Offset.Zero
                // A finger drag stops the settle spring before anything else, so the animation and
                // the drag never write the fractions at once.
                if (source == NestedScrollSource.UserInput) cancelSettleAnimation(settleJob)
                if (source != NestedScrollSource.UserInput &&
                    source != NestedScrollSource.SideEffect
                ) return Offset.Zero

                // Runs before the list scrolls; whatever y amount the state returns is claimed
                // from the list, so with 30 px available and 12 returned, the list moves only 18
                // px.
                val consumedOneAxis = state.onPreScrollQuickReturn(
                    availableY = available.y,
                    hasCollapsibleSearchBar = hasCollapsibleSearchBar,
                    canScrollContent = canScrollContent,
                )
                return if (consumedOneAxis != 0f) Offset(0f, consumedOneAxis) else Offset.Zero
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                if (!enabled) return Offset.Zero
                if (source != NestedScrollSource.UserInput &&
                    source != NestedScrollSource.SideEffect
                ) return Offset.Zero
                // Receives what the list actually consumed, after it scrolled, and claims nothing,
                // so ancestors still see the full leftover.
                state.onPostScrollBottomSync(consumed.y, hasCollapsibleSearchBar)
                // A positive leftover means the list could not scroll further toward its start;
                // that remainder goes to the quick-return step, whose return value is ignored
                // here.
                if (available.y > 0f) {
                    state.onPreScrollQuickReturn(
                        availableY = available.y,
                        hasCollapsibleSearchBar = hasCollapsibleSearchBar,
                        canScrollContent = canScrollContent,
                    )
                }
                return Offset.Zero
            }

            override suspend fun onPostFling(
                consumed: Velocity,
                available: Velocity,
            ): Velocity {
                // Runs once the child's fling ends; returning Velocity.Zero leaves any remaining
                // velocity to ancestors.
                settlePartiallyCollapsedChrome(
                    enabled = enabled,
                    state = state,
                    scope = coroutineScope,
                    settleJob = settleJob,
                )
                return Velocity.Zero
            }
        }
    }

    // Callers must attach the connection and hand the state to the chrome they draw, since
    // scrolling changes the fractions only through this connection.
    return state to connection
}

/**
 * Same controller for a plain ScrollState; only the check for scrollable content differs from the
 * list variant.
 */
@Composable
fun rememberMarketplaceScrollChromeController(
    scrollState: ScrollState,
    enabled: Boolean = true,
    hasCollapsibleSearchBar: Boolean = false,
): Pair<MarketplaceScrollChromeState, NestedScrollConnection> {
    val state = remember { MarketplaceScrollChromeState() }
    val coroutineScope = rememberCoroutineScope()
    val settleJob = remember { mutableStateOf<Job?>(null) }

    val canScrollContent by remember(scrollState) {
        // A positive maxValue means the content is taller than its viewport.
        derivedStateOf { scrollState.maxValue > 0 }
    }

    LaunchedEffect(enabled) {
        if (!enabled) {
            cancelSettleAnimation(settleJob)
            state.resetToTop()
        }
    }

    val connection = remember(scrollState, enabled, hasCollapsibleSearchBar) {
        object : NestedScrollConnection {
            override suspend fun onPreFling(available: Velocity): Velocity {
                return super.onPreFling(available)
            }

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (!enabled || available.y == 0f) return Offset.Zero
                // As in the list variant, a user drag stops the settle spring first; sources other
                // than user input and side effects pass through unclaimed.
                if (source == NestedScrollSource.UserInput) cancelSettleAnimation(settleJob)
                if (source != NestedScrollSource.UserInput &&
                    source != NestedScrollSource.SideEffect
                ) return Offset.Zero

                // Claims its share of the delta before the scroll container moves; the container
                // gets the remainder.
                val consumedOneAxis = state.onPreScrollQuickReturn(
                    availableY = available.y,
                    hasCollapsibleSearchBar = hasCollapsibleSearchBar,
                    canScrollContent = canScrollContent,
                )
                return if (consumedOneAxis != 0f) Offset(0f, consumedOneAxis) else Offset.Zero
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                if (!enabled) return Offset.Zero
                if (source != NestedScrollSource.UserInput &&
                    source != NestedScrollSource.SideEffect
                ) return Offset.Zero
                // Syncs with what the container consumed, then offers any positive leftover to
                // quick-return while claiming nothing from ancestors.
                state.onPostScrollBottomSync(consumed.y, hasCollapsibleSearchBar)
                if (available.y > 0f) {
                    state.onPreScrollQuickReturn(
                        availableY = available.y,
                        hasCollapsibleSearchBar = hasCollapsibleSearchBar,
                        canScrollContent = canScrollContent,
                    )
                }
                return Offset.Zero
            }

            override suspend fun onPostFling(
                consumed: Velocity,
                available: Velocity,
            ): Velocity {
                // Settles half-collapsed chrome after the fling and leaves all remaining velocity
                // to ancestors.
                settlePartiallyCollapsedChrome(
                    enabled = enabled,
                    state = state,
                    scope = coroutineScope,
                    settleJob = settleJob,
                )
                return Velocity.Zero
            }
        }
    }

    return state to connection
}

/**
 * Safe to call with no job; clearing the reference lets the next settle see that nothing is
 * running.
 */
private fun cancelSettleAnimation(settleJob: MutableState<Job?>) {
    settleJob.value?.cancel()
    settleJob.value = null
}

// Snaps a half-collapsed header or chrome to its nearest end after a fling.
private fun settlePartiallyCollapsedChrome(
    enabled: Boolean,
    state: MarketplaceScrollChromeState,
    scope: CoroutineScope,
    settleJob: MutableState<Job?>,
) {
    // A disabled controller never animates; the enabled effect has already reset the state.
    if (!enabled) return
    val headerStart = state.headerCollapseFraction
    val chromeStart = state.chromeCollapseFraction
    // Only fractions strictly mid-way count as unsettled; values such as 0.03 or 0.97 are left
    // where they are.
    val headerNeedsSettle = headerStart in 0.05f..0.95f
    val chromeNeedsSettle = chromeStart in 0.05f..0.95f
    if (!headerNeedsSettle && !chromeNeedsSettle) return

    // Below 0.45 snaps open, 0.45 and above snaps closed: 0.4 goes to 0 and 0.6 goes to 1, while
    // an axis that needs no settling targets its own start and does not move.
    val headerTarget = if (!headerNeedsSettle) headerStart else if (headerStart < 0.45f) 0f else 1f
    val chromeTarget = when {
        !chromeNeedsSettle -> chromeStart
        chromeStart < 0.45f -> 0f
        else -> 1f
    }

    // Cancelling first guarantees a single job writes the fractions.
    cancelSettleAnimation(settleJob)
    settleJob.value = scope.launch {
        // One 0 to 1 progress drives both axes by linear interpolation, so they arrive together;
        // header 0.3 going to 0 is at 0.15 when progress is 0.5.
        animate(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioNoBouncy,
                stiffness = Spring.StiffnessMediumLow,
            ),
        ) { progress, _ ->
            val headerFraction = headerStart + (headerTarget - headerStart) * progress
            val chromeFraction = chromeStart + (chromeTarget - chromeStart) * progress
            // Both fractions are written on every frame, including an axis whose target equals its
            // start.
            state.applyCollapseFractions(headerFraction, chromeFraction)
        }
    }
}

/**
 * Lays out a collapsible header, an optional secondary top bar, a bottom bar and the body,
 * driven by the collapse fractions of [chromeState].
 */
@Composable
fun MarketplaceScrollChromeScaffold(
    chromeState: MarketplaceScrollChromeState,
    modifier: Modifier = Modifier,
    imeVisible: Boolean = false,
    collapseSecondaryBar: Boolean = false,
    secondaryBarPinned: Boolean = false,
    collapseBottomBar: Boolean = true,
    headerContent: @Composable () -> Unit,
    secondaryTopBar: (@Composable () -> Unit)? = null,
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    val density = LocalDensity.current
    // The header can collapse only by its height minus this inset, so a band as tall as the status
    // bar always stays on screen.
    val statusBarTopPx = WindowInsets.statusBars.getTop(density)
    // Rises from 0 to 1 over 160 ms while the keyboard is visible, and falls back when it hides.
    val imeHideProgress by animateFloatAsState(
        targetValue = if (imeVisible) 1f else 0f,
        animationSpec = tween(
            durationMillis = 160,
            easing = FastOutSlowInEasing,
        ),
        label = "scaffold_ime_bottom_hide",
    )
    // A bottom bar that does not collapse with scrolling follows only the IME, dropping straight
    // to 0 once the keyboard hides; otherwise the larger value wins, so scroll 0.3 with IME 0.8
    // gives 0.8.
    val chromeFractionTarget = when {
        !collapseBottomBar -> if (imeVisible) imeHideProgress else 0f
        collapseSecondaryBar || imeVisible -> max(
            chromeState.chromeCollapseFraction,
            imeHideProgress,
        )
        else -> chromeState.chromeCollapseFraction
    }
    val chromeFraction = chromeFractionTarget.coerceIn(0f, 1f)

    // Subcomposition lets the header and bars be measured first, so their revealed heights can
    // bound the body measured last.
    SubcomposeLayout(
        modifier = modifier
            .fillMaxSize()
            .clipToBounds(),
    ) { constraints ->
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        val headerPlaceables = subcompose("header") {
            // At 0.99 or more the header's semantics are cleared, so accessibility services skip a
            // header that is off screen.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (chromeState.headerCollapseFraction >= 0.99f) {
                            Modifier.clearAndSetSemantics { }
                        } else {
                            Modifier
                        },
                    ),
            ) {
                headerContent()
            }
        }.map { it.measure(looseConstraints) }

        // Taken as the tallest header node, or 0 when the header emits nothing.
        val headerHeight = headerPlaceables.maxOfOrNull { it.height } ?: 0
        // A 280 px header under a 72 px status bar gives 208 px of collapse range.
        val headerCollapseRangePx = (headerHeight - statusBarTopPx).coerceAtLeast(0)
        // A header no taller than the status bar reports nothing, leaving any earlier range in the
        // state.
        if (headerCollapseRangePx > 0) {
            chromeState.updateHeaderRangePx(headerCollapseRangePx.toFloat())
        }

        // Without a secondary bar the list is empty, so its height and collapse are 0.
        val secondaryPlaceables = secondaryTopBar?.let { secondaryBar ->
            subcompose("secondaryTopBar") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (!secondaryBarPinned && chromeState.chromeCollapseFraction >= 0.99f) {
                                Modifier.clearAndSetSemantics { }
                            } else {
                                Modifier
                            },
                        ),
                ) {
                    secondaryBar()
                }
            }.map { it.measure(looseConstraints) }
        }.orEmpty()
        val secondaryBarHeight = secondaryPlaceables.maxOfOrNull { it.height } ?: 0
        // Reported only when the secondary bar collapses and is taller than 12 px; in that mode
        // it, not the bottom bar, sets the chrome range.
        if (collapseSecondaryBar && secondaryBarHeight > 12) {
            chromeState.updateChromeRangePx(secondaryBarHeight.toFloat())
        }

        val bottomPlaceables = subcompose("bottomBar") {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (chromeFraction >= 0.99f) {
                            Modifier.clearAndSetSemantics { }
                        } else {
                            Modifier
                        },
                    ),
            ) {
                // Once the keyboard has fully hidden the bar, it is no longer composed.
                if (!imeVisible || imeHideProgress < 0.99f) {
                    bottomBar()
                }
            }
        }.map { it.measure(looseConstraints) }
        val bottomBarHeight = bottomPlaceables.maxOfOrNull { it.height } ?: 0
        // The bottom bar sets the chrome collapse range only when the secondary bar doesn't.
        if (collapseBottomBar && !collapseSecondaryBar && bottomBarHeight > 12) {
            chromeState.updateChromeRangePx(bottomBarHeight.toFloat())
        }

        // A strip exactly as tall as the status-bar inset, in the header's top colour, drawn over
        // the collapsing header.
        val statusScrimPlaceables = subcompose("statusScrim") {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.statusBars)
                    .background(marketplaceHeaderTop),
            )
        }.map { it.measure(looseConstraints) }

        // Fraction times range, rounded and clamped: 0.5 of 208 px hides 104 px.
        val headerCollapsedPx = if (headerCollapseRangePx > 0) {
            (chromeState.headerCollapseFraction * headerCollapseRangePx)
                .roundToInt()
                .coerceIn(0, headerCollapseRangePx)
        } else {
            0
        }
        // With that example, 280 - 104 leaves 176 px of header showing.
        val headerRevealedHeightPx = (headerHeight - headerCollapsedPx).coerceAtLeast(0)
        // A pinned or absent secondary bar never shrinks; otherwise it collapses by the chrome
        // fraction of its own height, so 0.25 of 160 px hides 40 px.
        val secondaryCollapsedPx = if (secondaryBarHeight == 0 || secondaryBarPinned) {
            0
        } else {
            (chromeState.chromeCollapseFraction * secondaryBarHeight)
                .roundToInt()
                .coerceIn(0, secondaryBarHeight)
        }
        val secondaryRevealedHeightPx = (secondaryBarHeight - secondaryCollapsedPx).coerceAtLeast(0)
        // Body starts below both revealed bars, 176 + 120 = 296 px, never past the layout's
        // bottom.
        val contentTopPx = (headerRevealedHeightPx + secondaryRevealedHeightPx)
            .coerceIn(0, constraints.maxHeight)
        // Bottom bar shows (1 - fraction) of its height, clamped to the space under the body top:
        // a 140 px bar at 0.5 shows 70 px.
        val bottomRevealedHeightPx = (bottomBarHeight * (1f - chromeFraction))
            .roundToInt()
            .coerceIn(0, (constraints.maxHeight - contentTopPx).coerceAtLeast(0))
        // Whatever height remains goes to the body, 2000 - 296 - 70 = 1634 px in the example, and
        // never below 0.
        val contentMaxHeight = (constraints.maxHeight - contentTopPx - bottomRevealedHeightPx)
            .coerceAtLeast(0)
        val contentConstraints = constraints.copy(
            minHeight = 0,
            maxHeight = contentMaxHeight,
        )
        // Measured last, with zero minimum height and the remaining height as maximum.
        val contentPlaceables = subcompose("body") {
            // The layout positions the body itself, so the padding is always zero.
            content(PaddingValues(top = 0.dp, bottom = 0.dp))
        }.map { it.measure(contentConstraints) }

        // Placement order sets drawing order: body, secondary bar, header, scrim and bottom bar,
        // each drawn over the ones before it.
        layout(constraints.maxWidth, constraints.maxHeight) {
            // The body sits under the revealed top chrome, not at the top of the layout.
            contentPlaceables.forEach { placeable -> placeable.placeRelative(0, contentTopPx) }
            secondaryPlaceables.forEach { placeable ->
                placeable.placeRelativeWithLayer(0, headerRevealedHeightPx - secondaryCollapsedPx) {
                    if (!secondaryBarPinned) {
                        // An unpinned bar fades only to 0.65 alpha at full collapse; a pinned bar
                        // keeps full alpha.
                        alpha = (1f - chromeState.chromeCollapseFraction * 0.35f).coerceIn(
                            0f,
                            1f,
                        )
                    }
                }
            }
            headerPlaceables.forEach { placeable ->
                placeable.placeRelativeWithLayer(0, -headerCollapsedPx) {
                    alpha = (1f - chromeState.headerCollapseFraction * 0.28f).coerceIn(0f, 1f)
                }
            }
            // The status-bar scrim fades in as the header collapses.
            statusScrimPlaceables.forEach { placeable ->
                placeable.placeRelativeWithLayer(0, 0) {
                    // Four times the header fraction, capped at 0.96: 0.1 gives 0.4, and the cap
                    // is reached at 0.24.
                    alpha = (chromeState.headerCollapseFraction * 4.0f).coerceIn(0f, 0.96f)
                }
            }
            bottomPlaceables.forEach { placeable ->
                placeable.placeRelativeWithLayer(0, constraints.maxHeight - bottomRevealedHeightPx) {
                    alpha = (1f - chromeFraction * 0.35f).coerceIn(0f, 1f)
                }
            }
        }
    }
}

/**
 * Shrinks, fades and clips the header [content] by its collapse fraction. [collapseFraction],
 * when given, overrides the animation driven by [expanded].
 */
@Composable
fun MarketplaceAnimatedHeaderWrapper(
    expanded: Boolean,
    collapseFraction: Float? = null,
    onHeightChanged: ((Float) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Tween used only when no collapseFraction is given; it keeps running either way but is
    // ignored while an explicit fraction is present.
    val discreteCollapseProgress by animateFloatAsState(
        targetValue = if (!expanded) 1f else 0f,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing,
        ),
        label = "header_discrete_collapse",
    )
    val headerCollapseProgress =
        (collapseFraction ?: discreteCollapseProgress).coerceIn(0f, 1f)

    Box(modifier = Modifier.fillMaxWidth()) {
        // Status-bar strip whose alpha is (progress - 0.01) / 0.2 capped at 0.94: zero up to 0.01,
        // 0.5 at 0.11, full cap from 0.198.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsTopHeight(WindowInsets.statusBars)
                .background(
                    marketplaceHeaderTop.copy(
                        alpha = ((headerCollapseProgress - 0.01f) / 0.2f).coerceIn(0f, 0.94f),
                    ),
                ),
        )

        // onSizeChanged sits outside the shrinking layout, so it sees the clipped height;
        // reporting only below 0.05 progress keeps that near the full height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clipToBounds()
                .onSizeChanged { size ->
                    if (size.height > 0 && headerCollapseProgress < 0.05f) {
                        onHeightChanged?.invoke(size.height.toFloat())
                    }
                }
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // A 200 px header at 0.25 progress keeps 150 px.
                    val visibleHeight = ((1f - headerCollapseProgress) * placeable.height)
                        .roundToInt()
                        .coerceIn(0, placeable.height)
                    layout(placeable.width, visibleHeight) {
                        // Shifted up by the hidden part, -50 px in that example, so the bottom
                        // stays visible, the top slides out, and clipToBounds trims it.
                        placeable.placeRelative(0, -(placeable.height - visibleHeight))
                    }
                }
                .alpha((1f - 0.35f * headerCollapseProgress).coerceIn(0f, 1f))
                .then(
                    if (headerCollapseProgress >= 0.99f) {
                        Modifier.clearAndSetSemantics { }
                    } else {
                        Modifier
                    },
                ),
        ) {
            content()
        }
    }
}

/**
 * Same shrink-from-top as the header wrapper, without the status-bar strip, with a 180 ms tween
 * and fading down to 0.55 alpha.
 */
@Composable
fun MarketplaceAnimatedSearchBarWrapper(
    expanded: Boolean,
    collapseFraction: Float? = null,
    onHeightChanged: ((Float) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val discreteCollapseProgress by animateFloatAsState(
        targetValue = if (expanded) 0f else 1f,
        animationSpec = tween(
            durationMillis = 180,
            easing = FastOutSlowInEasing,
        ),
        label = "search_discrete_collapse",
    )
    val searchCollapseProgress =
        (collapseFraction ?: discreteCollapseProgress).coerceIn(0f, 1f)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clipToBounds()
            .onSizeChanged { size ->
                if (size.height > 0 && searchCollapseProgress < 0.05f) {
                    onHeightChanged?.invoke(size.height.toFloat())
                }
            }
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // Visible height is (1 - progress) of the measured height, and the content is
                // shifted up so its bottom part stays in view.
                val visibleHeight = ((1f - searchCollapseProgress) * placeable.height)
                    .roundToInt()
                    .coerceIn(0, placeable.height)
                layout(placeable.width, visibleHeight) {
                    placeable.placeRelative(0, -(placeable.height - visibleHeight))
                }
            }
            .alpha((1f - 0.45f * searchCollapseProgress).coerceIn(0f, 1f))
            .then(
                if (searchCollapseProgress >= 0.99f) {
                    Modifier.clearAndSetSemantics { }
                } else {
                    Modifier
                },
            ),
    ) {
        content()
    }
}

/**
 * Shrinks, slides down and fades a full-width bottom bar by its collapse fraction.
 *
 * The bar collapses when it is not [visible] or when [imeHides] is true. If [collapseFraction]
 * is given it is combined with the IME hide animation (only when [imeHides]) by taking the
 * maximum of both.
 */
@Composable
fun MarketplaceAnimatedBottomBarWrapper(
    visible: Boolean,
    collapseFraction: Float? = null,
    imeHides: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Targets 0 only while visible and not hidden by the IME; otherwise it animates to 1 over 160
    // ms.
    val imeHideProgress by animateFloatAsState(
        targetValue = if (visible && !imeHides) 0f else 1f,
        animationSpec = tween(
            durationMillis = 160,
            easing = FastOutSlowInEasing,
        ),
        label = "bottom_bar_ime_collapse",
    )
    // With an explicit fraction, visible has no effect and the IME animation counts only when
    // imeHides is true; without one, the tween alone drives collapse.
    val baseCollapse = if (collapseFraction != null) {
        max(collapseFraction.coerceIn(0f, 1f), if (imeHides) imeHideProgress else 0f)
    } else {
        imeHideProgress
    }
    val collapseProgress = baseCollapse.coerceIn(0f, 1f)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clipToBounds()
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // A 120 px bar at 0.5 keeps 60 px; it is placed at 0, so its top part stays
                // visible and the bottom is clipped.
                val visibleHeight = ((1f - collapseProgress) * placeable.height)
                    .roundToInt()
                    .coerceIn(0, placeable.height)
                layout(placeable.width, visibleHeight) {
                    placeable.placeRelative(0, 0)
                }
            }
            .graphicsLayer {
                // size here is the already shrunken layer, so the 60 px example moves down 7.5 px
                // while alpha drops to 0.75.
                translationY = size.height * collapseProgress * 0.25f
                alpha = (1f - collapseProgress * 0.5f).coerceIn(0f, 1f)
            },
    ) {
        // At 0.99 or more the content leaves composition, so any state it remembers is discarded.
        if (collapseProgress < 0.99f) {
            content()
        }
    }
}
