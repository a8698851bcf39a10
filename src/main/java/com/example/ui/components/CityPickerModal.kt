/*
 * Shows a full-height bottom sheet where the user searches for a city and picks one, merging a
 * bundled city list with results from a pluggable geocoding search. Typing updates one query
 * state, which drives two paths: a synchronous local filter, and a delayed coroutine that calls
 * the search provider. A merge step appends remote hits that don't duplicate a local entry, and
 * that merged list feeds either an empty-state message or a lazy list. Choosing a row reports the
 * city and then asks the caller to dismiss. The appearance flag only changes colors and
 * placeholder styling, not behavior.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.MyanmarCities
import com.example.data.OsmGeocodingService
import com.example.localization.AppLanguage
import com.example.model.City
import com.example.ui.theme.freightOutlinedTextFieldColors
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSlateText

import kotlinx.coroutines.delay
import kotlin.math.abs

/**
 * The search provider is a suspend function parameter so callers can pass a different source; the
 * default is the service's Myanmar search. The city matching excludeCityId is removed from both
 * local and remote results.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CityPickerModal(
    language: AppLanguage,
    title: String,
    excludeCityId: String? = null,
    appearance: CityPickerAppearance = CityPickerAppearance.CALCULATOR_LOCKED,
    osmSearchProvider: suspend (String) -> List<City> = OsmGeocodingService::searchMyanmarLocations,
    onDismissRequest: () -> Unit,
    onCitySelected: (City) -> Unit
) {
    // Skipping the partially expanded state makes the sheet open straight to full height, so the
    // search field and list are visible at once.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // These three states use remember, not rememberSaveable, so they reset whenever the sheet
    // leaves composition.
    var searchQuery by remember { mutableStateOf("") }
    var isGeocoding by remember { mutableStateOf(false) }
    var osmResults by remember { mutableStateOf<List<City>>(emptyList()) }

    val isBurmese = language == AppLanguage.BURMESE
    val isFreightLight = appearance == CityPickerAppearance.FREIGHT_LIGHT

    // Filter the bundled city list by the search query
    val localFilteredCities = remember(searchQuery, excludeCityId) {
        // A blank or whitespace-only query shows the predefined short list; any other text
        // searches the full CITIES catalog.
        if (searchQuery.isBlank()) {
            MyanmarCities.PREDEFINED_CITIES.filter { it.id != excludeCityId }
        } else {
            // English names and regions are lowercased with Locale.ROOT so matching doesn't depend
            // on device locale; Burmese fields are compared as typed, with no case folding. For
            // example, " Yan " becomes "yan" and matches any nameEn or regionEn containing it.
            val q = searchQuery.trim().lowercase(java.util.Locale.ROOT)
            MyanmarCities.CITIES.filter { city ->
                city.id != excludeCityId &&
                    (city.nameEn.lowercase(java.util.Locale.ROOT).contains(q) ||
                        city.nameMy.contains(q) ||
                        city.regionEn.lowercase(java.util.Locale.ROOT).contains(q) ||
                        city.regionMy.contains(q))
            }
        }
    }

    // Debounced OpenStreetMap geocoding search, supplementing the local catalog
    LaunchedEffect(searchQuery) {
        val q = searchQuery.trim()
        // Queries shorter than two trimmed characters never reach the provider; stale remote
        // results and the spinner are cleared right away.
        if (q.length < 2) {
            osmResults = emptyList()
            isGeocoding = false
            return@LaunchedEffect
        }
        delay(400)
        isGeocoding = true
        // Any exception from the provider empties the remote results instead of crashing the
        // sheet, and finally always turns the spinner off.
        try {
            val results = osmSearchProvider(q)
            osmResults = results.filter { it.id != excludeCityId }
        } catch (_: Exception) {
            osmResults = emptyList()
        } finally {
            isGeocoding = false
        }
    }

    // De-duplicate OSM hits against local catalog by id, coordinates, or matching name
    val filteredCities = remember(localFilteredCities, osmResults) {
        // Local matches keep their order and come first. Each remote hit is appended only if no
        // entry already in the list matches it. Because accepted hits join the list, later remote
        // hits are also checked against earlier ones. The id test also keeps the LazyColumn keys
        // unique.
        val combined = localFilteredCities.toMutableList()
        for (city in osmResults) {
            // A remote hit counts as a duplicate in three cases: it shares an id; or both
            // coordinates differ by less than 0.002 degrees; or both differ by less than 0.08
            // degrees and a non-blank English or Burmese name matches. For example, a local entry
            // at (16.805, 96.152) and a hit at (16.80, 96.15) differ by 0.005 and 0.002. That is
            // too far for the coordinate test alone, so the hit is dropped only if its name also
            // matches.
            val duplicate = combined.any { existing ->
                existing.id == city.id ||
                    (kotlin.math.abs(existing.latitude - city.latitude) < 0.002 &&
                        kotlin.math.abs(existing.longitude - city.longitude) < 0.002) ||
                    // Name-based dedup catches the same place at nearby but not identical coordinates.
                    (abs(existing.latitude - city.latitude) < 0.08 &&
                        abs(existing.longitude - city.longitude) < 0.08 &&
                        city.nameEn.trim().isNotEmpty() && existing.nameEn.equals(city.nameEn.trim(), ignoreCase = true)) ||
                    (abs(existing.latitude - city.latitude) < 0.08 &&
                        abs(existing.longitude - city.longitude) < 0.08 &&
                        city.nameMy.trim().isNotEmpty() && existing.nameMy == city.nameMy.trim())
            }
            if (!duplicate) combined.add(city)
        }
        combined
    }

    // The content is built once as a lambda so both sheet variants below render the same layout.
    val sheetContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = if (isFreightLight) marketplaceNavyText else MaterialTheme.colorScheme.onSurface
            )

            Spacer(modifier = Modifier.height(12.dp))

            // SEARCH FIELD
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("city_search_input"),
                placeholder = {
                    Text(
                        text = if (isBurmese) {
                            "\u1019\u103c\u102d\u102f\u1037\u1021\u1019\u100a\u103a \u101b\u102d\u102f\u1000\u103a\u1011\u100a\u1037\u103a\u101b\u103e\u102c\u1016\u103d\u1031\u1015\u102b (\u1019\u103c\u1014\u103a\u1019\u102c / English)..."
                        } else {
                            "Search city or town in Myanmar..."
                        },
                        color = if (isFreightLight) marketplaceMutedText else Color.Unspecified
                    )
                },
                leadingIcon = {
                    Icon(Icons.Default.Search, contentDescription = null)
                },
                trailingIcon = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The spinner sits beside the clear button while the provider call is in
                        // flight, after the 400 ms delay.
                        if (isGeocoding) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(18.dp)
                                    .padding(end = 4.dp),
                                color = if (isFreightLight) marketplacePrimaryBlue else ProgressIndicatorDefaults.circularColor,
                                strokeWidth = 2.dp
                            )
                        }
                        if (searchQuery.isNotEmpty()) {
                            // Clearing the query restores the predefined list and, through the
                            // effect, empties the remote results.
                            IconButton(onClick = { searchQuery = "" }) {
                                Icon(Icons.Default.Close, contentDescription = null)
                            }
                        }
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = if (isFreightLight) {
                    freightOutlinedTextFieldColors()
                } else {
                    OutlinedTextFieldDefaults.colors()
                }
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The empty-state message waits until geocoding finishes. Otherwise a query with no
            // local match would briefly show "not found" before remote results arrive.
            if (filteredCities.isEmpty() && !isGeocoding) {
                // Empty state
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = if (isFreightLight) marketplaceSlateText else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = if (isBurmese) {
                            "\u101b\u103e\u102c\u1016\u103d\u1031\u1010\u103d\u1031\u1037\u101b\u103e\u102d\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b \u1019\u103c\u102d\u102f\u1037\u1021\u1019\u100a\u103a\u1021\u102c\u1038 \u1021\u1001\u103c\u102c\u1038\u1015\u102f\u1036\u1005\u1036\u1016\u103c\u1004\u1037\u103a \u101b\u103e\u102c\u1016\u103d\u1031\u1000\u103c\u100a\u1037\u103a\u1015\u102b\u104b"
                        } else {
                            "No matching location found. Try another city name."
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (isFreightLight) marketplaceSlateText else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                // The list has a fixed 420 dp height regardless of item count. During geocoding
                // with no results, this area renders blank.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(420.dp)
                ) {
                    // Rows are keyed by city id. A tap first reports the city and then requests
                    // dismissal, so the caller receives the selection before the sheet closes.
                    items(filteredCities, key = { it.id }) { city ->
                        CityListItem(
                            city = city,
                            allCities = filteredCities,
                            isFreightLight = isFreightLight,
                            isBurmese = isBurmese,
                            onCityClick = {
                                onCitySelected(it)
                                onDismissRequest()
                            }
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
        }
    }

    // The two sheets differ only in container and content colors; the other branch uses the
    // ModalBottomSheet defaults.
    if (isFreightLight) {
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            containerColor = marketplaceLayeredCardSurface,
            contentColor = marketplaceNavyText,
            content = { sheetContent() }
        )
    } else {
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            content = { sheetContent() }
        )
    }
}
