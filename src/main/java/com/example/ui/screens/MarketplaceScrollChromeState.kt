/*
 * Holds observable Compose state for how far a header and a search-plus-bottom-nav chrome area are
 * collapsed, as fractions from 0 (shown) to 1 (hidden), with visibility booleans that the
 * proportional paths derive at the 0.5 threshold. Callers feed it scroll events through a snap
 * path that sets fractions to 0 or 1, or through proportional paths that add a pixel delta divided
 * by a measured range. Once a proportional entry point has run, a flag stops the snap path from
 * touching fractions. Several entry points call resetToTop when the list reports it is at the top.
 * Ranges default to 220 and 160 px until callers report measured ones.
 */
package com.example.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.abs
import kotlin.math.min

/**
 * Coordinates header + bottom-chrome visibility with the content scroller.
 * Collapse fractions: 0 = fully visible, 1 = fully hidden.
 *
 * **Proportional mode:** when [headerCollapseFraction] / [chromeCollapseFraction]
 * are driven by scroll deltas, collapse follows the scroll distance relative to
 * the measured scroll range instead of snapping on direction changes.
 */
class MarketplaceScrollChromeState(
    initialHeaderVisible: Boolean = true,
    initialChromeVisible: Boolean = true,
) {
    /**
     * The snap path sets this directly; the other paths set it to true only while
     * headerCollapseFraction is below 0.5.
     */
    var isHeaderVisible by mutableStateOf(initialHeaderVisible)
        private set

    var isSearchAndBottomVisible by mutableStateOf(initialChromeVisible)
        private set

    /** 0 = expanded, 1 = collapsed. */
    var headerCollapseFraction by mutableFloatStateOf(if (initialHeaderVisible) 0f else 1f)
        private set

    /** 0 = expanded, 1 = collapsed — search + bottom nav. */
    var chromeCollapseFraction by mutableFloatStateOf(if (initialChromeVisible) 0f else 1f)
        private set

    /** Header scroll distance (px) over which it collapses. */
    var headerScrollRangePx by mutableFloatStateOf(220f)
        private set

    /** Total search + bottom-nav scroll distance (px). */
    var chromeScrollRangePx by mutableFloatStateOf(160f)
        private set

    /**
     * Set by the proportional and overlay entry points and never cleared here; once true,
     * onUserScrollDelta changes only the booleans and leaves the fractions alone.
     */
    private var proportionalModeActive by mutableStateOf(false)

    /**
     * Records the latest at-top report from whichever callback ran last.
     */
    private var lastListAtTop by mutableStateOf(true)

    fun updateHeaderRangePx(rangePx: Float) {
        // Measurements of 12 px or less are ignored and the previous range is kept, so the methods
        // that divide by the raw range never divide by zero or a tiny value.
        if (rangePx > 12f) {
            headerScrollRangePx = rangePx
        }
    }

    fun updateChromeRangePx(rangePx: Float) {
        if (rangePx > 12f) {
            chromeScrollRangePx = rangePx
        }
    }

    /**
     * Shows everything at once by setting both fractions to 0 and both flags to true, whatever
     * state came before.
     */
    fun resetToTop() {
        lastListAtTop = true
        isHeaderVisible = true
        isSearchAndBottomVisible = true
        headerCollapseFraction = 0f
        chromeCollapseFraction = 0f
    }

    /** Sets collapse fractions (clamped to 0..1) and derives visibility from them. */
    internal fun applyCollapseFractions(headerFraction: Float, chromeFraction: Float) {
        val nextHeader = headerFraction.coerceIn(0f, 1f)
        val nextChrome = chromeFraction.coerceIn(0f, 1f)
        headerCollapseFraction = nextHeader
        chromeCollapseFraction = nextChrome
        // The threshold is strict, so a fraction of exactly 0.5 counts as hidden.
        isHeaderVisible = nextHeader < 0.5f
        isSearchAndBottomVisible = nextChrome < 0.5f
    }

    /**
     * 1:1 overlay scroll drive from the list's consumed scroll. Header absorbs first
     * on scroll-down; chrome follows when present; scroll-up unwinds chrome first,
     * then the header.
     *
     * @param consumedY signed consumption from nested scroll (negative = scroll down).
     */
    internal fun applyOverlayScrollDelta(
        consumedY: Float,
        topScrollPx: Float,
        hasCollapsibleSearchBar: Boolean,
        canScrollContent: Boolean,
    ) {
        proportionalModeActive = true
        lastListAtTop = topScrollPx <= 1f
        // When the content cannot scroll and nothing is collapsed, there is nothing to move; the
        // flag and the at-top report above are still recorded.
        if (!canScrollContent && headerCollapseFraction <= 0.001f && chromeCollapseFraction <= 0.001f) {
            return
        }
        // Within 1 px of the top, the delta is discarded and everything is shown.
        if (topScrollPx <= 1f) {
            resetToTop()
            return
        }

        // Flips the sign so that a positive value means hide more.
        val scrollDelta = -consumedY
        // A floor of 1 px keeps the later divisions finite even if a range were 0.
        val hRange = headerScrollRangePx.coerceAtLeast(1f)
        val cRange = chromeScrollRangePx.coerceAtLeast(1f)

        if (hasCollapsibleSearchBar) {
            // With a collapsible search bar, header and chrome share one pixel budget. With hRange
            // 220, cRange 160, header 0.5 and chrome 0, usedSum is 110; a scrollDelta of 150 with
            // topScrollPx of at least 260 gives newUsed 260, which splits into header 220 and
            // chrome 40, giving fractions 1 and 0.25.
            val usedSum = headerCollapseFraction * hRange + chromeCollapseFraction * cRange
            val totalRange = hRange + cRange
            val maxApplyByTop = topScrollPx.coerceAtLeast(0f)
            // No more can be hidden than the list has scrolled, so topScrollPx 100 caps the
            // combined hidden amount at 100 px.
            val maxUsed = min(totalRange, maxApplyByTop)
            val newUsed = (usedSum + scrollDelta)
                .coerceIn(0f, maxUsed)

            val newHUsed: Float
            val newCUsed: Float
            if (scrollDelta >= 0f) {
                newHUsed = newUsed.coerceIn(0f, hRange)
                newCUsed = (newUsed - hRange).coerceIn(0f, cRange)
            } else {
                // On reveal, chromeLeft is the number of pixels to give back; chrome repays first,
                // and only the excess comes out of the header. With header 220, chrome 80 and a
                // delta of -100, chrome drops to 0 and the header drops to 200, giving fractions
                // of about 0.909 and 0.
                val chromeLeft = (usedSum - newUsed).coerceAtLeast(0f)
                val tailOnly = min(chromeLeft, chromeCollapseFraction * cRange)
                newCUsed = (chromeCollapseFraction * cRange - tailOnly).coerceIn(0f, cRange)
                newHUsed = (headerCollapseFraction * hRange - (chromeLeft - tailOnly))
                    .coerceIn(0f, min(hRange, (maxUsed - newCUsed).coerceAtLeast(0f)))
            }

            applyCollapseFractions(newHUsed / hRange, newCUsed / cRange)
            return
        }

        // Without a collapsible search bar, each part moves by the full delta independently,
        // capped by its own range and by the scroll offset.
        val maxHHiddenByTop = min(hRange, topScrollPx.coerceAtLeast(0f))
        val newH = (headerCollapseFraction * hRange + scrollDelta)
            .coerceIn(0f, maxHHiddenByTop)

        val maxCHiddenByTop = min(cRange, topScrollPx.coerceAtLeast(0f))
        val newC = (chromeCollapseFraction * cRange + scrollDelta)
            .coerceIn(0f, maxCHiddenByTop)

        applyCollapseFractions(newH / hRange, newC / cRange)
    }

    /**
     * Keeps fractions consistent with scroll offset. At top, any collapse is reset.
     * Mid-scroll only trims hidden range if it shows more collapse than the
     * scroll offset can support.
     */
    internal fun clampToTopScroll(topScrollPx: Float, hasCollapsibleSearchBar: Boolean) {
        // At the top, state is written only if something is actually collapsed, which avoids
        // needless recomposition.
        if (topScrollPx <= 1f) {
            if (headerCollapseFraction > 0.001f || chromeCollapseFraction > 0.001f) {
                resetToTop()
            }
            return
        }

        val hRange = headerScrollRangePx.coerceAtLeast(1f)
        val cRange = chromeScrollRangePx.coerceAtLeast(1f)

        if (hasCollapsibleSearchBar) {
            val hiddenSum = headerCollapseFraction * hRange + chromeCollapseFraction * cRange
            // No trimming is needed while the hidden pixels fit inside the scroll offset.
            if (hiddenSum <= topScrollPx) return

            // Refills the offset header-first, ignoring the previous split: with topScrollPx 250
            // and hRange 220, chrome keeps 30 px and the header keeps 220.
            val total = topScrollPx.coerceAtLeast(0f)
            val clampedC = (total - hRange).coerceIn(0f, cRange)
            val clampedH = (total - clampedC).coerceIn(0f, hRange)
            applyCollapseFractions(clampedH / hRange, clampedC / cRange)
            return
        }

        val headerHidden = headerCollapseFraction * hRange
        val chromeHidden = chromeCollapseFraction * cRange
        // Each part is capped separately by the offset. Because min never increases a value, these
        // fractions can only shrink.
        val newH = (min(headerHidden, topScrollPx) / hRange)
        val newC = (min(chromeHidden, topScrollPx) / cRange)
        // Skips the write unless at least one fraction would drop by more than the 0.001
        // tolerance.
        if (newH >= headerCollapseFraction - 0.001f && newC >= chromeCollapseFraction - 0.001f) {
            return
        }
        applyCollapseFractions(newH, newC)
    }

    fun onListTopStateChanged(isAtTop: Boolean) {
        lastListAtTop = isAtTop
        if (isAtTop) {
            resetToTop()
        }
    }

    /**
     * Snap mode: a delta below -6 hides both parts, above 4 reveals only search and bottom nav
     * while the header stays hidden, and values in between change nothing.
     */
    fun onUserScrollDelta(deltaY: Float, isAtTop: Boolean) {
        lastListAtTop = isAtTop
        if (isAtTop) {
            resetToTop()
            return
        }
        if (deltaY < -6f) {
            isHeaderVisible = false
            isSearchAndBottomVisible = false
            if (!proportionalModeActive) {
                headerCollapseFraction = 1f
                chromeCollapseFraction = 1f
            }
        } else if (deltaY > 4f) {
            isSearchAndBottomVisible = true
            isHeaderVisible = false
            if (!proportionalModeActive) {
                headerCollapseFraction = 1f
                chromeCollapseFraction = 0f
            }
        }
    }

    internal fun onProportionalScrollDelta(
        deltaY: Float,
        isAtTop: Boolean,
        fromUserInput: Boolean,
    ) {
        proportionalModeActive = true
        lastListAtTop = isAtTop
        // Jitter under 0.25 px is ignored, but the mode flag and the at-top report are recorded
        // first.
        if (abs(deltaY) < 0.25f) return

        if (isAtTop) {
            resetToTop()
            return
        }

        if (deltaY < 0f) {
            // Each range scales the same delta differently: a deltaY of -44 adds 0.2 to the header
            // with range 220 and 0.275 to the chrome with range 160.
            val nextHeader = (headerCollapseFraction + (-deltaY / headerScrollRangePx))
                .coerceIn(0f, 1f)
            val nextChrome = (chromeCollapseFraction + (-deltaY / chromeScrollRangePx))
                .coerceIn(0f, 1f)
            headerCollapseFraction = nextHeader
            chromeCollapseFraction = nextChrome
            isHeaderVisible = nextHeader < 0.5f
            isSearchAndBottomVisible = nextChrome < 0.5f
        } else if (deltaY > 0f && fromUserInput) {
            val nextChrome = (chromeCollapseFraction - (deltaY / chromeScrollRangePx))
                .coerceIn(0f, 1f)
            chromeCollapseFraction = nextChrome
            isSearchAndBottomVisible = nextChrome < 0.5f
            if (headerCollapseFraction > 0.01f) {
                isHeaderVisible = false
            }
        }
    }

    /**
     * Consumes scroll before the content does and returns the consumed amount with the same sign
     * as deltaY. Downward drags hide the header first and then, with a collapsible search bar, the
     * chrome; upward drags unwind the chrome first and expand the header only at the top.
     */
    internal fun onPreScrollTopBarConsume(
        deltaY: Float,
        isAtTop: Boolean,
        canScrollContent: Boolean,
        hasCollapsibleSearchBar: Boolean,
    ): Float {
        proportionalModeActive = true
        lastListAtTop = isAtTop
        if (abs(deltaY) < 0.25f) return 0f

        if (deltaY < 0f) {
            // When the content cannot scroll and the header is already fully shown, a downward
            // drag consumes nothing.
            if (!canScrollContent && headerCollapseFraction <= 0.001f) return 0f
            var remaining = -deltaY
            var consumedUp = 0f

            val headerHiddenNow = headerCollapseFraction * headerScrollRangePx
            val headerCanHide = (headerScrollRangePx - headerHiddenNow).coerceAtLeast(0f)
            if (headerCanHide > 0.25f) {
                val consume = min(remaining, headerCanHide)
                val nextHeader = ((headerHiddenNow + consume) / headerScrollRangePx)
                    .coerceIn(0f, 1f)
                headerCollapseFraction = nextHeader
                isHeaderVisible = nextHeader < 0.5f
                consumedUp += -consume
                remaining -= consume

                // Without a collapsible search bar, the chrome follows the header by the same
                // pixels, but those pixels are not added to consumedUp, so the content still
                // receives them.
                if (!hasCollapsibleSearchBar) {
                    val nextChrome = (chromeCollapseFraction + (consume / chromeScrollRangePx))
                        .coerceIn(0f, 1f)
                    chromeCollapseFraction = nextChrome
                    isSearchAndBottomVisible = nextChrome < 0.5f
                }
            }

            // Example: deltaY -300 with the header at 0 and range 220 lets the header take 220;
            // the remaining 80 hides half of a 160 px chrome, and -300 is returned.
            if (hasCollapsibleSearchBar && remaining > 0.25f) {
                val chromeHiddenNow = chromeCollapseFraction * chromeScrollRangePx
                val chromeCanHide = (chromeScrollRangePx - chromeHiddenNow).coerceAtLeast(0f)
                if (chromeCanHide > 0.25f) {
                    val consume = min(remaining, chromeCanHide)
                    val nextChrome = ((chromeHiddenNow + consume) / chromeScrollRangePx)
                        .coerceIn(0f, 1f)
                    chromeCollapseFraction = nextChrome
                    isSearchAndBottomVisible = nextChrome < 0.5f
                    consumedUp += -consume
                }
            }

            return consumedUp
        }

        var remaining = deltaY
        var consumedDown = 0f

        if (hasCollapsibleSearchBar && chromeCollapseFraction > 0.001f) {
            val chromeHiddenNow = chromeCollapseFraction * chromeScrollRangePx
            val chromeConsume = min(remaining, chromeHiddenNow)
            val nextChrome = ((chromeHiddenNow - chromeConsume) / chromeScrollRangePx)
                .coerceIn(0f, 1f)
            chromeCollapseFraction = nextChrome
            isSearchAndBottomVisible = nextChrome < 0.5f
            consumedDown += chromeConsume
            remaining -= chromeConsume
        }

        // The header is re-expanded from pre-scroll only when the list is at the top; elsewhere,
        // upward drags leave it collapsed.
        if (isAtTop && headerCollapseFraction > 0.001f && remaining > 0.25f) {
            val headerHiddenNow = headerCollapseFraction * headerScrollRangePx
            val headerConsume = min(remaining, headerHiddenNow)
            val nextHeader = ((headerHiddenNow - headerConsume) / headerScrollRangePx)
                .coerceIn(0f, 1f)
            headerCollapseFraction = nextHeader
            isHeaderVisible = nextHeader < 0.5f
            consumedDown += headerConsume
            if (!hasCollapsibleSearchBar && chromeCollapseFraction > 0.001f) {
                val nextChrome = (chromeCollapseFraction - (headerConsume / chromeScrollRangePx))
                    .coerceIn(0f, 1f)
                chromeCollapseFraction = nextChrome
                isSearchAndBottomVisible = nextChrome < 0.5f
            }
        }

        return consumedDown
    }

    /**
     * Runs after the content scrolls: downward consumption hides both parts proportionally, and
     * upward consumption reveals only the bottom chrome, only for user input and only without a
     * collapsible search bar.
     */
    internal fun onPostScrollConsumed(
        consumedY: Float,
        isAtTop: Boolean,
        fromUserInput: Boolean,
        hasCollapsibleSearchBar: Boolean,
    ) {
        proportionalModeActive = true
        lastListAtTop = isAtTop
        if (abs(consumedY) < 0.25f) return

        if (consumedY < 0f) {
            val nextHeader = (headerCollapseFraction + (-consumedY / headerScrollRangePx))
                .coerceIn(0f, 1f)
            val nextChrome = (chromeCollapseFraction + (-consumedY / chromeScrollRangePx))
                .coerceIn(0f, 1f)
            headerCollapseFraction = nextHeader
            chromeCollapseFraction = nextChrome
            isHeaderVisible = nextHeader < 0.5f
            isSearchAndBottomVisible = nextChrome < 0.5f
        } else if (fromUserInput && !hasCollapsibleSearchBar && chromeCollapseFraction > 0.001f) {
            val nextChrome = (chromeCollapseFraction - (consumedY / chromeScrollRangePx))
                .coerceIn(0f, 1f)
            chromeCollapseFraction = nextChrome
            isSearchAndBottomVisible = nextChrome < 0.5f
            // Away from the top, a partly collapsed header is kept hidden even though its fraction
            // is unchanged.
            if (headerCollapseFraction > 0.01f && !isAtTop) {
                isHeaderVisible = false
            }
        }
    }

    /**
     * Pre-scroll pass for a NestedScrollConnection: collapses or expands header and
     * chrome before the content scrolls and returns the amount consumed.
     *
     * @param collapseHeader When false, the header's collapse fraction is left unchanged.
     */
    internal fun onPreScrollQuickReturn(
        availableY: Float,
        hasCollapsibleSearchBar: Boolean,
        canScrollContent: Boolean,
        collapseHeader: Boolean = true,
    ): Float {
        // Unlike onPreScrollTopBarConsume, the ranges here get a 1 px floor, and the header can
        // expand at any offset, not only at the top.
        proportionalModeActive = true
        if (abs(availableY) < 0.1f) return 0f

        val hRange = headerScrollRangePx.coerceAtLeast(1f)
        val cRange = chromeScrollRangePx.coerceAtLeast(1f)

        if (availableY < 0f) {
            // When the content cannot scroll and nothing counted here is collapsed yet, a downward
            // drag starts no collapse; if anything is already partly collapsed, collapsing
            // continues.
            if (!canScrollContent && (!collapseHeader || headerCollapseFraction <= 0.001f) && chromeCollapseFraction <= 0.001f) return 0f
            var remaining = -availableY
            var consumedUp = 0f

            // Collapse header first (if enabled)
            if (collapseHeader) {
                val headerHiddenNow = headerCollapseFraction * hRange
                val headerCanHide = (hRange - headerHiddenNow).coerceAtLeast(0f)
                if (headerCanHide > 0.1f) {
                    val consume = min(remaining, headerCanHide)
                    val nextHeader = ((headerHiddenNow + consume) / hRange).coerceIn(0f, 1f)
                    headerCollapseFraction = nextHeader
                    isHeaderVisible = nextHeader < 0.5f
                    consumedUp += -consume
                    remaining -= consume

                    if (!hasCollapsibleSearchBar) {
                        val nextChrome = ((chromeCollapseFraction * cRange + consume) / cRange).coerceIn(0f, 1f)
                        chromeCollapseFraction = nextChrome
                        isSearchAndBottomVisible = nextChrome < 0.5f
                    }
                }
            }

            // Then collapse chrome
            if (hasCollapsibleSearchBar && remaining > 0.1f) {
                val chromeHiddenNow = chromeCollapseFraction * cRange
                val chromeCanHide = (cRange - chromeHiddenNow).coerceAtLeast(0f)
                if (chromeCanHide > 0.1f) {
                    val consume = min(remaining, chromeCanHide)
                    val nextChrome = ((chromeHiddenNow + consume) / cRange).coerceIn(0f, 1f)
                    chromeCollapseFraction = nextChrome
                    isSearchAndBottomVisible = nextChrome < 0.5f
                    consumedUp += -consume
                }
            }
            return consumedUp
        } else {
            // Example: availableY 100 with the chrome at 0.25 of 160 (40 px) and the header fully
            // collapsed at 220 px; the chrome takes 40 and reaches 0, the header takes 60 and
            // reaches about 0.727, and 100 is returned.
            var remaining = availableY
            var consumedDown = 0f

            // Expand chrome first
            if (hasCollapsibleSearchBar && chromeCollapseFraction > 0.001f) {
                val chromeHiddenNow = chromeCollapseFraction * cRange
                val chromeConsume = min(remaining, chromeHiddenNow)
                val nextChrome = ((chromeHiddenNow - chromeConsume) / cRange).coerceIn(0f, 1f)
                chromeCollapseFraction = nextChrome
                isSearchAndBottomVisible = nextChrome < 0.5f
                consumedDown += chromeConsume
                remaining -= chromeConsume
            }

            // Then expand header (if enabled)
            if (collapseHeader && headerCollapseFraction > 0.001f && remaining > 0.1f) {
                val headerHiddenNow = headerCollapseFraction * hRange
                val headerConsume = min(remaining, headerHiddenNow)
                val nextHeader = ((headerHiddenNow - headerConsume) / hRange).coerceIn(0f, 1f)
                headerCollapseFraction = nextHeader
                isHeaderVisible = nextHeader < 0.5f
                consumedDown += headerConsume

                // Mirrors the collapse branch: the chrome follows the header without adding to the
                // consumed amount.
                if (!hasCollapsibleSearchBar && chromeCollapseFraction > 0.001f) {
                    val nextChrome = ((chromeCollapseFraction * cRange - headerConsume) / cRange).coerceIn(0f, 1f)
                    chromeCollapseFraction = nextChrome
                    isSearchAndBottomVisible = nextChrome < 0.5f
                }
            }
            return consumedDown
        }
    }

    /**
     * Collapses or reveals the bottom chrome from nested-scroll consumption
     * when there is no collapsible search bar.
     */
    internal fun onPostScrollBottomSync(consumedY: Float, hasCollapsibleSearchBar: Boolean) {
        // Acts only when there is no collapsible search bar, and it does not set the
        // proportional-mode flag.
        if (hasCollapsibleSearchBar) return
        if (abs(consumedY) < 0.1f) return

        val cRange = chromeScrollRangePx.coerceAtLeast(1f)
        // A consumedY of -32 with cRange 160 adds 0.2 to the chrome fraction; positive values
        // subtract in the same way.
        val nextChrome = ((chromeCollapseFraction * cRange + (-consumedY)) / cRange).coerceIn(0f, 1f)
        chromeCollapseFraction = nextChrome
        isSearchAndBottomVisible = nextChrome < 0.5f
    }

    /**
     * Only the at-top case acts: a fling that settles at the top shows everything, and elsewhere
     * the state stays where scrolling left it.
     */
    internal fun onFlingSettled(velocityY: Float, isAtTop: Boolean) {
        if (isAtTop) {
            resetToTop()
        }
    }
}
