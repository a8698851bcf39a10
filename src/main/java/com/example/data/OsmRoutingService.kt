package com.example.data

import com.squareup.moshi.Json
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** One vertex of a driving corridor, latitude first. */
data class RoutePoint(val latitude: Double, val longitude: Double)

/** OSRM route service (`/route/v1/driving/{lon,lat;lon,lat}`). */
interface OsrmApi {
    @GET("route/v1/driving/{coordinates}")
    suspend fun route(
        @Path(value = "coordinates", encoded = true) coordinates: String,
        @Query("overview") overview: String,
        @Query("geometries") geometries: String? = null,
    ): OsrmRouteResponse
}

data class OsrmRouteResponse(
    @Json(name = "code") val code: String? = null,
    @Json(name = "routes") val routes: List<OsrmRoute>? = null,
)

/** distance is in metres; geometry is GeoJSON (coordinates longitude first) when asked for. */
data class OsrmRoute(
    @Json(name = "distance") val distance: Double? = null,
    @Json(name = "geometry") val geometry: OsrmGeometry? = null,
)

data class OsrmGeometry(
    @Json(name = "coordinates") val coordinates: List<List<Double>>? = null,
)

/**
 * Road distances and corridor polylines from an OSRM server. The base URL is the system property
 * "origintrip.osrm.url" (default: the public OSRM demo server). A failed distance lookup gives null,
 * so callers keep their offline fallbacks; a failed corridor lookup throws, so it is not taken for
 * a pair with no route.
 */
object OsmRoutingService {
    private val osrmApi: OsrmApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("origintrip.osrm.url", "https://router.project-osrm.org/"))
            // The geocoder's client and its User-Agent; a route takes longer to compute than a lookup.
            .client(OsmGeocodingService.okHttpClient.newBuilder().readTimeout(8, TimeUnit.SECONDS).build())
            .addConverterFactory(MoshiConverterFactory.create(OsmGeocodingService.moshi))
            .build()
            .create(OsrmApi::class.java)
    }

    private fun coordinates(originLon: Double, originLat: Double, destLon: Double, destLat: Double): String =
        String.format(Locale.US, "%.6f,%.6f;%.6f,%.6f", originLon, originLat, destLon, destLat)

    /** Road distance in km between two points given longitude first; null when no route is found. */
    suspend fun fetchRoadDistanceKm(originLon: Double, originLat: Double, destLon: Double, destLat: Double): Double? =
        withContext(Dispatchers.IO) {
            try {
                val response = osrmApi.route(coordinates(originLon, originLat, destLon, destLat), overview = "false")
                val meters = response.routes?.firstOrNull()?.distance
                if (response.code == "Ok" && meters != null && meters > 0) meters / 1000.0 else null
            } catch (e: Exception) {
                null
            }
        }

    /** The driving route as a polyline (longitude-first arguments); empty when the server finds no route. */
    suspend fun fetchDrivingCorridorPolyline(originLon: Double, originLat: Double, destLon: Double, destLat: Double): List<RoutePoint> =
        withContext(Dispatchers.IO) {
            val response = osrmApi.route(coordinates(originLon, originLat, destLon, destLat), overview = "full", geometries = "geojson")
            if (response.code != "Ok") return@withContext emptyList()
            response.routes?.firstOrNull()?.geometry?.coordinates.orEmpty()
                .filter { it.size >= 2 }
                .map { RoutePoint(latitude = it[1], longitude = it[0]) }
        }
}
