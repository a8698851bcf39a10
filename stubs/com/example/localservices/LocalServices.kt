// Stand-in (not part of the app) for the outside HTTP servers the app calls, which can't be
// reached here. One JDK HTTP server on a loopback port answers:
//   GET  /route/v1/driving/{lon1},{lat1};{lon2},{lat2}?overview=false|full&geometries=geojson
//        OSRM route: {"code":"Ok","routes":[{"distance":m,"duration":s,"geometry":{...}}],"waypoints":[...]}.
//        distance = great-circle distance x ROAD_FACTOR; geometry (overview=full) = points
//        interpolated along the great circle, GeoJSON when geometries=geojson, else an encoded
//        polyline as OSRM gives. Bad coordinates: 400 {"code":"InvalidQuery"}.
//   GET  /search?q=...&format=json&limit=N      Nominatim search: a JSON array of places
//        (place_id, lat, lon as strings, class "place", type, addresstype, name, display_name,
//        namedetails with name / name:en / name:my, address with city|town, state, country).
//   GET  /api/?q=...&limit=N                    Photon search: a GeoJSON FeatureCollection
//        (geometry.coordinates [lon, lat]; properties name, country, state, city, type,
//        osm_key "place", osm_value, osm_type "N", osm_id).
//        Both searches match the gazetteer (Gazetteer.kt) by case-insensitive substring of the
//        English or Myanmar name; the words "Myanmar"/"Burma" in a query only name the country.
//   POST /payment-created (also POST /)         payment alert worker: body {"requestId":"..."};
//        401 without "Authorization: Bearer <token>", 400 without a requestId, else 200
//        {"ok":true}; received request ids are kept (alertRequestIds()).
// Use from a test: LocalServices().start().also { it.useForApp() } ... stop(). Start command:
//   java -cp <app classes + class path> com.example.localservices.LocalServices [port=0] [maxSeconds=600]
// prints the base URL, and stops after maxSeconds or when the process is told to end.
package com.example.localservices

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

class LocalServices(private val requestedPort: Int = 0) : Closeable {

    private class Place(
        val id: Long, val nameEn: String, val nameMy: String, val lat: Double, val lon: Double,
        val type: String, val stateEn: String, val stateMy: String
    )

    private val places: List<Place> = GAZETTEER_TSV.lines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .mapIndexed { i, line ->
            val c = line.split('\t')
            Place(100001L + i, c[0], c[1], c[2].toDouble(), c[3].toDouble(), c[4], c[5], c[6])
        }

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val alertIds = Collections.synchronizedList(ArrayList<String>())
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The bound port (after start()). */
    val port: Int get() = server?.address?.port ?: error("LocalServices is not started")

    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Request ids received by the alert worker endpoint with a bearer token, oldest first. */
    fun alertRequestIds(): List<String> = synchronized(alertIds) { alertIds.toList() }

    @Synchronized
    fun start(): LocalServices {
        if (server != null) return this
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "local-services").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 16)
        http.executor = pool
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        executor = pool
        return this
    }

    /** Points the app at this server: the four base-URL settings, read when each client is first built. */
    fun useForApp() {
        System.setProperty("origintrip.osrm.url", baseUrl)
        System.setProperty("origintrip.nominatim.url", baseUrl)
        System.setProperty("origintrip.photon.url", baseUrl)
        System.setProperty("origintrip.alertWorker.url", baseUrl + "payment-created")
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    override fun close() = stop()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        try {
            when {
                exchange.requestMethod == "GET" && path.startsWith("/route/v1/driving/") ->
                    route(exchange, URLDecoder.decode(path.removePrefix("/route/v1/driving/"), "UTF-8"), query)
                exchange.requestMethod == "GET" && path == "/search" -> nominatim(exchange, query)
                exchange.requestMethod == "GET" && (path == "/api" || path == "/api/") -> photon(exchange, query)
                exchange.requestMethod == "POST" && (path == "/payment-created" || path == "/") -> alert(exchange)
                else -> send(exchange, 404, mapOf("error" to "not found"))
            }
        } catch (e: Exception) {
            send(exchange, 500, mapOf("error" to (e.message ?: e.javaClass.simpleName)))
        }
    }

    private fun route(exchange: HttpExchange, coordinates: String, query: Map<String, String>) {
        val points = coordinates.split(';').map { pair ->
            pair.split(',').mapNotNull { it.trim().toDoubleOrNull() }.takeIf { it.size == 2 }
        }
        if (points.size != 2 || points.any { it == null || it[0] !in -180.0..180.0 || it[1] !in -90.0..90.0 }) {
            return send(exchange, 400, mapOf("code" to "InvalidQuery", "message" to "Query string malformed"))
        }
        val (lon1, lat1) = points[0]!!
        val (lon2, lat2) = points[1]!!
        val meters = greatCircleMeters(lat1, lon1, lat2, lon2) * ROAD_FACTOR
        val route = linkedMapOf<String, Any>(
            "distance" to Math.round(meters * 10) / 10.0,
            "duration" to Math.round(meters / AVERAGE_SPEED_MPS * 10) / 10.0,
            "weight_name" to "routability"
        )
        if (query["overview"] != "false") {
            val steps = ceil(meters / 5000.0).toInt().coerceIn(1, 500)
            val line = (0..steps).map { i -> interpolate(lat1, lon1, lat2, lon2, i.toDouble() / steps) }
            route["geometry"] = if (query["geometries"] == "geojson") {
                mapOf("type" to "LineString", "coordinates" to line.map { (lat, lon) -> listOf(round6(lon), round6(lat)) })
            } else {
                encodePolyline(line)
            }
        }
        send(exchange, 200, mapOf(
            "code" to "Ok",
            "routes" to listOf(route),
            "waypoints" to listOf(listOf(lon1, lat1), listOf(lon2, lat2)).map { mapOf("name" to "", "location" to it) }
        ))
    }

    private fun matches(query: Map<String, String>): List<Place> {
        val words = query["q"].orEmpty().split(Regex("\\s+"))
            .filter { it.isNotEmpty() && it.lowercase() !in COUNTRY_WORDS }
        val text = words.joinToString(" ").lowercase()
        if (text.isEmpty()) return emptyList()
        val limit = query["limit"]?.toIntOrNull()?.coerceIn(1, 50) ?: 10
        return places.filter { it.nameEn.lowercase().contains(text) || it.nameMy.contains(text) }.take(limit)
    }

    private fun nominatim(exchange: HttpExchange, query: Map<String, String>) {
        send(exchange, 200, matches(query).map { p ->
            mapOf(
                "place_id" to p.id,
                "lat" to p.lat.toString(),
                "lon" to p.lon.toString(),
                "class" to "place",
                "type" to p.type,
                "addresstype" to p.type,
                "name" to p.nameMy,
                "display_name" to "${p.nameMy}, ${p.stateMy}, မြန်မာ",
                "namedetails" to mapOf("name" to p.nameMy, "name:en" to p.nameEn, "name:my" to p.nameMy),
                "address" to mapOf(p.type to p.nameMy, "state" to p.stateMy, "country" to "မြန်မာ", "country_code" to "mm")
            )
        })
    }

    private fun photon(exchange: HttpExchange, query: Map<String, String>) {
        val myanmarQuery = query["q"].orEmpty().any { it in '\u1000'..'\u109F' }
        send(exchange, 200, mapOf(
            "type" to "FeatureCollection",
            "features" to matches(query).map { p ->
                mapOf(
                    "type" to "Feature",
                    "geometry" to mapOf("type" to "Point", "coordinates" to listOf(p.lon, p.lat)),
                    "properties" to mapOf(
                        "name" to if (myanmarQuery) p.nameMy else p.nameEn,
                        "country" to "Myanmar",
                        "countrycode" to "MM",
                        "state" to p.stateEn,
                        "type" to "city",
                        "osm_key" to "place",
                        "osm_value" to p.type,
                        "osm_type" to "N",
                        "osm_id" to p.id
                    )
                )
            }
        ))
    }

    private fun alert(exchange: HttpExchange) {
        val token = exchange.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (token.isNullOrEmpty()) return send(exchange, 401, mapOf("error" to "missing bearer token"))
        val requestId = runCatching { (json.fromJson(body) as? Map<*, *>)?.get("requestId") as? String }.getOrNull()
        if (requestId.isNullOrBlank()) return send(exchange, 400, mapOf("error" to "missing requestId"))
        alertIds += requestId
        send(exchange, 200, mapOf("ok" to true))
    }

    private fun send(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = json.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { part ->
            val key = URLDecoder.decode(part.substringBefore('='), "UTF-8")
            key to URLDecoder.decode(part.substringAfter('=', ""), "UTF-8")
        }

    private fun greatCircleMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * EARTH_RADIUS_M * asin(sqrt(a.coerceIn(0.0, 1.0)))
    }

    /** The point at [f] (0..1) of the way along the great circle, as (lat, lon). */
    private fun interpolate(lat1: Double, lon1: Double, lat2: Double, lon2: Double, f: Double): Pair<Double, Double> {
        val d = greatCircleMeters(lat1, lon1, lat2, lon2) / EARTH_RADIUS_M
        if (d < 1e-12) return lat1 to lon1
        val (p1, l1, p2, l2) = listOf(lat1, lon1, lat2, lon2).map { Math.toRadians(it) }
        val a = sin((1 - f) * d) / sin(d)
        val b = sin(f * d) / sin(d)
        val x = a * cos(p1) * cos(l1) + b * cos(p2) * cos(l2)
        val y = a * cos(p1) * sin(l1) + b * cos(p2) * sin(l2)
        val z = a * sin(p1) + b * sin(p2)
        return Math.toDegrees(atan2(z, sqrt(x * x + y * y))) to Math.toDegrees(atan2(y, x))
    }

    private fun round6(v: Double) = Math.round(v * 1e6) / 1e6

    /** Google's encoded polyline (precision 5), OSRM's default geometry format. */
    private fun encodePolyline(points: List<Pair<Double, Double>>): String {
        val out = StringBuilder()
        var prevLat = 0L
        var prevLon = 0L
        for ((lat, lon) in points) {
            val la = (lat * 1e5).roundToLong()
            val lo = (lon * 1e5).roundToLong()
            for (delta in longArrayOf(la - prevLat, lo - prevLon)) {
                var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
                while (v >= 0x20) {
                    out.append(((0x20L or (v and 0x1f)) + 63).toInt().toChar())
                    v = v shr 5
                }
                out.append((v + 63).toInt().toChar())
            }
            prevLat = la
            prevLon = lo
        }
        return out.toString()
    }

    companion object {
        /** Roads are longer than the great circle; a common detour factor. */
        const val ROAD_FACTOR = 1.25
        private const val AVERAGE_SPEED_MPS = 50_000.0 / 3600.0
        private const val EARTH_RADIUS_M = 6_371_000.0
        private val COUNTRY_WORDS = setOf("myanmar", "burma", "မြန်မာ")

        /** Start command: [port (0 = any free port)] [maxSeconds]. Prints the base URL, then serves until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val services = LocalServices(args.getOrNull(0)?.toInt() ?: 0).start()
            val maxSeconds = args.getOrNull(1)?.toLong() ?: 600L
            Runtime.getRuntime().addShutdownHook(Thread { services.stop() })
            println("LocalServices listening on ${services.baseUrl} (for up to $maxSeconds s)")
            System.out.flush()
            Thread.sleep(maxSeconds * 1000)
            services.stop()
        }
    }
}
