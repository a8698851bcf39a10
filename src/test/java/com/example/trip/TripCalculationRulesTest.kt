/*
 * Checks TripCalculation's arithmetic and the offline road database against totals worked out by
 * hand, with no Android runtime involved. The trip helper builds every calculation on the same
 * Yangon–Mandalay route with fuel at 3,000 per litre and an 18-wheel truck. Each test therefore
 * changes only distance, horsepower, route class, revenue inputs and expenses. The commission
 * helpers are called in a fixed order: total, then driver share, then helper share, because each
 * takes the previous result. Expected values are compared exactly, so any change to rounding,
 * distance buffers or fuel-rate tiers shows up here.
 */
package com.example.trip

import com.example.data.MyanmarCities
import com.example.data.MyanmarRoadDatabase
import com.example.model.CalculatorTruckType
import com.example.model.Horsepower
import com.example.model.ItemizedExpenses
import com.example.model.RouteClassification
import com.example.model.TripCalculation
import com.example.model.TruckBrand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The calculation rules of TripCalculation, checked against totals worked out by hand. */
class TripCalculationRulesTest {
    /**
     * The `!!` makes a missing city id fail when the class is constructed rather than inside one
     * test.
     */
    private val yangon = MyanmarCities.getCityById("yangon")!!
    private val mandalay = MyanmarCities.getCityById("mandalay")!!

    /**
     * All default expenses are zero and the route class is marked verified. When a test passes no
     * expenses, the cost is fuel alone: in the explicit-revenue test, 50,000 revenue less 200,000
     * fuel gives exactly −150,000.
     */
    private fun trip(
        km: Double,
        hp: Int,
        rc: RouteClassification,
        revenue: Long? = null,
        ratePerTon: Long = 0,
        tons: Double = 0.0,
        expenses: ItemizedExpenses = ItemizedExpenses(driverCommissionMmk = 0, assistantCommissionMmk = 0, tripDurationDays = 0, dailyMealAllowanceMmk = 0),
    ) = TripCalculation(
        truckBrand = TruckBrand.ALL_BRANDS.first(), horsepower = Horsepower(hp), originCity = yangon,
        destinationCity = mandalay, routeClassification = rc, isRouteClassVerified = true, actualDistanceKm = km,
        distanceSourceAttribution = "test", fuelPricePerLiterMmk = 3000.0, freightRatePerTonMmk = ratePerTon,
        cargoWeightTons = tons, expenses = expenses, truckType = CalculatorTruckType.EIGHTEEN_WHEEL,
        explicitFreightRevenueMmk = revenue,
    )

    @Test
    fun perTonTripTotalsByHand() {
        // 18W: 48,900 − 16,900 kg = 32 t at 50,000/t = 1,600,000. 8% = 128,000 → driver 80,000, helper 48,000.
        // Meals 2 × 40,000 = 80,000, tolls 50,000. 616 km (≥ 500) + 150 = 766 km; 420 HP normal = 3.0 km/L;
        // 766 / 3.0 × 3,000 = 766,000. Total = 130,000 + 766,000 + 128,000 = 1,024,000; net 576,000.
        val commission = TripCalculation.calculateTotalCommission(1_600_000, 8)
        // The driver share is 5/8 of the total: 128,000 × 5/8 = 80,000. The helper gets the rest,
        // 48,000.
        val driver = TripCalculation.calculateDriverShare(commission)
        // Two days of meals at 40,000 plus 50,000 in tolls make otherExpensesTotalMmk 80,000 +
        // 50,000 = 130,000.
        val expenses = ItemizedExpenses(8, driver, TripCalculation.calculateHelperShare(commission, driver), 2, 40_000, roadTollsMmk = 50_000)
        val calc = trip(616.0, 420, RouteClassification.NORMAL, ratePerTon = 50_000, tons = 32.0, expenses = expenses)
        assertEquals(128_000L, commission)
        assertEquals(80_000L, expenses.driverCommissionMmk)
        assertEquals(48_000L, expenses.assistantCommissionMmk)
        assertEquals(1_600_000L, calc.freightRevenueMmk)
        // A delta of 0.0 works because 616 + 150 is a whole number.
        assertEquals(766.0, calc.adjustedDistanceKm, 0.0)
        assertEquals(766_000L, calc.fuelCostMmkRounded)
        assertEquals(130_000L, expenses.otherExpensesTotalMmk)
        assertEquals(1_024_000L, calc.totalTripCostMmk)
        assertEquals(576_000L, calc.netProfitLossMmk)
        assertTrue(calc.isProfit)
    }

    @Test
    fun distanceBufferAndFuelRateByTierAndRoute() {
        // The buffer changes at 500 km. Below it, 100 km is added (499 → 599); from 500 on, 150 km
        // is added (500 → 650).
        assertEquals(599.0, trip(499.0, 420, RouteClassification.NORMAL).adjustedDistanceKm, 0.0)
        assertEquals(650.0, trip(500.0, 420, RouteClassification.NORMAL).adjustedDistanceKm, 0.0)
        // The rate depends on both HP and route class. Against 3.0 km/L for 420 HP on a normal
        // route, 420 uphill gives 2.5, 540 uphill gives 2.3 and 541 downhill gives 2.2.
        assertEquals(2.5, trip(100.0, 420, RouteClassification.UPHILL).fuelRateKmPerLiter, 0.0)
        assertEquals(2.3, trip(100.0, 540, RouteClassification.UPHILL).fuelRateKmPerLiter, 0.0)
        assertEquals(2.2, trip(100.0, 541, RouteClassification.DOWNHILL).fuelRateKmPerLiter, 0.0)
        // 300 + 100 km at 2.0 km/L (above 540 HP, uphill) × 3,000 = 600,000.
        assertEquals(600_000L, trip(300.0, 600, RouteClassification.UPHILL).fuelCostMmkRounded)
    }

    @Test
    fun explicitRevenueWinsAndLossIsNegative() {
        // Per-viss and per-bag revenue arrives as the explicit figure even though the per-ton rate is 0.
        val calc = trip(100.0, 420, RouteClassification.NORMAL, revenue = 50_000)
        // explicitFreightRevenueMmk takes priority over rate × tons, which would be 0 here.
        assertEquals(50_000L, calc.freightRevenueMmk)
        // 200 km / 3.0 × 3,000 = 200,000 fuel → net −150,000.
        assertEquals(-150_000L, calc.netProfitLossMmk)
        // isProfit is false once the net is negative.
        assertFalse(calc.isProfit)
    }

    @Test
    fun commissionSplitsFiveEighthsAndRemainder() {
        val total = TripCalculation.calculateTotalCommission(1_234_567, 11) // 135,802.37 → 135,802
        val driver = TripCalculation.calculateDriverShare(total) // × 5/8 = 84,876.25 → 84,876
        assertEquals(135_802L, total)
        assertEquals(84_876L, driver)
        // The helper share is total minus driver: 135,802 − 84,876 = 50,926. So the 0.25 dropped
        // from the driver's 84,876.25 goes to the helper rather than being lost.
        assertEquals(50_926L, TripCalculation.calculateHelperShare(total, driver))
    }

    @Test
    fun offlineRoadDatabaseDistanceAndClassification() {
        // Yangon–Mandalay is stored offline at 616 km, the same figure the per-ton test feeds in
        // by hand.
        val verified = MyanmarRoadDatabase.getVerifiedDistance("yangon", "mandalay")!!
        assertEquals(616.0, verified.distanceKm, 0.0)
        assertEquals(MyanmarRoadDatabase.OFFLINE_SOURCE_ATTRIBUTION, verified.sourceDescription)
        // routeVia lists city ids from origin to destination, both ends included.
        assertEquals("yangon", verified.routeVia.first())
        assertEquals("mandalay", verified.routeVia.last())
        val up = MyanmarRoadDatabase.classifyRoute(yangon, MyanmarCities.getCityById("taunggyi")!!)
        assertEquals(RouteClassification.UPHILL, up.classification)
        // Yangon–Taunggyi is a reviewed pair, so isVerified is true. The next pair is classified
        // from elevation alone and comes back unverified.
        assertTrue(up.isVerified)
        // Unreviewed pair: Loikaw (884 m) → Pyu (45 m) falls by more than 400 m.
        val down = MyanmarRoadDatabase.classifyRoute(MyanmarCities.getCityById("loikaw")!!, MyanmarCities.getCityById("pyu")!!)
        assertEquals(RouteClassification.DOWNHILL, down.classification)
        assertFalse(down.isVerified)
    }
}
