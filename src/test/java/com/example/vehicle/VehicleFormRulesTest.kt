/*
 * Checks the two form-step validators in VehicleMarketplaceRules for a vehicle listing. Each test
 * copies one fully valid heavy-truck form and breaks only the fields under test. It then compares
 * the exact set of fields in fieldErrors, so an extra or a missing error fails the test.
 * validateVehicleInfoStep covers the vehicle details, and validatePaidEvidenceStep covers payment
 * proof, which a free plan does not need.
 */
package com.example.vehicle

import com.example.localization.AppLanguage
import com.example.model.MyanmarStateRegion
import com.example.model.VehicleCategory
import com.example.model.VehicleFormField
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePlanTier
import com.example.model.VehiclePostFormState
import com.example.model.TrailerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VehicleFormRulesTest {
    /**
     * This form passes the info step, and with its default plan it also passes the evidence step.
     */
    private val validTruck = VehiclePostFormState(
        category = VehicleCategory.HEAVY_TRUCK,
        title = "Hino 500",
        modelYearInput = "2018",
        priceLakhInput = "850",
        sellingRegion = MyanmarStateRegion.YANGON,
        engineModel = "J08E",
        horsepowerInput = "260",
        axleOrWheelConfig = "10W",
        contactPhoneInput = "09 450 112 233",
    )

    @Test
    fun completeTruckFormPasses() {
        assertTrue(VehicleMarketplaceRules.validateVehicleInfoStep(validTruck, AppLanguage.ENGLISH).isValid)
    }

    @Test
    fun emptyTitleAndBadPhoneAreReportedInFormOrder() {
        // Two faults are set at once to show that both are reported, not only the first.
        val result = VehicleMarketplaceRules.validateVehicleInfoStep(
            validTruck.copy(title = "", contactPhoneInput = "12345"),
            AppLanguage.ENGLISH,
        )
        assertFalse(result.isValid)
        assertEquals(setOf(VehicleFormField.TITLE, VehicleFormField.CONTACT_PHONE), result.fieldErrors.keys)
        // firstErrorField follows form order, with TITLE ahead of CONTACT_PHONE.
        assertEquals(VehicleFormField.TITLE, result.firstErrorField)
    }

    @Test
    fun yearOutsideRangeAndTrailerFieldsAreChecked() {
        // 1985 is rejected by the model-year check, and only that field is reported.
        val year = VehicleMarketplaceRules.validateVehicleInfoStep(validTruck.copy(modelYearInput = "1985"), AppLanguage.ENGLISH)
        assertEquals(setOf(VehicleFormField.MODEL_YEAR), year.fieldErrors.keys)

        // A trailer needs its type and axles instead of engine fields.
        val trailer = validTruck.copy(category = VehicleCategory.TRAILER, engineModel = "", horsepowerInput = "", axleOrWheelConfig = "")
        val trailerResult = VehicleMarketplaceRules.validateVehicleInfoStep(trailer, AppLanguage.ENGLISH)
        assertEquals(setOf(VehicleFormField.TRAILER_TYPE, VehicleFormField.TRAILER_AXLES), trailerResult.fieldErrors.keys)
        // Choosing a type clears that error, leaving only the missing axles.
        val typed = VehicleMarketplaceRules.validateVehicleInfoStep(trailer.copy(trailerType = TrailerType.entries.first()), AppLanguage.ENGLISH)
        assertEquals(setOf(VehicleFormField.TRAILER_AXLES), typed.fieldErrors.keys)
    }

    @Test
    fun paidPlanNeedsFourDigitsAndReceipt() {
        // The default plan needs no evidence.
        val free = VehicleMarketplaceRules.validatePaidEvidenceStep(validTruck, AppLanguage.ENGLISH)
        assertTrue(free.isValid)

        val paid = validTruck.copy(selectedPlan = VehiclePlanTier.FEATURED)
        assertEquals(
            setOf(VehicleFormField.TRANSACTION_LAST_4, VehicleFormField.RECEIPT_IMAGE),
            VehicleMarketplaceRules.validatePaidEvidenceStep(paid, AppLanguage.ENGLISH).fieldErrors.keys,
        )
        // Four digits alone are not enough; the receipt is still missing.
        val noReceipt = VehicleMarketplaceRules.validatePaidEvidenceStep(paid.copy(transactionLast4 = "1234"), AppLanguage.ENGLISH)
        assertEquals(setOf(VehicleFormField.RECEIPT_IMAGE), noReceipt.fieldErrors.keys)
        // A letter among the four characters fails the digits rule even with a receipt attached.
        val letters = paid.copy(transactionLast4 = "12a4", receiptPhotoUri = "content://receipt/1")
        assertEquals(
            setOf(VehicleFormField.TRANSACTION_LAST_4),
            VehicleMarketplaceRules.validatePaidEvidenceStep(letters, AppLanguage.ENGLISH).fieldErrors.keys,
        )
        assertTrue(
            VehicleMarketplaceRules.validatePaidEvidenceStep(paid.copy(transactionLast4 = "1234", receiptPhotoUri = "content://r"), AppLanguage.ENGLISH).isValid,
        )
    }
}
