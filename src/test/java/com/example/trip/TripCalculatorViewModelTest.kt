/*
 * Drives calculateTrip through TripCalculatorViewModel under Robolectric, filling the form with
 * the same select and update calls the screen uses. setUp fixes a 22-wheel truck at 420 HP, a
 * 16,400 kg empty weight leaving 35,000 kg of payload, fuel at 3,000 and two days. Each test then
 * adds a route, a pricing mode and a rate. route() must run before calculating because the
 * distance lookup finishes asynchronously on the main looper. Revenue, commission, form messages
 * and the trial gate's effect on the shown result are checked against hand totals.
 */
package com.example.trip

import android.os.Looper
import com.example.AppTestSupport
import com.example.data.MyanmarCities
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.CalculationConsumptionResult
import com.example.model.CalculatorBagWeightOption
import com.example.model.CalculatorPricingMode
import com.example.model.CalculatorTruckType
import com.example.model.DistanceState
import com.example.model.Horsepower
import com.example.model.TruckBrand
import com.example.viewmodel.TripCalculatorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** calculateTrip through the view model: revenue per pricing mode, the form's messages, the trial gate. */
@RunWith(RobolectricTestRunner::class)
class TripCalculatorViewModelTest {
    private lateinit var vm: TripCalculatorViewModel

    @Before
    fun setUp() {
        // This is read only for its side effect, before the view model is constructed.
        AppTestSupport.services
        vm = TripCalculatorViewModel()
        vm.selectBrand(TruckBrand.ALL_BRANDS.first())
        vm.selectHorsepower(Horsepower(420))
        vm.selectTruckType(CalculatorTruckType.TWENTY_TWO_WHEEL)
        vm.updateEmptyVehicleWeightKg("16400") // 51,400 − 16,400 = 35,000 kg payload
        vm.updateFuelPrice("3000")
        vm.updateTripDuration("2")
    }

    private fun route() {
        vm.selectOrigin(MyanmarCities.getCityById("yangon")!!)
        vm.selectDestination(MyanmarCities.getCityById("mandalay")!!)
        // Pumps the main looper up to 200 times with 25 ms pauses, about five seconds in all. On
        // timeout it returns quietly; only the bag test asserts Success afterwards.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (vm.formState.value.distanceState !is DistanceState.Loading) return
            Thread.sleep(25)
        }
    }

    @Test
    fun perBagRevenueIsBagsTimesRate() {
        route()
        assertTrue(vm.formState.value.distanceState is DistanceState.Success)
        vm.selectPricingMode(CalculatorPricingMode.BAG)
        vm.selectBagWeightOption(CalculatorBagWeightOption.KG_50) // 35,000 / 50 = 700 bags
        // 700 − 10 leaves 690 bags transported.
        vm.updateBagsToReduce("10")
        vm.updateFreightRatePerBag("1800")
        assertTrue(vm.calculateTrip())
        val calc = vm.formState.value.calculation!!
        assertEquals(690L, calc.transportedBagsWhole)
        assertEquals(1_242_000L, calc.freightRevenueMmk) // 690 × 1,800
        // 1,242,000 × 8 % = 99,360, and the driver's 5/8 of that is 62,100.
        assertEquals(99_360L, calc.expenses.totalCommissionsMmk) // 8 %
        assertEquals(62_100L, calc.expenses.driverCommissionMmk)
    }

    @Test
    fun perVissRevenueIsVissTimesRate() {
        route()
        vm.selectPricingMode(CalculatorPricingMode.VISS) // direct viss: 35 t × 612.4 = 21,434 viss
        // 21,434 − 434 leaves 21,000 viss, and × 100 that is 2,100,000.
        vm.updateVissDirectReduction("434")
        vm.updateFreightRatePerViss("100")
        assertTrue(vm.calculateTrip())
        assertEquals(2_100_000L, vm.formState.value.calculation!!.freightRevenueMmk)
    }

    @Test
    fun missingDestinationGivesTheFormMessage() {
        vm.selectOrigin(MyanmarCities.getCityById("yangon")!!)
        // A rate is given so that the destination is the only missing input.
        vm.updateFreightRatePerTon("50000")
        // false means nothing was calculated and the message was written to the form state.
        assertEquals(false, vm.calculateTrip())
        assertEquals(Strings.requiredFieldsError(AppLanguage.ENGLISH), vm.formState.value.errorMessage)
        assertNull(vm.formState.value.calculation)
    }

    @Test
    fun resultAppearsOnlyWhenTheCalculationWasCounted() = runBlocking {
        route()
        vm.updateFreightRatePerTon("50000")
        // The lambda supplies the consumption outcome, and calculateTripCounted returns it
        // unchanged. TrialExhausted leaves the calculation null.
        val exhausted = vm.calculateTripCounted { CalculationConsumptionResult.TrialExhausted }
        assertEquals(CalculationConsumptionResult.TrialExhausted, exhausted)
        assertNull(vm.formState.value.calculation)
        // An Error outcome also withholds the result, but it sets the not-counted message.
        vm.calculateTripCounted { CalculationConsumptionResult.Error("offline") }
        assertNull(vm.formState.value.calculation)
        assertEquals(Strings.calculationNotCountedError(AppLanguage.ENGLISH), vm.formState.value.errorMessage)
        // Only a Success outcome lets the calculation appear.
        assertEquals(CalculationConsumptionResult.Success, vm.calculateTripCounted { CalculationConsumptionResult.Success })
        assertEquals(1_750_000L, vm.formState.value.calculation!!.freightRevenueMmk) // 35 t × 50,000
    }
}
