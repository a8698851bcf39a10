/*
 * Answers two offline questions about a pair of cities from hard-coded tables: the shortest road
 * distance over a fixed set of segments, and whether the trip counts as uphill, downhill or
 * normal. getVerifiedDistance runs Dijkstra's shortest-path search over verifiedSegments and tags
 * any route it finds with OFFLINE_SOURCE_ATTRIBUTION. classifyRoute first looks for a reviewed
 * label for the exact origin->destination pair and otherwise estimates one from the two
 * elevations. The two methods share no mutable state and can be called in any order, because both
 * tables are read-only maps built when the object is first used.
 */
package com.example.data

import com.example.model.City
import com.example.model.RouteClassification
import java.util.PriorityQueue

object MyanmarRoadDatabase {

    /**
     * Adjacency list of road segments in kilometres, keyed by city id. Each segment is listed from
     * both of its ends with the same length, so a distance from A to B equals the one from B to A.
     * Adding a segment under only one end would make routes one-way.
     */
    private val verifiedSegments = mapOf(
        "yangon" to listOf("bago" to 80.0, "pyay" to 285.0, "pathein" to 190.0, "hinthada" to 140.0),
        "bago" to listOf("yangon" to 80.0, "naypyidaw" to 286.0, "mawlamyine" to 220.0),
        "naypyidaw" to listOf("bago" to 286.0, "meiktila" to 110.0),
        "meiktila" to listOf("naypyidaw" to 110.0, "kyaukse" to 95.0, "magway" to 140.0, "kalaw" to 90.0),
        "kyaukse" to listOf("meiktila" to 95.0, "mandalay" to 45.0),
        "mandalay" to listOf("kyaukse" to 45.0, "sagaing" to 21.0, "pyin_oo_lwin" to 68.0, "shwebo" to 110.0, "myitkyina" to 480.0),
        "sagaing" to listOf("mandalay" to 21.0, "monywa" to 114.0, "shwebo" to 89.0),
        "monywa" to listOf("sagaing" to 114.0, "pakokku" to 115.0),
        "pakokku" to listOf("monywa" to 115.0, "magway" to 125.0),
        "magway" to listOf("meiktila" to 140.0, "pakokku" to 125.0, "pyay" to 205.0),
        "pyay" to listOf("yangon" to 285.0, "magway" to 205.0, "kyaukphyu" to 465.0, "sittwe" to 570.0),
        "pathein" to listOf("yangon" to 190.0, "hinthada" to 115.0),
        "hinthada" to listOf("yangon" to 140.0, "pathein" to 115.0),
        "mawlamyine" to listOf("bago" to 220.0, "hpa_an" to 50.0, "dawei" to 315.0),
        "hpa_an" to listOf("mawlamyine" to 50.0, "myawaddy" to 145.0),
        "myawaddy" to listOf("hpa_an" to 145.0),
        "dawei" to listOf("mawlamyine" to 315.0, "myeik" to 250.0),
        "myeik" to listOf("dawei" to 250.0),
        "kalaw" to listOf("meiktila" to 90.0, "aungban" to 12.0),
        "aungban" to listOf("kalaw" to 12.0, "taunggyi" to 40.0),
        "taunggyi" to listOf("aungban" to 40.0, "tachileik" to 460.0),
        "pyin_oo_lwin" to listOf("mandalay" to 68.0, "lashio" to 212.0),
        "lashio" to listOf("pyin_oo_lwin" to 212.0, "muse" to 170.0),
        "muse" to listOf("lashio" to 170.0),
        "shwebo" to listOf("mandalay" to 110.0, "sagaing" to 89.0),
        "myitkyina" to listOf("mandalay" to 480.0),
        "tachileik" to listOf("taunggyi" to 460.0),
        "kyaukphyu" to listOf("pyay" to 465.0, "sittwe" to 180.0),
        "sittwe" to listOf("pyay" to 570.0, "kyaukphyu" to 180.0)
    )

    /**
     * Returns null when the ids are equal, when either id has no segments, or when the destination
     * cannot be reached. Example, yangon to mandalay: bago 80, naypyidaw 366, meiktila 476,
     * kyaukse 571, mandalay 616. This beats the pyay–magway–pakokku–monywa–sagaing branch, which
     * reaches mandalay at 865, so the route is the bago chain at 616 km.
     */
    fun getVerifiedDistance(originId: String, destId: String): VerifiedDistanceResult? {
        // A trip to the same city gives null, not a zero-km result.
        if (originId == destId) return null

        // Ordered by distance alone, so the queue always yields the cheapest pending node first.
        // Ties come out in no defined order. Each node carries its own copy of the path taken to
        // reach it.
        data class Node(val id: String, val dist: Double, val path: List<String>) : Comparable<Node> {
            override fun compareTo(other: Node): Int = dist.compareTo(other.dist)
        }

        // Best distance found so far per id. A missing key stands for infinity through the
        // Double.MAX_VALUE fallbacks below.
        val dist = mutableMapOf<String, Double>()
        val pq = PriorityQueue<Node>()

        dist[originId] = 0.0
        pq.add(Node(originId, 0.0, listOf(originId)))

        while (pq.isNotEmpty()) {
            val curr = pq.poll() ?: break
            // Returning on the first poll of the destination is correct because nodes leave the
            // queue in nondecreasing distance, and all weights are non-negative.
            if (curr.id == destId) {
                return VerifiedDistanceResult(
                    distanceKm = curr.dist,
                    sourceDescription = OFFLINE_SOURCE_ATTRIBUTION,
                    routeVia = curr.path
                )
            }

            // Drops stale queue entries that were pushed before a shorter distance to the same id
            // was found. Without this, outdated nodes would expand their neighbours again. The
            // results would stay right, but the extra work would be wasted.
            if (curr.dist > (dist[curr.id] ?: Double.MAX_VALUE)) continue

            // Ids with no entry, including unknown ones, simply have no outgoing segments.
            val neighbors = verifiedSegments[curr.id] ?: emptyList()
            for ((nextId, weight) in neighbors) {
                val nextDist = curr.dist + weight
                // Strictly less than, so an equal-length alternative never replaces the path found
                // first.
                if (nextDist < (dist[nextId] ?: Double.MAX_VALUE)) {
                    dist[nextId] = nextDist
                    // Pushes a new node instead of updating the old one. The superseded entry is
                    // skipped later by the stale check.
                    pq.add(Node(nextId, nextDist, curr.path + nextId))
                }
            }
        }

        // Queue exhausted without polling the destination, so it is unreachable from the origin.
        return null
    }

    /**
     * Looks up the exact ordered key, for example "yangon->taunggyi". Segment tables are not
     * consulted here, so a pair can be classified whether or not a road exists between the two
     * cities in verifiedSegments.
     */
    fun classifyRoute(origin: City, dest: City): RouteClassificationResult {
        val routeKey = "${origin.id}->${dest.id}"
        // The key is built from raw ids, so it must match the table's spelling and case exactly to
        // count as reviewed.
        val verified = reviewedRouteClassifications[routeKey]

        if (verified != null) {
            // The when expressions are exhaustive over RouteClassification. A new enum constant
            // will not compile until both notes handle it.
            val englishNote = when (verified) {
                RouteClassification.UPHILL -> "Verified steep mountain ascent route (e.g. Shan plateau / mountain pass)"
                RouteClassification.DOWNHILL -> "Verified steep mountain descent route"
                RouteClassification.NORMAL -> "Verified flat / rolling highway corridor"
            }
            val burmeseNote = when (verified) {
                RouteClassification.UPHILL -> "စစ်ဆေးအတည်ပြုထားသော တောင်တက်လမ်းပိုင်း (ရှမ်းကုန်းပြင်မြင့် သို့မဟုတ် တောင်တက်ခရီး)"
                RouteClassification.DOWNHILL -> "စစ်ဆေးအတည်ပြုထားသော တောင်ဆင်းလမ်းပိုင်း"
                RouteClassification.NORMAL -> "စစ်ဆေးအတည်ပြုထားသော လွင်ပြင် အဝေးပြေးလမ်းမကြီး"
            }
            return RouteClassificationResult(
                classification = verified,
                isVerified = true,
                explanationEn = englishNote,
                explanationMy = burmeseNote
            )
        }

        // Unreviewed route: estimate direction from the elevation difference
        val originElevation = origin.elevationMeters
        val destinationElevation = dest.elevationMeters
        // Threshold is 400 in the units of elevationMeters and applies to the difference, not the
        // absolute heights. Example: origin 300, destination 900 gives 600, so UPHILL. A
        // difference of exactly 400 or −400 stays NORMAL.
        val auto = if (originElevation != null && destinationElevation != null) {
            val diff = destinationElevation - originElevation
            when {
                diff > 400 -> RouteClassification.UPHILL
                diff < -400 -> RouteClassification.DOWNHILL
                else -> RouteClassification.NORMAL
            }
        } else {
            // With either elevation unknown there is nothing to compare, so the result defaults to
            // NORMAL. isVerified stays false.
            RouteClassification.NORMAL
        }

        // Fallback results always carry isVerified = false and a prompt to check the direction
        // manually. This lets callers tell them apart from reviewed entries.
        return RouteClassificationResult(
            classification = auto,
            isVerified = false,
            explanationEn = "Unverified route profile — please review and verify elevation direction manually.",
            explanationMy = "လမ်းပိုင်းတောင်တက်/တောင်ဆင်း အခြေအနေအား အထူးစစ်ဆေးအတည်မပြုရသေးပါ။ လိုအပ်ပါက ကိုယ်တိုင်ရွေးချယ်ပြင်ဆင်ပါ။"
        )
    }

    /**
     * Attached as sourceDescription to every distance result, regardless of which segments the
     * route used.
     */
    const val OFFLINE_SOURCE_ATTRIBUTION = "Ministry of Construction (MOC) National Highway & Freight Network"

    /**
     * Declared after classifyRoute, but object properties are initialised before any method can
     * run, so the lookup never sees it empty. Entries come in reverse pairs. Each UPHILL key has
     * its reverse as DOWNHILL, and each NORMAL key's reverse is also NORMAL. Keys may span several
     * segments, for example yangon->taunggyi.
     */
    private val reviewedRouteClassifications: Map<String, RouteClassification> = mapOf(
        "yangon->taunggyi" to RouteClassification.UPHILL,
        "taunggyi->yangon" to RouteClassification.DOWNHILL,
        "yangon->kalaw" to RouteClassification.UPHILL,
        "kalaw->yangon" to RouteClassification.DOWNHILL,
        "yangon->aungban" to RouteClassification.UPHILL,
        "aungban->yangon" to RouteClassification.DOWNHILL,
        "bago->taunggyi" to RouteClassification.UPHILL,
        "taunggyi->bago" to RouteClassification.DOWNHILL,
        "naypyidaw->taunggyi" to RouteClassification.UPHILL,
        "taunggyi->naypyidaw" to RouteClassification.DOWNHILL,
        "meiktila->taunggyi" to RouteClassification.UPHILL,
        "taunggyi->meiktila" to RouteClassification.DOWNHILL,
        "mandalay->taunggyi" to RouteClassification.UPHILL,
        "taunggyi->mandalay" to RouteClassification.DOWNHILL,
        "mandalay->pyin_oo_lwin" to RouteClassification.UPHILL,
        "pyin_oo_lwin->mandalay" to RouteClassification.DOWNHILL,
        "mandalay->lashio" to RouteClassification.UPHILL,
        "lashio->mandalay" to RouteClassification.DOWNHILL,
        "mandalay->muse" to RouteClassification.UPHILL,
        "muse->mandalay" to RouteClassification.DOWNHILL,
        "yangon->pyin_oo_lwin" to RouteClassification.UPHILL,
        "pyin_oo_lwin->yangon" to RouteClassification.DOWNHILL,
        "yangon->lashio" to RouteClassification.UPHILL,
        "lashio->yangon" to RouteClassification.DOWNHILL,
        "yangon->muse" to RouteClassification.UPHILL,
        "muse->yangon" to RouteClassification.DOWNHILL,
        "yangon->myawaddy" to RouteClassification.UPHILL,
        "myawaddy->yangon" to RouteClassification.DOWNHILL,
        "bago->myawaddy" to RouteClassification.UPHILL,
        "myawaddy->bago" to RouteClassification.DOWNHILL,
        "mawlamyine->myawaddy" to RouteClassification.UPHILL,
        "myawaddy->mawlamyine" to RouteClassification.DOWNHILL,
        "hpa_an->myawaddy" to RouteClassification.UPHILL,
        "myawaddy->hpa_an" to RouteClassification.DOWNHILL,
        "taunggyi->tachileik" to RouteClassification.UPHILL,
        "tachileik->taunggyi" to RouteClassification.DOWNHILL,
        "mandalay->tachileik" to RouteClassification.UPHILL,
        "tachileik->mandalay" to RouteClassification.DOWNHILL,
        "yangon->tachileik" to RouteClassification.UPHILL,
        "tachileik->yangon" to RouteClassification.DOWNHILL,
        "yangon->mandalay" to RouteClassification.NORMAL,
        "mandalay->yangon" to RouteClassification.NORMAL,
        "yangon->naypyidaw" to RouteClassification.NORMAL,
        "naypyidaw->yangon" to RouteClassification.NORMAL,
        "naypyidaw->mandalay" to RouteClassification.NORMAL,
        "mandalay->naypyidaw" to RouteClassification.NORMAL,
        "yangon->bago" to RouteClassification.NORMAL,
        "bago->yangon" to RouteClassification.NORMAL,
        "yangon->pyay" to RouteClassification.NORMAL,
        "pyay->yangon" to RouteClassification.NORMAL,
        "yangon->pathein" to RouteClassification.NORMAL,
        "pathein->yangon" to RouteClassification.NORMAL,
        "yangon->hinthada" to RouteClassification.NORMAL,
        "hinthada->yangon" to RouteClassification.NORMAL,
        "yangon->mawlamyine" to RouteClassification.NORMAL,
        "mawlamyine->yangon" to RouteClassification.NORMAL,
        "yangon->hpa_an" to RouteClassification.NORMAL,
        "hpa_an->yangon" to RouteClassification.NORMAL,
        "mandalay->sagaing" to RouteClassification.NORMAL,
        "sagaing->mandalay" to RouteClassification.NORMAL,
        "mandalay->monywa" to RouteClassification.NORMAL,
        "monywa->mandalay" to RouteClassification.NORMAL,
        "mandalay->shwebo" to RouteClassification.NORMAL,
        "shwebo->mandalay" to RouteClassification.NORMAL,
        "mandalay->kyaukse" to RouteClassification.NORMAL,
        "kyaukse->mandalay" to RouteClassification.NORMAL,
        "mandalay->meiktila" to RouteClassification.NORMAL,
        "meiktila->mandalay" to RouteClassification.NORMAL,
        "mandalay->magway" to RouteClassification.NORMAL,
        "magway->mandalay" to RouteClassification.NORMAL,
        "mandalay->pakokku" to RouteClassification.NORMAL,
        "pakokku->mandalay" to RouteClassification.NORMAL,
        "meiktila->magway" to RouteClassification.NORMAL,
        "magway->meiktila" to RouteClassification.NORMAL,
        "mawlamyine->dawei" to RouteClassification.NORMAL,
        "dawei->mawlamyine" to RouteClassification.NORMAL,
        "dawei->myeik" to RouteClassification.NORMAL,
        "myeik->dawei" to RouteClassification.NORMAL,
        "yangon->dawei" to RouteClassification.NORMAL,
        "dawei->yangon" to RouteClassification.NORMAL,
        "yangon->myeik" to RouteClassification.NORMAL,
        "myeik->yangon" to RouteClassification.NORMAL,
        "mandalay->myitkyina" to RouteClassification.NORMAL,
        "myitkyina->mandalay" to RouteClassification.NORMAL,
        "pyay->kyaukphyu" to RouteClassification.NORMAL,
        "kyaukphyu->pyay" to RouteClassification.NORMAL,
        "pyay->sittwe" to RouteClassification.NORMAL,
        "sittwe->pyay" to RouteClassification.NORMAL
    )
}
