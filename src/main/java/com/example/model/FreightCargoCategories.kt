/*
 * Holds the fixed catalogue of freight cargo categories, each pairing a stable string id with a
 * Burmese name, an English name and a group. ALL sets the order in which categories are listed. An
 * id index is built from ALL once, when the object is first accessed, and getById uses it to turn
 * a stored id back into its category.
 */
package com.example.model

object FreightCargoCategories {
    /**
     * Each group's entries sit together, in the order AGRI_PRODUCE, FOOD_CONSUMER,
     * CONSTRUCTION_INDUSTRIAL, ENERGY_OTHER, so walking the list also walks the groups in the
     * enum's declaration order; every id here is lowercase with underscores and appears once.
     */
    val ALL: List<FreightCargoCategory> = listOf(
        FreightCargoCategory("beans_pulses", "ပဲ", "Beans & Pulses", FreightCargoGroup.AGRI_PRODUCE),
        FreightCargoCategory("maize_corn", "ပြောင်း", "Maize / Corn", FreightCargoGroup.AGRI_PRODUCE),
        FreightCargoCategory("sesame", "နှမ်း", "Sesame", FreightCargoGroup.AGRI_PRODUCE),
        FreightCargoCategory("rice_paddy", "ဆန် / စပါး", "Rice / Paddy", FreightCargoGroup.AGRI_PRODUCE),
        FreightCargoCategory("chili", "ငရုတ်", "Chili", FreightCargoGroup.AGRI_PRODUCE),
        FreightCargoCategory("onion", "ကြက်သွန်", "Onion", FreightCargoGroup.AGRI_PRODUCE),
        FreightCargoCategory("fresh_produce", "ကုန်စိမ်း", "Fresh Produce", FreightCargoGroup.AGRI_PRODUCE),
        FreightCargoCategory("local_products", "ဒေသထွက်ကုန်", "Local Products", FreightCargoGroup.AGRI_PRODUCE),
        FreightCargoCategory("food_beverages", "စားသောက်ကုန်", "Food & Beverages", FreightCargoGroup.FOOD_CONSUMER),
        FreightCargoCategory("cooking_oil", "စားသုံးဆီ", "Cooking Oil", FreightCargoGroup.FOOD_CONSUMER),
        FreightCargoCategory("seafood_aquatic", "ရေထွက်ပစ္စည်း", "Aquatic / Seafood", FreightCargoGroup.FOOD_CONSUMER),
        FreightCargoCategory("consumer_goods", "လူသုံးကုန်", "Consumer Goods", FreightCargoGroup.FOOD_CONSUMER),
        FreightCargoCategory("imported_goods", "သွင်းကုန်", "Imported Goods", FreightCargoGroup.FOOD_CONSUMER),
        FreightCargoCategory("cement", "ဘိလပ်မြေ", "Cement", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("bricks", "အုတ်", "Bricks", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("sand_stone", "သဲ / ကျောက်", "Sand / Stone", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("timber_bamboo", "သစ် / ဝါး", "Timber / Bamboo", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("construction_materials", "အိမ်ဆောက်ပစ္စည်း", "Building Materials", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("steel_iron", "သံချောင်း / သံထည်", "Steel & Iron", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("molten_iron", "အရည်ကျိုသံ", "Scrap / Molten Iron", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("industrial_raw_materials", "စက်မှုကုန်ကြမ်း", "Raw Materials", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("scrap_plastic_resin", "အရည်ကျိုကော်", "Recycled Plastic", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("plastic_pellets_powder", "ကော်စေ့ / ကော်မှုန့်", "Plastic Pellets", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("machinery_vehicles", "စက်ယန္တရား", "Machinery", FreightCargoGroup.CONSTRUCTION_INDUSTRIAL),
        FreightCargoCategory("fuel_lubricants", "စက်ဆီ / လောင်စာဆီ", "Fuel & Lubricants", FreightCargoGroup.ENERGY_OTHER),
        FreightCargoCategory("fertilizer", "ဓာတ်မြေဩဇာ", "Fertilizer", FreightCargoGroup.ENERGY_OTHER),
        FreightCargoCategory("animal_feed", "တိရစ္ဆာန်အစာ", "Animal Feed", FreightCargoGroup.ENERGY_OTHER),
        FreightCargoCategory("agricultural_supplies", "စိုက်ပျိုးရေးပစ္စည်း", "Agro Supplies", FreightCargoGroup.ENERGY_OTHER),
        FreightCargoCategory("other_goods", "အခြားကုန်စည်", "Other Goods", FreightCargoGroup.ENERGY_OTHER),
    )

    /**
     * Must stay below ALL, because object properties initialise top to bottom and ALL would not
     * yet be set if this ran first. associateBy keeps the last entry for a repeated id, so a
     * duplicate id added to ALL would hide the earlier entry here.
     */
    private val byId: Map<String, FreightCargoCategory> = ALL.associateBy { it.id }

    /**
     * Lookup is exact and case-sensitive: getById("cement") gives the Cement entry in
     * CONSTRUCTION_INDUSTRIAL, while getById("Cement") or any unknown id gives null, which callers
     * must handle.
     */
    fun getById(id: String): FreightCargoCategory? = byId[id]
}
