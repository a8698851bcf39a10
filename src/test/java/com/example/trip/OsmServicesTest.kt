/*
 * Checks OsmRoutingService and OsmGeocodingService against local services that are started once
 * for the class. The routing tests pass coordinates longitude first and compare road distances
 * with a haversine great-circle distance scaled by LocalServices.ROAD_FACTOR. The geocoding tests
 * check the names, source, coordinates and id shape of a found town, and how a single Photon
 * feature is parsed or rejected.
 */
package com.example.trip

import com.example.data.OsmGeocodingService
import com.example.data.OsmRoutingService
import com.example.AppTestSupport
import com.example.localservices.LocalServices
import com.example.model.CitySource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Routing and geocoding against the local replacement of OSRM, Nominatim and Photon. */
class OsmServicesTest {
    companion object {
        /**
         * Runs once before any test; only the access to AppTestSupport.services matters, and its
         * value is discarded.
         */
        @BeforeClass @JvmStatic
        fun startServer() { AppTestSupport.services }
    }

    /**
     * Haversine distance on a sphere of radius 6371 km; Yangon to Mandalay, about 5.09 degrees of
     * latitude apart, gives roughly 566 km.
     */
    private fun greatCircleKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    @Test
    fun roadDistanceIsAskedLongitudeFirst() = runBlocking {
        // Yangon (16.8661 N, 96.1951 E) → Mandalay (21.9588 N, 96.0891 E).
        val km = OsmRoutingService.fetchRoadDistanceKm(96.1951, 16.8661, 96.0891, 21.9588)
        val expected = greatCircleKm(16.8661, 96.1951, 21.9588, 96.0891) * LocalServices.ROAD_FACTOR
        // The service's distance must match the scaled great-circle value to within 0.5 km.
        assertEquals(expected, km!!, 0.5)
        // Latitude given where longitude belongs is out of range for a longitude → no distance.
        assertNull(OsmRoutingService.fetchRoadDistanceKm(96.1951, 196.0, 96.0891, 21.9588))
    }

    @Test
    fun corridorPolylineRunsFromOriginToDestination() = runBlocking {
        // Arguments go longitude first, but the returned points are read as latitude and
        // longitude.
        val line = OsmRoutingService.fetchDrivingCorridorPolyline(96.1951, 16.8661, 96.0891, 21.9588)
        // The line has at least two points, starting at the origin and ending at the destination
        // to within 1e-4 degrees.
        assertTrue(line.size >= 2)
        assertEquals(16.8661, line.first().latitude, 1e-4)
        assertEquals(96.1951, line.first().longitude, 1e-4)
        assertEquals(21.9588, line.last().latitude, 1e-4)
        assertEquals(96.0891, line.last().longitude, 1e-4)
    }

    @Test
    fun townOutsideTheCatalogueIsFoundWithBothNames() = runBlocking {
        val found = OsmGeocodingService.searchMyanmarLocations("Pyinmana")
        // single() fails the test unless exactly one place is found.
        val town = found.single()
        assertEquals("Pyinmana", town.nameEn)
        assertEquals("ပျဉ်းမနား", town.nameMy)
        assertEquals(CitySource.NOMINATIM, town.source)
        assertTrue(town.id.startsWith("osm_"))
        assertEquals(19.7381, town.latitude, 1e-3)
        // Burmese input finds the same town; one letter is too short to search.
        assertEquals("Pyinmana", OsmGeocodingService.searchMyanmarLocations("ပျဉ်းမနား").single().nameEn)
        assertTrue(OsmGeocodingService.searchMyanmarLocations("P").isEmpty())
    }

    @Test
    fun photonFeatureParsesLongitudeFirstAndRejectsOtherCountries() {
        val feature = com.example.data.PhotonFeature(
            com.example.data.PhotonGeometry(listOf(96.2072, 19.7381)),
            com.example.data.PhotonProperties(name = "Pyinmana", country = "Myanmar", type = "town", osmKey = "place", osmType = "N", osmId = 42L)
        )
        val city = OsmGeocodingService.parsePhotonFeature(feature)
        assertNotNull(city)
        assertEquals(19.7381, city!!.latitude, 1e-6)
        // The id joins osm_photon_ with the lowercased osmType and the osmId, so "N" and 42 give
        // osm_photon_n_42.
        assertEquals("osm_photon_n_42", city.id)
        // The same feature with country Thailand parses to null.
        assertNull(OsmGeocodingService.parsePhotonFeature(feature.copy(properties = feature.properties.copy(country = "Thailand"))))
    }
}
