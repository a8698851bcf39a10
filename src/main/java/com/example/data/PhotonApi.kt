/*
 * Retrofit declaration of a Photon text search asking for ten results.
 */
package com.example.data

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Photon search (GeoJSON FeatureCollection).
 */
interface PhotonApi {
    @GET("api/?limit=10")
    suspend fun search(@Query("q") q: String): PhotonResponse
}
