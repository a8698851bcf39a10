/*
 * Decides whether a freight ad lies on, or runs along, a searched origin-to-destination route.
 * resolveSearchedCorridor builds a polyline corridor, first from a built-in highway graph searched
 * with Dijkstra, otherwise from an external routing provider. It stores results in two concurrent
 * maps shared by all callers. matchesRouteOrCorridor then takes that corridor and accepts an ad on
 * an exact city match at both ends, or when both ad endpoints snap within CORRIDOR_SNAP_MAX_KM of
 * it and the ad destination lies further along than its origin. All distances are haversine on a
 * 6371 km sphere.
 */
package com.example.data

import com.example.model.City
import com.example.model.FreightCitySnapshot
import com.example.model.FreightPublicAd
import java.util.Locale
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

object FreightCorridorMatcher {
    private const val EARTH_RADIUS_KM = 6371.0

    /** Maximum distance (km) from a point to the corridor polyline to count as "on route". */
    const val CORRIDOR_SNAP_MAX_KM = 22.0

    /** Forward progression along the corridor must exceed this (km) to count as moving toward destination. */
    private const val MIN_FORWARD_CHAINAGE_KM = 2.0

    /**
     * Keyed by buildCacheKey and holding corridors from both the graph and the provider; entries
     * are removed only by clearCacheForTesting. Concurrent misses for one key each compute a
     * corridor, and the last put is kept.
     */
    private val routeCache = ConcurrentHashMap<String, ProjectedCorridor>()
    /**
     * Only containsKey is consulted, so the stored value is ignored; a key lands here when the
     * provider returned null, an empty list or a single point.
     */
    private val noExternalRouteCache = ConcurrentHashMap<String, Boolean>()

    /**
     * Offline/known highway corridor graph (lat/lon for each junction city on Myanmar main roads).
     * Tried before OSRM; provides multi-hop road-following polylines.
     */
    private val corridorNodes: Map<String, WaypointNode> by lazy {
        // Catalog cities go in first and the two hubs after; a node with no entry in highwayEdges
        // can never be a path endpoint, because resolveGraphNodeId skips it.
        mutableMapOf<String, WaypointNode>().apply {
            // Every catalog city participates in the corridor graph when connected via highway hubs.
            MyanmarCities.CITIES.forEach { city ->
                put(city.id, WaypointNode(city.id, city.latitude, city.longitude))
            }
            // Intermediate highway hubs
            put("nh1_pyinmana", WaypointNode("nh1_pyinmana", 19.7381, 96.2074))
            // Hub ids have no catalog entry, so they serve only as intermediate path points;
            // resolvePoint cannot turn them into coordinates.
            put("nh1_yamethin", WaypointNode("nh1_yamethin", 20.4319, 96.1386))
        }
    }

    /**
     * Builds an undirected adjacency list in which edge weights are not stored;
     * shortestHighwayNodePath recomputes them as straight-line distances between node coordinates.
     * A pair is silently dropped if either id is missing from corridorNodes, which can split the
     * graph.
     */
    private val highwayEdges: Map<String, List<String>> by lazy {
        listOf(
            // Central / Yangon–Mandalay (NH1 + branches)
            "yangon" to "bago",
            "bago" to "pyu",
            "pyu" to "taungoo",
            "taungoo" to "nh1_pyinmana",
            "nh1_pyinmana" to "naypyidaw",
            "naypyidaw" to "nh1_yamethin",
            "nh1_yamethin" to "meiktila",
            "meiktila" to "kyaukse",
            "kyaukse" to "mandalay",
            "yangon" to "pyay",
            "pyay" to "thayet",
            "thayet" to "minbu",
            "minbu" to "magway",
            "magway" to "chauk",
            "chauk" to "bagan_nyaung_u",
            "chauk" to "kyaukpadaung",
            "kyaukpadaung" to "meiktila",
            "bagan_nyaung_u" to "pakokku",
            "pakokku" to "monywa",
            "monywa" to "sagaing",
            "sagaing" to "mandalay",
            // Shan / Eastern
            "meiktila" to "kalaw",
            "kalaw" to "aungban",
            "aungban" to "taunggyi",
            "aungban" to "loikaw",
            "taunggyi" to "tachileik",
            "mandalay" to "pyin_oo_lwin",
            "pyin_oo_lwin" to "kyaukme",
            "kyaukme" to "hsipaw",
            "hsipaw" to "lashio",
            "lashio" to "kutkai",
            "kutkai" to "muse",
            "muse" to "namhkam",
            "mandalay" to "mogok",
            // Northern
            "mandalay" to "shwebo",
            "sagaing" to "shwebo",
            "mandalay" to "myitkyina",
            "monywa" to "kalemyo",
            "kalemyo" to "falam",
            "falam" to "hakha",
            // Delta / Eastern Lower
            "bago" to "kyaikto",
            "kyaikto" to "thaton",
            "thaton" to "mawlamyine",
            "thaton" to "hpa_an",
            "mawlamyine" to "hpa_an",
            "hpa_an" to "kawkareik",
            "kawkareik" to "myawaddy",
            "mawlamyine" to "ye",
            "ye" to "dawei",
            "dawei" to "myeik",
            "myeik" to "kawthaung",
            // Delta / Ayeyarwady
            "yangon" to "maubin",
            "maubin" to "pyapon",
            "pyapon" to "bogale",
            "maubin" to "pathein",
            "yangon" to "hinthada",
            "hinthada" to "pathein",
            "pyay" to "toungup",
            "toungup" to "thandwe",
            "toungup" to "kyaukphyu",
            "kyaukphyu" to "sittwe"
        ).fold(mutableMapOf<String, MutableList<String>>()) { acc, (a, b) ->
            if (corridorNodes.containsKey(a) && corridorNodes.containsKey(b)) {
                // Each pair is added in both directions, so a route can be searched from either
                // end.
                acc.getOrPut(a) { mutableListOf() }.add(b)
                acc.getOrPut(b) { mutableListOf() }.add(a)
            }
            acc
        }
    }

    /**
     * points and cumulativeKm are index-aligned: cumulativeKm[i] is the along-route distance from
     * points[0] to points[i], starting at 0.0 and never decreasing.
     */
    data class ProjectedCorridor(
        val points: List<RoutePoint>,
        val cumulativeKm: List<Double>
    ) {
        /**
         * A corridor with no points reports 0.0, which matchesRouteOrCorridor treats as too short
         * to match.
         */
        val totalLengthKm: Double
            get() = cumulativeKm.lastOrNull() ?: 0.0
    }

    /**
     * distanceKm is how far the point lies from the polyline; chainageKm is how far along the
     * polyline its closest point sits.
     */
    data class SnapProjection(
        val distanceKm: Double,
        val chainageKm: Double
    )

    /**
     * Builds a corridor polyline for detour matching.
     * Priority: cache → known highway graph → OSRM (if provider set).
     */
    internal suspend fun resolveSearchedCorridor(
        originId: String,
        originCity: City?,
        destId: String,
        destCity: City?,
        osrmPolylineProvider: (suspend (Double, Double, Double, Double) -> List<RoutePoint>?)? = 
            OsmRoutingService::fetchDrivingCorridorPolyline
    ): ProjectedCorridor? {
        val origPoint = resolvePoint(originId, originCity)
        val destPoint = resolvePoint(destId, destCity)
        /**
         * The key embeds rounded coordinates, so the same ids with different coordinates get
         * separate cache entries.
         */
        val cacheKey = buildCacheKey(originId, origPoint, destId, destPoint)

        /**
         * A cache hit returns before either the graph or the provider is tried.
         */
        routeCache[cacheKey]?.let { return it }

        // 1) Offline highway graph, tried before OSRM.
        val originNode = resolveGraphNodeId(originId, origPoint)
        val destNode = resolveGraphNodeId(destId, destPoint)
        /**
         * If both ends resolve to the same node, for example two towns near one hub, the graph is
         * skipped and the provider is tried instead.
         */
        if (originNode != null && destNode != null && originNode != destNode) {
            val nodePath = shortestHighwayNodePath(originNode, destNode)
            if (nodePath != null && nodePath.size >= 2) {
                val polyline = mutableListOf<RoutePoint>()
                // The true endpoint is prepended only when it lies more than 0.5 km from its node;
                // a town 10 km from its nearest hub thus gets a 10 km lead-in segment.
                if (origPoint != null && haversineKm(origPoint, nodePoint(originNode)) > 0.5) {
                    polyline.add(origPoint)
                }
                for (nodeId in nodePath) {
                    polyline.add(nodePoint(nodeId))
                }
                if (destPoint != null && haversineKm(destPoint, nodePoint(destNode)) > 0.5) {
                    polyline.add(destPoint)
                }
                val corridor = buildProjectedCorridor(polyline.toList())
                // nodePath has at least two ids here, so this check holds whenever the graph
                // branch is reached.
                if (corridor.points.size >= 2) {
                    routeCache[cacheKey] = corridor
                    return corridor
                }
            }
        }

        // 2) OSRM fallback when the highway graph yields no path.
        if (origPoint == null || destPoint == null || osrmPolylineProvider == null) return null
        /**
         * A result with no usable route is cached once and never retried. Failures that came
         * from thrown exceptions are not cached.
         */
        if (noExternalRouteCache.containsKey(cacheKey)) return null

        val externalPolyline = try {
            // The provider takes longitude before latitude for each endpoint.
            osrmPolylineProvider(
                origPoint.longitude,
                origPoint.latitude,
                destPoint.longitude,
                destPoint.latitude
            )
        } catch (e: Exception) {
            // Cancellation is rethrown so the calling coroutine still cancels; any other exception
            // returns null without touching noExternalRouteCache, so a later call retries.
            if (e is CancellationException) throw e
            return null
        }

        /**
         * A single-point result cannot form a segment, so it is recorded as no route just like
         * null or empty.
         */
        if (externalPolyline.isNullOrEmpty() || externalPolyline.size < 2) {
            noExternalRouteCache[cacheKey] = true
            return null
        }

        return buildProjectedCorridor(externalPolyline).also { corridor ->
            routeCache[cacheKey] = corridor
        }
    }

    /** Exact OD match or corridor detour match for public board filtering. */
    internal fun matchesRouteOrCorridor(
        ad: FreightPublicAd,
        originId: String,
        originCity: City?,
        destId: String,
        destCity: City?,
        corridor: ProjectedCorridor?
    ): Boolean {
        val exactOrigin = matchesExactCity(
            searchedId = originId,
            searchedCity = originCity,
            adCityId = ad.originCityId,
            adSnapshot = ad.originCity
        )
        val exactDest = matchesExactCity(
            searchedId = destId,
            searchedCity = destCity,
            adCityId = ad.destinationCityId,
            adSnapshot = ad.destinationCity
        )
        // Both ends matching exactly succeeds even when no corridor could be built.
        if (exactOrigin && exactDest) return true
        // A corridor of 2 km or less can never satisfy the forward-progress test at the end, so it
        // is rejected up front.
        if (corridor == null || corridor.points.size < 2 || corridor.totalLengthKm <= MIN_FORWARD_CHAINAGE_KM) {
            return false
        }

        val adOrigin = resolvePoint(ad.originCityId, ad.originCity) ?: return false
        val adDest = resolvePoint(ad.destinationCityId, ad.destinationCity) ?: return false

        // An exactly matching origin is pinned to chainage 0, and an exactly matching destination
        // to the corridor's full length, below. So with a 600 km corridor, an exact origin and an
        // ad destination projecting at 300 km within the snap limit, the test 300 > 0 + 2 passes.
        val originProjection = if (exactOrigin) SnapProjection(0.0, 0.0) else projectOntoCorridor(adOrigin, corridor)
        if (originProjection.distanceKm > CORRIDOR_SNAP_MAX_KM) return false

        val destProjection = if (exactDest) SnapProjection(0.0, corridor.totalLengthKm) else projectOntoCorridor(adDest, corridor)
        if (destProjection.distanceKm > CORRIDOR_SNAP_MAX_KM) return false

        // Requires strictly forward travel by more than 2 km: origin chainage 100 and destination
        // chainage 101.5 give 101.5 > 102, which is false, and an ad running the opposite way also
        // fails.
        return destProjection.chainageKm > originProjection.chainageKm + MIN_FORWARD_CHAINAGE_KM
    }

    internal fun matchesExactCity(
        searchedId: String,
        searchedCity: City?,
        adCityId: String,
        adSnapshot: FreightCitySnapshot?
    ): Boolean {
        // Matching ids win immediately. Otherwise both coordinates must lie within 0.01 degrees
        // (about 1.1 km of latitude) and a name must agree.
        if (adCityId == searchedId) return true
        if (searchedCity == null || adSnapshot == null) return false
        if (!adSnapshot.hasValidCoordinates() || !searchedCity.hasValidCoordinates()) return false
        val closeGps =
            abs(searchedCity.latitude - adSnapshot.latitude) < 0.01 &&
                abs(searchedCity.longitude - adSnapshot.longitude) < 0.01
        if (!closeGps) return false
        // English names compare case-insensitively, while Myanmar names must match exactly; a
        // blank name on either side never counts as a match.
        val nameEnMatch = searchedCity.nameEn.isNotBlank() &&
            adSnapshot.nameEn.isNotBlank() &&
            searchedCity.nameEn.equals(adSnapshot.nameEn, ignoreCase = true)
        val nameMmMatch = searchedCity.nameMy.isNotBlank() &&
            adSnapshot.nameMy.isNotBlank() &&
            searchedCity.nameMy == adSnapshot.nameMy
        return nameEnMatch || nameMmMatch
    }

    /** Finds the closest point on the polyline using a local flat (equirectangular) approximation per segment. */
    internal fun projectOntoCorridor(point: RoutePoint, corridor: ProjectedCorridor): SnapProjection {
        // For each segment the point is projected in a flat km plane, and t is clamped to [0,1] so
        // the foot stays on the segment. The distance to that foot is then measured with
        // haversine. With fewer than two points the loop never runs and Double.MAX_VALUE is
        // returned, which fails every snap check.
        val points = corridor.points
        val cumulative = corridor.cumulativeKm
        var bestDistance = Double.MAX_VALUE
        var bestChainage = 0.0
        val kmPerDegreeLat = 110.574
        val midLatRad = Math.PI * point.latitude / 180.0
        // Longitude degrees shrink by the cosine of the query point's latitude. The 0.2 floor
        // keeps the scale positive near the poles.
        val kmPerDegreeLon = 111.320 * cos(midLatRad).coerceAtLeast(0.2)

        for (i in 0 until points.size - 1) {
            val a = points[i]
            val b = points[i + 1]
            val segmentLen = cumulative[i + 1] - cumulative[i]
            // Zero-length segments from repeated points are skipped; they cannot change chainage.
            if (segmentLen <= 0.0001) continue

            val abX = (b.longitude - a.longitude) * kmPerDegreeLon
            val abY = (b.latitude - a.latitude) * kmPerDegreeLat
            val apX = (point.longitude - a.longitude) * kmPerDegreeLon
            val apY = (point.latitude - a.latitude) * kmPerDegreeLat

            val abLenSq = abX * abX + abY * abY
            // Example: with A at the origin, B 10 km east and P 4 km east and 3 km north, t =
            // 40/100 = 0.4, so the chainage is cumulative[i] + 4 km.
            val t = if (abLenSq <= 1e-9) 0.0 else ((apX * abX + apY * abY) / abLenSq).coerceIn(0.0, 1.0)
            val closestLat = a.latitude + (b.latitude - a.latitude) * t
            val closestLon = a.longitude + (b.longitude - a.longitude) * t
            val distance = haversineKm(point, RoutePoint(closestLat, closestLon))
            val chainage = cumulative[i] + t * segmentLen
            // Strict less-than keeps the earlier segment on ties, which gives the lower chainage.
            if (distance < bestDistance) {
                bestDistance = distance
                bestChainage = chainage
            }
        }
        return SnapProjection(bestDistance, bestChainage)
    }

    /**
     * Dijkstra with lazy deletion: each queue entry carries its full path, and the first time
     * endId is polled its path is shortest. Returns null when either id has no edges or endId is
     * unreachable.
     */
    internal fun shortestHighwayNodePath(startId: String, endId: String): List<String>? {
        val graph = highwayEdges
        if (!graph.containsKey(startId) || !graph.containsKey(endId)) return null
        if (startId == endId) return listOf(startId)

        data class NodeState(val id: String, val distKm: Double, val path: List<String>) : Comparable<NodeState> {
            override fun compareTo(other: NodeState): Int = distKm.compareTo(other.distKm)
        }

        val dist = HashMap<String, Double>()
        val queue = PriorityQueue<NodeState>()
        dist[startId] = 0.0
        queue.add(NodeState(startId, 0.0, listOf(startId)))

        while (queue.isNotEmpty()) {
            val state = queue.poll() ?: break
            if (state.id == endId) return state.path
            // Skips stale queue entries superseded by a shorter distance found later.
            if (state.distKm > (dist[state.id] ?: Double.MAX_VALUE)) continue

            for (next in graph[state.id].orEmpty()) {
                val edgeKm = haversineKm(
                    nodePoint(state.id),
                    nodePoint(next)
                ).coerceAtLeast(0.1)
                val newDist = state.distKm + edgeKm
                if (newDist < (dist[next] ?: Double.MAX_VALUE)) {
                    dist[next] = newDist
                    queue.add(NodeState(next, newDist, state.path + next))
                }
            }
        }
        return null
    }

    /**
     * An id with edges is used as is. Otherwise the nearest edged node within 15 km is chosen, and
     * because of the <= test a later node at equal distance replaces an earlier one.
     */
    private fun resolveGraphNodeId(cityId: String, point: RoutePoint?): String? {
        if (highwayEdges.containsKey(cityId)) return cityId
        if (point == null) return null
        // Nearest graph node within 15 km
        var nearestId: String? = null
        var nearestKm = 15.0
        for ((id, node) in corridorNodes) {
            if (highwayEdges.containsKey(id)) {
                val distance = haversineKm(point, RoutePoint(node.lat, node.lon))
                if (distance <= nearestKm) {
                    nearestId = id
                    nearestKm = distance
                }
            }
        }
        return nearestId
    }

    /**
     * Sums haversine distances between consecutive points into the running cumulativeKm list used
     * for chainage.
     */
    private fun buildProjectedCorridor(points: List<RoutePoint>): ProjectedCorridor {
        val cumulative = ArrayList<Double>(points.size)
        var totalKm = 0.0
        cumulative.add(0.0)
        for (i in 1 until points.size) {
            totalKm += haversineKm(points[i - 1], points[i])
            cumulative.add(totalKm)
        }
        return ProjectedCorridor(points = points, cumulativeKm = cumulative)
    }

    /**
     * Valid snapshot coordinates take priority; otherwise the cast selects the City overload with
     * null, which falls back to a catalog lookup by id.
     */
    private fun resolvePoint(cityId: String, snapshot: FreightCitySnapshot?): RoutePoint? {
        if (snapshot != null && snapshot.hasValidCoordinates()) {
            return RoutePoint(snapshot.latitude, snapshot.longitude)
        }
        return resolvePoint(cityId, null as City?)
    }

    private fun resolvePoint(cityId: String, city: City?): RoutePoint? {
        if (city != null && city.hasValidCoordinates()) {
            return RoutePoint(city.latitude, city.longitude)
        }
        val fallback = MyanmarCities.getCityById(cityId)
        return fallback?.takeIf { it.hasValidCoordinates() }?.let { RoutePoint(it.latitude, it.longitude) }
    }

    /**
     * getValue throws for ids outside corridorNodes; callers pass only ids taken from the graph.
     */
    private fun nodePoint(id: String): RoutePoint {
        val node = corridorNodes.getValue(id)
        return RoutePoint(node.lat, node.lon)
    }

    private fun buildCacheKey(originId: String, origin: RoutePoint?, destId: String, dest: RoutePoint?): String {
        // Locale.US keeps a dot decimal separator whatever the device locale, so keys stay stable.
        // Four decimals resolve about 11 m of latitude.
        val o = origin?.let { String.format(Locale.US, "%.4f,%.4f", it.latitude, it.longitude) } ?: originId
        val d = dest?.let { String.format(Locale.US, "%.4f,%.4f", it.latitude, it.longitude) } ?: destId
        return "$originId($o)->$destId($d)"
    }

    internal fun haversineKm(a: RoutePoint, b: RoutePoint): Double {
        val dLat = Math.PI * (b.latitude - a.latitude) / 180.0
        val dLon = Math.PI * (b.longitude - a.longitude) / 180.0
        val lat1 = Math.PI * a.latitude / 180.0
        val lat2 = Math.PI * b.latitude / 180.0
        val sinDLat = sin(dLat / 2.0)
        val sinDLon = sin(dLon / 2.0)
        val h = sinDLat * sinDLat + cos(lat1) * cos(lat2) * sinDLon * sinDLon
        // The max(0.0, …) guards keep rounding from pushing sqrt arguments below zero.
        return 2.0 * EARTH_RADIUS_KM * atan2(sqrt(max(0.0, h)), sqrt(max(0.0, 1.0 - h)))
    }

    private data class WaypointNode(val id: String, val lat: Double, val lon: Double)

    /** Test helper — clears in-memory corridor caches. */
    internal fun clearCacheForTesting() {
        /**
         * Only the two caches are cleared; the lazily built graph stays in memory.
         */
        routeCache.clear()
        noExternalRouteCache.clear()
    }
}
