package com.example.freight

import com.example.data.FreightCorridorMatcher
import com.example.data.MyanmarCities
import com.example.data.RoutePoint
import com.example.model.City
import com.example.model.FreightCitySnapshot
import com.example.model.FreightPublicAd
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class FreightCorridorMatcherTest {

    @Before
    fun clearCaches() = FreightCorridorMatcher.clearCacheForTesting()

    private fun city(id: String) = MyanmarCities.getCityById(id)!!

    private fun osmCity(id: String, lat: Double, lon: Double) =
        City(id, "Place $id", "မြို့", lat, lon, "Region", "တိုင်း")

    private fun ad(origin: City, destination: City) = FreightPublicAd(
        adId = "ad_${origin.id}_${destination.id}",
        originCityId = origin.id,
        destinationCityId = destination.id,
        loadingDate = "2030-01-01",
        cargoCategoryId = "sesame",
        postedAtMillis = 1L,
        expiresAtMillis = Long.MAX_VALUE,
        originCity = FreightCitySnapshot.fromCity(origin),
        destinationCity = FreightCitySnapshot.fromCity(destination),
    )

    private fun matches(ad: FreightPublicAd, origin: City, destination: City, corridor: FreightCorridorMatcher.ProjectedCorridor?) =
        FreightCorridorMatcher.matchesRouteOrCorridor(ad, origin.id, origin, destination.id, destination, corridor)

    @Test
    fun highwayCorridorMatchesExactAndForwardAdsOnly() = runBlocking {
        val yangon = city("yangon")
        val mandalay = city("mandalay")
        // The offline graph has the NH1 path, so the routing service is never asked.
        val corridor = FreightCorridorMatcher.resolveSearchedCorridor(
            "yangon", yangon, "mandalay", mandalay,
            osrmPolylineProvider = { _, _, _, _ -> error("routing service must not be called") }
        )
        assertNotNull(corridor)

        assertTrue(matches(ad(yangon, mandalay), yangon, mandalay, corridor))
        // Bago -> Meiktila lies along the corridor and moves toward the destination.
        assertTrue(matches(ad(city("bago"), city("meiktila")), yangon, mandalay, corridor))
        // The same stretch driven backwards does not match.
        assertFalse(matches(ad(city("meiktila"), city("bago")), yangon, mandalay, corridor))
        assertFalse(matches(ad(mandalay, yangon), yangon, mandalay, corridor))
        // Lashio is far off the corridor.
        assertFalse(matches(ad(mandalay, city("lashio")), yangon, mandalay, corridor))
        // Without a corridor only the exact route matches.
        assertTrue(matches(ad(yangon, mandalay), yangon, mandalay, null))
        assertFalse(matches(ad(city("bago"), city("meiktila")), yangon, mandalay, null))
    }

    @Test
    fun routingServiceIsAskedLongitudeFirstWhenGraphHasNoPathAndFailureIsCached() = runBlocking {
        // Two places more than 15 km from any highway hub, so the offline graph cannot be used.
        val origin = osmCity("osm_a", 27.90, 98.60)
        val destination = osmCity("osm_b", 27.40, 98.20)
        val calls = mutableListOf<List<Double>>()
        val corridor = FreightCorridorMatcher.resolveSearchedCorridor(
            origin.id, origin, destination.id, destination,
            osrmPolylineProvider = { a, b, c, d ->
                calls += listOf(a, b, c, d)
                listOf(RoutePoint(b, a), RoutePoint(d, c))
            }
        )
        assertEquals(listOf(listOf(98.60, 27.90, 98.20, 27.40)), calls)
        assertNotNull(corridor)
        // An ad on the middle half of that road, in the same direction, matches.
        val quarter = osmCity("osm_q", 27.775, 98.50)
        val threeQuarters = osmCity("osm_t", 27.525, 98.30)
        assertTrue(matches(ad(quarter, threeQuarters), origin, destination, corridor))

        // A provider without a route is asked once; the failure is remembered.
        val otherDestination = osmCity("osm_c", 27.20, 98.70)
        var failures = 0
        repeat(2) {
            val none = FreightCorridorMatcher.resolveSearchedCorridor(
                origin.id, origin, otherDestination.id, otherDestination,
                osrmPolylineProvider = { _, _, _, _ -> failures++; null }
            )
            assertNull(none)
        }
        assertEquals(1, failures)

        // A lookup that throws (the server could not be reached) is not remembered: the next search asks again.
        val thirdDestination = osmCity("osm_d", 27.10, 98.10)
        var asked = 0
        val corridors = List(2) {
            FreightCorridorMatcher.resolveSearchedCorridor(
                origin.id, origin, thirdDestination.id, thirdDestination,
                osrmPolylineProvider = { a, b, c, d ->
                    if (asked++ == 0) throw java.io.IOException("timeout")
                    listOf(RoutePoint(b, a), RoutePoint(d, c))
                }
            )
        }
        assertEquals(2, asked)
        assertNull(corridors[0])
        assertNotNull(corridors[1])
    }
}
