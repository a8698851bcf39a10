package com.example.data

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Nominatim search: JSON with the OSM class, address and name details, limited to Myanmar.
 */
interface NominatimApi {
    @GET("search?format=json&addressdetails=1&namedetails=1&countrycodes=mm&limit=10")
    suspend fun search(@Query("q") q: String): List<NominatimPlace>
}
