/*
 * Shows the signed-in user's own freight ads and lets them pick several and delete them together.
 * The main screen reads the view model's UI state and swaps the header and bottom bar on
 * isMyAdsSelectionMode: outside it, a branded header and the caller's bar appear; inside it, a
 * count-and-select-all bar and a delete bar appear. Selection, loading and deleting flags all live
 * in the view model, and only the confirm dialog's visibility is local remembered state. The usual
 * path is a long press to enter selection, taps to toggle ads, the delete bar to open the dialog,
 * and confirm to call deleteSelectedMyAds.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceHeaderMid
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSecondaryButtonBorder
import com.example.ui.theme.marketplaceSlateText
import com.example.ui.theme.marketplaceAlertRedDiagonalBrush
import com.example.ui.theme.marketplaceDestructiveButtonDiagonalBrush
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.model.FreightFullDetail
import com.example.viewmodel.FreightBottomTab
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

/**
 * Stateless apart from the dialog flag: every list, flag and error comes from uiState, and every
 * user action is forwarded to viewModel, so the screen redraws only when the view model publishes
 * a new state. listState can be passed in so scroll position survives tab switches handled by the
 * caller.
 */
@Composable
fun FreightMyAdsScreen(
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit = {},
    listState: LazyListState = rememberLazyListState()
) {
    // Local and not in the view model, so it is lost on configuration change. It only records the
    // user's request to see the dialog, and the dialog also checks selectedCount before showing.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // Counts the set as is, not its overlap with myAds, so any stale id still in the set is
    // counted and reaches the delete labels.
    val selectedCount = uiState.myAdsSelectedIds.size
    // True only when the list is non-empty and every ad id is in the set. With ads A, B and C, {A,
    // B} gives false and {A, B, C} gives true. An empty list gives false, so the top bar then
    // offers select all and not deselect all.
    val allSelected = uiState.myAds.isNotEmpty() && uiState.myAds.all { uiState.myAdsSelectedIds.contains(it.adId) }
    val imeVisible = rememberSafeIsImeVisible()
    // Chrome hiding on scroll is turned off while selecting ads
    val (chromeState, scrollConnection) = rememberMarketplaceScrollChromeController(
        listState,
        !uiState.isMyAdsSelectionMode
    )

    // Intercepts back only while selecting and not deleting, so a first back press leaves
    // selection mode instead of the screen. While a delete runs, or outside selection mode, the
    // press goes to any outer handler or the activity default.
    BackHandler(enabled = uiState.isMyAdsSelectionMode && !uiState.isDeletingAds) {
        viewModel.exitMyAdsSelectionMode()
    }

    // In selection mode the keyboard flag is forced to false, so the scaffold lays out as if no
    // keyboard were open while the selection bars are showing.
    MarketplaceScrollChromeScaffold(
        chromeState,
        imeVisible = if (uiState.isMyAdsSelectionMode) false else imeVisible,
        headerContent = {
            if (uiState.isMyAdsSelectionMode) {
                // Replaces the branded header for as long as selection mode is on. allSelected
                // decides whether the bar's button reads select all or deselect all.
                MyAdsSelectionTopBar(
                    selectedCount = selectedCount,
                    allSelected = allSelected,
                    deleting = uiState.isDeletingAds,
                    language = language,
                    onClose = { viewModel.exitMyAdsSelectionMode() },
                    onSelectAll = { viewModel.toggleSelectAllMyAds() }
                )
            } else {
                // The normal header. Its back arrow calls onBack directly, unlike the system back
                // press, which BackHandler may take first.
                FreightBrandedHeader(
                    title = FreightStrings.myAdsTitle(language),
                    language = language,
                    onBack = onBack,
                    onToggleLanguage = onToggleLanguage
                )
            }
        },
        bottomBar = {
            if (uiState.isMyAdsSelectionMode) {
                // The delete bar never deletes anything itself. It only raises the local flag that
                // opens the confirm dialog below.
                MyAdsSelectionDeleteBottomBar(
                    selectedCount = selectedCount,
                    deleting = uiState.isDeletingAds,
                    language = language,
                    onDelete = { showDeleteConfirm = true }
                )
            } else {
                // The caller's bar, often the app's tab bar, is hidden during selection so taps
                // cannot switch tabs while ads are selected.
                bottomBar()
            }
        },
        content = { innerPadding ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopCenter
            ) {
                // Width is capped at 600dp and centred by the Box's TopCenter alignment, so wide
                // screens get a centred column. nestedScroll passes scroll deltas to the chrome
                // controller. The content padding adds the scaffold's inner padding, so with a
                // 64dp header the first item starts 72dp down and is not hidden.
                LazyColumn(
                    modifier = Modifier
                        .widthIn(max = 600.dp)
                        .fillMaxSize()
                        .nestedScroll(scrollConnection)
                        .testTag("freight_my_ads_list"),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = 12.dp,
                        top = innerPadding.calculateTopPadding() + 8.dp,
                        end = 12.dp,
                        bottom = innerPadding.calculateBottomPadding() + 12.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Copied to a local val so that isNullOrBlank's contract can smart-cast it to
                    // a non-null String for the Text inside the item lambda.
                    val deleteError = uiState.myAdsDeleteError
                    // This banner is independent of the when below, so a delete error can show
                    // above the spinner, the error card, the empty card or the ads.
                    if (!deleteError.isNullOrBlank()) {
                        // The fixed string keys of the banner, spinner, error, empty and hint
                        // items share one key space with the ad ids used below.
                        item(key = "my_ads_delete_error") {
                            Surface(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("my_ads_delete_error_banner"),
                                shape = RoundedCornerShape(12.dp),
                                color = Color.Transparent,
                                border = BorderStroke(1.dp, marketplaceErrorRed)
                            ) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(marketplaceAlertRedDiagonalBrush)
                                        .padding(horizontal = 12.dp, vertical = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Warning,
                                        contentDescription = null,
                                        modifier = Modifier.size(18.dp),
                                        tint = marketplaceErrorRed
                                    )
                                    Text(
                                        text = deleteError,
                                        modifier = Modifier.weight(1f),
                                        color = marketplaceErrorRed,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                    // Clears only the delete error through the view model. A load
                                    // error is shown by its own card and is not touched here.
                                    TextButton(onClick = { viewModel.clearDeleteErrors() }) {
                                        Icon(
                                            imageVector = Icons.Default.Close,
                                            contentDescription = FreightStrings.cancelAction(language),
                                            modifier = Modifier.size(18.dp),
                                            tint = marketplaceErrorRed
                                        )
                                    }
                                }
                            }
                        }
                    }
                    when {
                        // The branches are checked in order, so only one body state shows. Loading
                        // wins over an error, an error wins over an empty list, and ads appear
                        // only when none of these holds. If loading is true and myAdsError is also
                        // set, only the spinner is drawn.
                        uiState.isMyAdsLoading -> {
                            item(key = "my_ads_loading") {
                                // Centered loading indicator shown as a list item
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
                        }
                        // Retrying reloads the whole list through loadMyAds. Inside the item
                        // lambda the property is read again, so it is not smart-cast, and the
                        // elvis operator supplies a non-null String.
                        !uiState.myAdsError.isNullOrBlank() -> {
                            item(key = "my_ads_error") {
                                FreightErrorStateCard(
                                    message = uiState.myAdsError ?: "",
                                    language = language,
                                    onRetry = { viewModel.loadMyAds() }
                                )
                            }
                        }
                        // Reached only when not loading and without a load error, so an empty list
                        // here means the user has no ads.
                        uiState.myAds.isEmpty() -> {
                            item(key = "my_ads_empty") {
                                FreightEmptyStateCard(
                                    title = FreightStrings.myAdsTitle(language),
                                    description = FreightStrings.myAdsEmpty(language)
                                )
                            }
                        }
                        else -> {
                            // The long-press hint explains how to enter selection mode, so it is
                            // dropped once that mode is active. It shows again when selection
                            // ends.
                            if (!uiState.isMyAdsSelectionMode) {
                                item(key = "my_ads_long_press_hint") {
                                    Text(
                                        text = FreightStrings.myAdsLongPressHint(language),
                                        modifier = Modifier
                                            .padding(horizontal = 4.dp, vertical = 2.dp)
                                            .testTag("my_ads_long_press_hint"),
                                        color = marketplaceMutedText,
                                        style = MaterialTheme.typography.labelSmall.copy(
                                            fontSize = 11.5.sp
                                        )
                                    )
                                }
                            }
                            // Keyed by adId, so cards keep their identity and item state when
                            // other ads are removed or reordered. Lazy list keys must be unique,
                            // so two ads with the same adId would break the list.
                            items(
                                uiState.myAds,
                                key = { it.adId }
                            ) { ad ->
                                FreightMyAdsItem(ad, uiState, viewModel, language)
                            }
                        }
                    }
                }
            }
        }
    )

    // Both conditions must hold. If the selection empties while the flag is still true, the dialog
    // disappears, and selectedCount is never zero inside the pluralised title and message.
    if (showDeleteConfirm && selectedCount > 0) {
        // A dismiss by outside tap or back is ignored while a delete is running, so the dialog
        // cannot be closed halfway through.
        AlertDialog(
            modifier = Modifier.testTag("my_ads_delete_confirm_dialog"),
            onDismissRequest = { if (!uiState.isDeletingAds) showDeleteConfirm = false },
            icon = {
                Icon(
                    imageVector = Icons.Default.DeleteOutline,
                    contentDescription = null,
                    tint = marketplaceErrorRed
                )
            },
            title = {
                Text(
                    text = FreightStrings.deleteConfirmTitle(language, selectedCount),
                    color = marketplaceNavyText,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )
            },
            text = {
                Text(
                    text = FreightStrings.deleteConfirmMessage(language, selectedCount),
                    color = marketplaceSlateText,
                    style = MaterialTheme.typography.bodySmall
                )
            },
            confirmButton = {
                Surface(
                    onClick = {
                        showDeleteConfirm = false
                        viewModel.deleteSelectedMyAds(language)
                    },
                    modifier = Modifier
                        .heightIn(min = 48.dp)
                        .testTag("my_ads_delete_confirm_button"),
                    shape = RoundedCornerShape(10.dp),
                    color = Color.Transparent,
                    contentColor = Color.White
                ) {
                    // The Surface is transparent, so the gradient brush on this inner Box gives
                    // the destructive button its colour. The 48dp minimum is repeated here so the
                    // gradient fills the whole touch target.
                    Box(
                        modifier = Modifier
                            .heightIn(min = 48.dp)
                            .background(marketplaceDestructiveButtonDiagonalBrush)
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = FreightStrings.ownerDeleteAction(language),
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                }
            },
            dismissButton = {
                Surface(
                    onClick = { showDeleteConfirm = false },
                    modifier = Modifier
                        .heightIn(min = 48.dp)
                        .testTag("my_ads_delete_cancel_button"),
                    shape = RoundedCornerShape(10.dp),
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, marketplaceSecondaryButtonBorder)
                ) {
                    // Same layering as the confirm button, with the aqua brush on the Box and the
                    // border on the Surface, so the cancel button looks secondary.
                    Box(
                        modifier = Modifier
                            .heightIn(min = 48.dp)
                            .background(marketplacePastelAquaDiagonalBrush)
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = FreightStrings.cancelAction(language),
                            color = marketplaceNavyText,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                }
            },
            shape = RoundedCornerShape(18.dp),
            containerColor = marketplaceLayeredCardSurface,
            titleContentColor = marketplaceNavyText,
            textContentColor = marketplaceSlateText
        )
    }
}

/**
 * A stateless bar: it draws the selection count and forwards the close and select-all taps.
 * Whether select-all selects or clears is decided by the view model's toggle, and the label only
 * reflects allSelected.
 */
@Composable
private fun MyAdsSelectionTopBar(
    selectedCount: Int,
    allSelected: Boolean,
    deleting: Boolean,
    language: AppLanguage,
    onClose: () -> Unit,
    onSelectAll: () -> Unit
) {
    // statusBarsPadding is placed on the inner Row, not here, so the header colour extends behind
    // the status bar while the controls stay below it.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("my_ads_selection_bar"),
        color = marketplaceHeaderMid,
        shadowElevation = 3.dp
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Closing is disabled during a delete, which matches BackHandler being disabled in
                // the same state.
                IconButton(
                    onClick = onClose,
                    enabled = !deleting,
                    modifier = Modifier
                        .size(48.dp)
                        .testTag("my_ads_selection_close")
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = FreightStrings.cancelAction(language),
                        tint = marketplaceNavyText
                    )
                }
                // The label comes from selectedCountLabel with the raw count, and a long label is
                // ellipsised on one line because weight gives it only the space left over.
                Text(
                    text = FreightStrings.selectedCountLabel(language, selectedCount),
                    modifier = Modifier
                        .weight(1f)
                        .testTag("my_ads_selection_count"),
                    color = marketplaceNavyText,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Surface(
                    onClick = onSelectAll,
                    enabled = !deleting,
                    shape = RoundedCornerShape(10.dp),
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, marketplaceBorderStrong),
                    modifier = Modifier
                        .heightIn(min = 44.dp)
                        .testTag("my_ads_select_all")
                ) {
                    // A disabled Surface does not restyle custom content, so the 0.45 alpha makes
                    // the disabled state visible while deleting.
                    Row(
                        modifier = Modifier
                            .heightIn(min = 44.dp)
                            .alpha(if (deleting) 0.45f else 1f)
                            .background(marketplacePastelAquaDiagonalBrush)
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.DoneAll,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = marketplacePrimaryBlue
                        )
                        Spacer(modifier = Modifier.width(5.dp))
                        Text(
                            text = if (allSelected) {
                                FreightStrings.deselectAllAction(language)
                            } else {
                                FreightStrings.selectAllAction(language)
                            },
                            color = marketplacePrimaryBlue,
                            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
            // A thin, partly transparent rule separates the bar from the list scrolling
            // underneath.
            HorizontalDivider(
                thickness = 1.dp,
                color = marketplaceBorderStrong.copy(alpha = 0.78f)
            )
        }
    }
}

/**
 * The bottom bar for selection mode. It shows progress and gates the delete action, but the actual
 * delete runs only after the dialog is confirmed.
 */
@Composable
private fun MyAdsSelectionDeleteBottomBar(
    selectedCount: Int,
    deleting: Boolean,
    language: AppLanguage,
    onDelete: () -> Unit
) {
    // Like the top bar, the inner Box takes navigationBarsPadding, so the surface colour runs
    // behind the system navigation bar.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("my_ads_delete_bar"),
        color = marketplaceLayeredCardSurface,
        shadowElevation = 8.dp,
        border = BorderStroke(1.dp, marketplaceBorderStrong.copy(alpha = 0.7f))
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            // Enabled only with at least one selected ad and no delete running. With 0 selected,
            // or while deleting, the button does not react, drops its shadow and is dimmed to 0.4
            // alpha.
            val enabled = selectedCount > 0 && !deleting
            // widthIn before fillMaxWidth caps the button at 560dp on wide screens while filling
            // narrower ones.
            Surface(
                onClick = onDelete,
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth()
                    .height(48.dp)
                    .testTag("my_ads_delete_selected_button"),
                enabled = enabled,
                shape = RoundedCornerShape(12.dp),
                color = Color.Transparent,
                contentColor = Color.White,
                shadowElevation = if (enabled) 2.dp else 0.dp
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .alpha(if (enabled) 1f else 0.4f)
                        .background(marketplaceDestructiveButtonDiagonalBrush)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // While deleting, the spinner replaces both the icon and the label, so the
                    // button shows no count until the delete ends.
                    if (deleting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.DeleteOutline,
                            contentDescription = null,
                            modifier = Modifier.size(19.dp),
                            tint = Color.White
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // The count is passed in so the label can be pluralised, and it shows the
                        // same number as the dialog and the top bar.
                        Text(
                            text = FreightStrings.deleteSelectedAction(language, selectedCount),
                            color = Color.White,
                            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

/** Row content for one of the user's own freight ads in the My Ads list. */
@Composable
private fun FreightMyAdsItem(
    item: FreightFullDetail,
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
) {
    // Membership in the view model's set decides the check state, so selection survives scrolling
    // and recomposition.
    val selected = uiState.myAdsSelectedIds.contains(item.adId)
    val deleteBusy = uiState.isDeletingAds
    // Each card resolves both city names through the view model, passing the stored id, the
    // current language and the stored name.
    FreightPublicSummaryCard(
        item = item.toSummaryCardModel(),
        resolvedOrigin = viewModel.resolveCityName(item.originCityId, language, item.originCity),
        resolvedDest = viewModel.resolveCityName(item.destinationCityId, language, item.destinationCity),
        language = language,
        // While deleting, unselected ads fade to 40% so the ads being removed stand out.
        modifier = Modifier.alpha(if (deleteBusy && !selected) 0.4f else 1f),
        selectionModeActive = uiState.isMyAdsSelectionMode,
        isSelected = selected,
        testTag = "my_freight_ad_card_${item.adId}",
        onCardClick = {
            if (uiState.isMyAdsSelectionMode) {
                // In selection mode a tap only toggles this ad and never opens its detail.
                viewModel.toggleMyAdSelection(item.adId)
            } else {
                // Outside selection mode a tap opens the ad's owner detail, passing the MY_ADS tab
                // as the origin.
                viewModel.openOwnAdDetail(item, FreightBottomTab.MY_ADS)
            }
        },
        onLongClick = {
            if (!uiState.isMyAdsSelectionMode) {
                // A long press enters selection mode with this ad's id. Long presses after that
                // behave like taps and toggle the ad.
                viewModel.enterMyAdsSelectionMode(item.adId)
            } else {
                // The same action as a tap in this mode, so a repeated long press cannot leave
                // selection mode by mistake.
                viewModel.toggleMyAdSelection(item.adId)
            }
        },
    )
}
