/*
 * Turns a free-text place query into City records by calling a Nominatim search API and, only when
 * that yields nothing usable, a Photon search API, both through Retrofit over one shared OkHttp
 * client and Moshi instance. Each raw hit must pass a settlement filter on its OSM class and type,
 * a coordinate box check and name validation through CityNameValidator. A lookup in
 * MyanmarCities.CITIES can then supply missing names, regions and elevation. The surviving cities
 * go through deduplicateLocations before searchMyanmarLocations, the only public method, returns
 * them.
 */
package com.example.data

import com.example.model.City
import com.example.model.CityNameValidator
import com.example.model.CitySource
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Strict Myanmar Locality Geocoding.
 * Queries OpenStreetMap datasets using Nominatim (primary) and Photon (fallback).
 * Guarantees that only authentic cities, towns, or villages in Myanmar are returned.
 * Excludes streets, shops, highways, POIs, provinces and districts.
 */
object OsmGeocodingService {
    const val GEOCODING_ATTRIBUTION = "OpenStreetMap Geocoding (© OpenStreetMap contributors)"

    // Allowed Settlement Types
    private val allowedSettlementTypes = setOf(
        "city", "town", "village", "municipality", "borough"
    )

    // Excluded classes (Streets, Roads, POIs, Admin sub-divisions)
    private val excludedOsmClasses = setOf(
        "highway", "route", "amenity", "shop", "tourism", "leisure", "building",
        "office", "craft", "man_made", "natural", "landuse", "railway", "aeroway",
        "waterway", "emergency", "historic", "healthcare", "public_transport", "junction"
    )

    // Excluded types (Admin units, address elements, POIs)
    private val excludedPlaceTypes = setOf(
        "country", "state", "province", "region", "county", "district",
        "suburb", "neighbourhood", "neighborhood", "quarter", "city_block", "plot",
        "isolated_dwelling", "farm", "allotments", "road", "street", "residential",
        "primary", "secondary", "tertiary", "trunk", "motorway", "unclassified",
        "service", "footway", "path", "track", "house", "apartments", "industrial",
        "commercial", "retail", "school", "university", "hospital", "fuel", "hotel",
        "restaurant", "bus_stop", "station"
    )

    /**
     * Built on first use and shared by both APIs, so they share one connection pool and the
     * 6-second timeouts; a timeout surfaces as an exception that searchMyanmarLocations catches.
     */
    internal val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .readTimeout(6, TimeUnit.SECONDS)
            .writeTimeout(6, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                    .header("User-Agent", "OriginTripCalculator-Android/1.4 (contact: support@origintrip.example)")
                    .build()
                // header() replaces any User-Agent already on the request rather than adding a
                // second one, so every outgoing call carries exactly this value.
                chain.proceed(request)
            }
            .build()
    }

    /**
     * KotlinJsonAdapterFactory lets Moshi map JSON onto Kotlin response classes by reflection,
     * respecting their nullable properties.
     */
    internal val moshi: Moshi by lazy {
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    /**
     * The system property origintrip.nominatim.url overrides the default host, for example to
     * point at a local server; Retrofit rejects a base URL that does not end in a slash.
     */
    private val nominatimApi: NominatimApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("origintrip.nominatim.url", "https://nominatim.openstreetmap.org/"))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(NominatimApi::class.java)
    }

    /**
     * Same construction as nominatimApi, overridable through origintrip.photon.url.
     */
    private val photonApi: PhotonApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("origintrip.photon.url", "https://photon.komoot.io/"))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(PhotonApi::class.java)
    }

    /**
     * Exclusions run before any acceptance, so class "highway" is rejected even when type says
     * "town". After that, only class "place", "boundary" or no class can pass. Example: class
     * "place", type "hamlet", addresstype "village" passes on addresstype; class "boundary", type
     * "administrative", addresstype "town" passes.
     */
    internal fun isGenuineSettlementNominatim(place: NominatimPlace): Boolean {
        val osmClass = place.osmClass?.trim()?.lowercase()
        val placeType = place.type?.trim()?.lowercase()
        val addressType = place.addresstype?.trim()?.lowercase()

        // 1. Exclude roads/highways/POIs/Districts
        if (osmClass != null && excludedOsmClasses.contains(osmClass)) return false
        if (placeType != null && excludedPlaceTypes.contains(placeType)) return false
        if (addressType != null && excludedPlaceTypes.contains(addressType)) return false

        // 2. Strict settlement validation
        if (osmClass == "place") {
            // A null type or addresstype simply fails its contains check, so at least one of the
            // two must be an allowed settlement type.
            return allowedSettlementTypes.contains(placeType) || allowedSettlementTypes.contains(addressType)
        }

        if (osmClass == "boundary") {
            return placeType == "administrative" && allowedSettlementTypes.contains(addressType)
        }

        if (osmClass == null) {
            return allowedSettlementTypes.contains(placeType) || allowedSettlementTypes.contains(addressType)
        }

        // Any other non-null class that was not excluded above is still rejected, so an unfamiliar
        // class never gets through.
        return false
    }

    internal fun isGenuineSettlementPhoton(props: PhotonProperties): Boolean {
        // Reject results whose country is given and is not Myanmar.
        val countryNames = props.country?.trim()
        // A missing or blank country is let through, leaving the coordinate box in
        // parsePhotonFeature to bound it. Matching is by substring, so a value such as "Myanmar
        // (Burma)" passes.
        if (!countryNames.isNullOrBlank()) {
            if (!countryNames.contains("Myanmar", ignoreCase = true) &&
                !countryNames.contains("Burma", ignoreCase = true) &&
                !countryNames.contains("မြန်မာ")
            ) {
                return false
            }
        }

        // Photon's osm key is tested like Nominatim's class, but Photon has no addresstype, so
        // only the single type field decides.
        val osm = props.osmKey?.trim()?.lowercase()
        val type = props.type?.trim()?.lowercase()

        if (osm != null && excludedOsmClasses.contains(osm)) return false
        if (type != null && excludedPlaceTypes.contains(type)) return false

        if (osm == "place") {
            return allowedSettlementTypes.contains(type)
        }

        if (osm == "boundary") {
            // Note: isGenuineSettlementPhoton is called before isAuthenticDisplayName in the filter chain.
            // So we check boundaries loosely but reject them if they look like state or country names.
            if (type == "administrative" && !props.name.isNullOrBlank()) {
                // This comparison catches a boundary that is itself the state or country. Example:
                // name "Yangon Region" with state "Yangon Region" is rejected, while name
                // "Mandalay" with state "Mandalay Region" is accepted.
                if (props.name.equals(props.state, ignoreCase = true) ||
                    props.name.equals(props.country, ignoreCase = true)
                ) {
                    return false
                }
                return true
            }
            return false
        }

        if (osm == null) {
            return allowedSettlementTypes.contains(type)
        }

        return false
    }

    /**
     * Returns null at the first failing step: settlement filter, unparsable or non-finite
     * coordinates, outside the box, no validated candidate name, or neither an English nor a
     * Myanmar name.
     */
    internal fun parseNominatimPlace(place: NominatimPlace): City? {
        if (!isGenuineSettlementNominatim(place)) return null

        // Nominatim sends coordinates as text, and malformed text becomes null here and drops the
        // place.
        val lat = place.lat.toDoubleOrNull() ?: return null
        val lon = place.lon.toDoubleOrNull() ?: return null

        // Text such as "NaN" or "Infinity" parses successfully, so non-finite values need this
        // separate rejection.
        if (!lat.isFinite() || !lon.isFinite()) {
            return null
        }

        // Valid Myanmar coordinates
        val inMyanmar = lat in 9.0..29.0 && lon in 92.0..102.0
        // Both ranges are inclusive; a point at latitude 29.5 is dropped even if every other check
        // passes.
        if (!inMyanmar) {
            return null
        }

        val names = place.namedetails ?: emptyMap()
        val addresses = place.address

        // Gather candidate names from namedetails and address fields
        val candidateValues = listOf(
            names["name:en"],
            names["official_name:en"],
            names["alt_name:en"],
            names["name:my"],
            names["name:my-MM"],
            names["official_name:my"],
            names["alt_name:my"],
            names["name"],
            place.name,
            addresses?.city,
            addresses?.town,
            addresses?.village,
            addresses?.municipality,
            place.displayName.split(",").firstOrNull()
        ).filterNotNull().map { it.trim() }

        val filteredValues = candidateValues.filter { CityNameValidator.isAuthenticDisplayName(it) }
        if (filteredValues.isEmpty()) return null

        // Check the verified catalog
        val catalogMatch = findVerifiedCatalogMatch(lat, lon, filteredValues)

        // Falls back from English-tagged values, to the first validated candidate that is English,
        // to the catalog's English name, to empty. Example: with no name:en tag and a plain name
        // "Bago", "Bago" is chosen if it passes isAuthenticEnglishName.
        val englishName = listOfNotNull(
            names["name:en"],
            names["official_name:en"],
            names["alt_name:en"]
        ).firstOrNull { CityNameValidator.isAuthenticEnglishName(it) }?.trim()
            ?: filteredValues.firstOrNull { CityNameValidator.isAuthenticEnglishName(it) }
            ?: catalogMatch?.nameEn?.takeIf { CityNameValidator.isAuthenticEnglishName(it) }
            ?: ""

        val myanmarName = listOfNotNull(
            names["name:my"],
            names["name:my-MM"],
            names["official_name:my"],
            names["alt_name:my"]
        ).firstOrNull { CityNameValidator.isAuthenticMyanmarName(it) }?.trim()
            ?: filteredValues.firstOrNull { CityNameValidator.isAuthenticMyanmarName(it) }
            ?: catalogMatch?.nameMy?.takeIf { CityNameValidator.isAuthenticMyanmarName(it) }
            ?: ""

        // One language may be left empty, but a place with neither name is dropped.
        if (englishName.isBlank() && myanmarName.isBlank()) return null

        // Uses state, then county, then the literal "Myanmar". Catalog regions win below;
        // otherwise the state appears in the English region only if it contains Latin script and
        // in the Myanmar region only if it contains Myanmar script, else the bare country name is
        // used.
        val stateRegion = addresses?.state?.trim()?.takeIf { it.isNotEmpty() } ?: addresses?.county?.trim()?.takeIf { it.isNotEmpty() } ?: "Myanmar"
        val regionEn = catalogMatch?.regionEn ?: if (CityNameValidator.containsLatinScript(stateRegion)) "$stateRegion, Myanmar" else "Myanmar"
        val regionMy = catalogMatch?.regionMy ?: if (CityNameValidator.containsMyanmarScript(stateRegion)) "$stateRegion၊ မြန်မာ" else "မြန်မာ"

        // The Nominatim place id becomes the city id, and both region strings are cut to at most
        // 100 characters.
        return City(
            id = "osm_${place.placeId}",
            nameEn = englishName,
            nameMy = myanmarName,
            latitude = lat,
            longitude = lon,
            regionEn = regionEn.take(100),
            regionMy = regionMy.take(100),
            elevationMeters = catalogMatch?.elevationMeters,
            source = CitySource.NOMINATIM
        )
    }

    internal fun parsePhotonFeature(feature: PhotonFeature): City? {
        val props = feature.properties
        if (!isGenuineSettlementPhoton(props)) return null

        // GeoJSON orders coordinates as longitude then latitude, which is why index 0 is read as
        // lon.
        val coords = feature.geometry.coordinates
        if (coords.size < 2) return null
        val lon = coords[0]
        val lat = coords[1]

        if (!lat.isFinite() || !lon.isFinite()) {
            return null
        }

        val inMyanmar = lat in 9.0..29.0 && lon in 92.0..102.0
        if (!inMyanmar) return null

        // The feature name comes before the city field, and only the first validated value is
        // used, unlike the many candidates gathered for Nominatim.
        val candidateNames = listOfNotNull(
            props.name,
            props.city
        ).map { it.trim() }.filter { CityNameValidator.isAuthenticDisplayName(it) }

        val displayName = candidateNames.firstOrNull() ?: return null

        val catalogMatch = findVerifiedCatalogMatch(lat, lon, listOf(displayName))

        // displayName fills whichever language it validates as; the other language comes from the
        // catalog match or stays empty. Example: "Taunggyi" becomes engName, and mmName is the
        // catalog's Myanmar name only if a catalog entry matched.
        val engName = if (CityNameValidator.isAuthenticEnglishName(displayName)) displayName else (catalogMatch?.nameEn?.takeIf { CityNameValidator.isAuthenticEnglishName(it) } ?: "")
        val mmName = if (CityNameValidator.isAuthenticMyanmarName(displayName)) displayName else (catalogMatch?.nameMy?.takeIf { CityNameValidator.isAuthenticMyanmarName(it) } ?: "")

        if (engName.isBlank() && mmName.isBlank()) return null

        val stableId = buildStablePhotonId(props.osmType, props.osmId, lat, lon)
        val stateRegion = props.state?.trim()?.takeIf { it.isNotEmpty() } ?: "Myanmar"
        val regionEn = catalogMatch?.regionEn ?: if (CityNameValidator.containsLatinScript(stateRegion)) "$stateRegion, Myanmar" else "Myanmar"
        val regionMy = catalogMatch?.regionMy ?: if (CityNameValidator.containsMyanmarScript(stateRegion)) "$stateRegion၊ မြန်မာ" else "မြန်မာ"

        return City(
            id = stableId,
            nameEn = engName,
            nameMy = mmName,
            latitude = lat,
            longitude = lon,
            regionEn = regionEn.take(100),
            regionMy = regionMy.take(100),
            elevationMeters = catalogMatch?.elevationMeters,
            source = CitySource.PHOTON
        )
    }

    /**
     * A letters-only OSM type and a positive id give an id such as "osm_photon_node_123".
     * Otherwise the coordinates are rounded to five decimals: lat 16.805281 and lon 96.156111 give
     * "osm_photon_geo_1680528_9615611", so a repeated search yields the same id.
     */
    internal fun buildStablePhotonId(osmType: String?, osmId: Long?, lat: Double, lon: Double): String {
        val safeOsmType = osmType?.trim()?.lowercase()?.takeIf { it.isNotEmpty() && it.all { c -> c.isLetter() } }
        if (safeOsmType != null && osmId != null && osmId > 0) {
            return "osm_photon_${safeOsmType}_$osmId"
        }
        val quantizedLat = (lat * 100000.0).roundToLong()
        val quantizedLon = (lon * 100000.0).roundToLong()
        return "osm_photon_geo_${quantizedLat}_$quantizedLon"
    }

    /**
     * Validates against the verified catalog to provide highly accurate bilingual details.
     */
    internal fun findVerifiedCatalogMatch(lat: Double, lon: Double, candidateNames: List<String>): City? {
        // Candidates that normalize to empty are discarded, and no catalog lookup happens when
        // none remain.
        if (candidateNames.isEmpty()) return null
        val candidates = candidateNames.map { normalizePlaceToken(it) }.filter { it.isNotEmpty() }
        if (candidates.isEmpty()) return null

        // Returns the first catalog entry, in list order, within 0.08 degrees on both axes whose
        // full name, or any slash-separated part of it, normalizes equal to a candidate. Example:
        // a catalog name "Yangon/Rangoon" lets the candidate "Rangoon" match.
        return MyanmarCities.CITIES.find { verified ->
            val verifiedEn = normalizePlaceToken(verified.nameEn)
            val verifiedMy = normalizePlaceToken(verified.nameMy)
            val latClose = abs(verified.latitude - lat) <= 0.08
            val lonClose = abs(verified.longitude - lon) <= 0.08

            latClose && lonClose && candidates.any { 
                it == verifiedEn || it == verifiedMy ||
                verified.nameEn.split("/").any { v -> normalizePlaceToken(v) == it } ||
                verified.nameMy.split("/").any { v -> normalizePlaceToken(v) == it }
            }
        }
    }

    /**
     * Suffix removal happens before lowercasing and is case-sensitive. "Hlaing Township " becomes
     * "hlaing", but "HLAING TOWNSHIP" becomes "hlaing township".
     */
    private fun normalizePlaceToken(raw: String): String {
        return raw.trim()
            .removeSuffix("Township")
            .removeSuffix("township")
            .removeSuffix("\u1019\u103c\u102d\u102f\u1037\u1014\u101a\u103a")
            .removeSuffix("\u1019\u103c\u102d\u102f\u1037")
            .trim().lowercase()
    }

    /**
     * Keeps first-seen order. A candidate merges with an existing entry that has the same id, lies
     * within 0.002 degrees on both axes, or lies within 0.08 degrees with an equal non-empty
     * normalized name. Example: entries at (16.800, 96.150) and (16.801, 96.151) merge whatever
     * their names.
     */
    internal fun deduplicateLocations(candidates: List<City>): List<City> {
        val deduplicated = mutableListOf<City>()
        for (candidate in candidates) {
            val candidateEn = normalizePlaceToken(candidate.nameEn)
            val candidateMy = normalizePlaceToken(candidate.nameMy)

            val existingIndex = deduplicated.indexOfFirst { existing ->
                if (existing.id == candidate.id) return@indexOfFirst true
                val latDiff = abs(existing.latitude - candidate.latitude)
                val lonDiff = abs(existing.longitude - candidate.longitude)
                val closePos = latDiff < 0.002 && lonDiff < 0.002
                val closeNearbySameName = latDiff < 0.08 && lonDiff < 0.08 && (
                        (candidateEn.isNotEmpty() && normalizePlaceToken(existing.nameEn) == candidateEn) ||
                        (candidateMy.isNotEmpty() && normalizePlaceToken(existing.nameMy) == candidateMy)
                        )
                closePos || closeNearbySameName
            }

            // An unmatched candidate is appended; a matched one either replaces the existing entry
            // in its slot or is dropped.
            if (existingIndex < 0) {
                deduplicated.add(candidate)
            } else {
                val existing = deduplicated[existingIndex]
                // Replace an unverified entry with a verified candidate
                val existingIsVerified = existing.hasVerifiedBilingualNames()
                val candidateIsVerified = candidate.hasVerifiedBilingualNames()
                // Replacement happens only when it upgrades an entry without verified bilingual
                // names to one with them; in every other case the earlier entry is kept.
                if (!existingIsVerified && candidateIsVerified) {
                    deduplicated[existingIndex] = candidate
                }
            }
        }
        return deduplicated
    }

    /**
     * Runs on the IO dispatcher. A trimmed query shorter than two characters returns an empty list
     * without any network call.
     */
    suspend fun searchMyanmarLocations(query: String): List<City> = withContext(Dispatchers.IO) {
        val cleanQuery = query.trim()
        if (cleanQuery.length < 2) return@withContext emptyList()

        val results = mutableListOf<City>()

        // Step 1: Primary Nominatim Search
        try {
            // If the request itself throws, nothing is added. If parsing throws partway through,
            // cities already added are kept.
            val items = nominatimApi.search(cleanQuery)
            for (item in items) {
                parseNominatimPlace(item)?.let { results.add(it) }
            }
        } catch (e: Exception) {
            // Fall back to Photon
        }

        // Photon is queried only when Nominatim produced no accepted city, whether it returned no
        // hits, only rejected hits, or failed.
        if (results.isNotEmpty()) {
            return@withContext deduplicateLocations(results)
        }

        // Step 2: Photon Search fallback
        try {
            // Append the country name to narrow the match
            val photonQuery = "$cleanQuery Myanmar"
            val photonResp = photonApi.search(photonQuery)
            // A missing features list is treated as empty.
            for (feat in photonResp.features ?: emptyList()) {
                parsePhotonFeature(feat)?.let { results.add(it) }
            }
        } catch (e: Exception) {
            // Return what was collected so far
        }

        // The result can be empty when both services fail or nothing passes the filters.
        deduplicateLocations(results)
    }
}
