package com.example.data

/**
 * Wraps the routing service as a callable that returns the driving corridor polyline between two
 * coordinates.
 */
private class FreightMarketplaceRepositoryOsrmCorridorProvider1(private val `receiver`: OsmRoutingService) {

    public suspend fun invoke(
        originLat: Double,
        originLng: Double,
        destinationLat: Double,
        destinationLng: Double,
    ): List<RoutePoint> = `receiver`.fetchDrivingCorridorPolyline(originLat, originLng, destinationLat,
            destinationLng)
}
