/*
 * Holds a fixed, in-memory catalogue of Myanmar cities and towns as City values. Each entry
 * carries an id, English and Burmese names, coordinates, English and Burmese state labels, and an
 * altitude. Two hand-written lists are joined into one combined list in declaration order, and a
 * lookup function searches that combined list by id. Nothing here is loaded or changed at runtime,
 * so every caller sees the same entries in the same order. A caller that keeps a city as its id
 * string can turn it back into a City through the lookup, which yields null for a missing or
 * unknown id.
 */
package com.example.data

import com.example.model.City

/**
 * As a Kotlin object, its properties are built once, on first access to any of them, and shared by
 * all callers. They are initialized top to bottom, so the combined list must stay below both
 * source lists; moving it above either one would make it read a property that is not yet set.
 */
object MyanmarCities {

    /**
     * These 29 main entries come first in the combined list. Ids are lowercase, with underscores
     * in place of spaces or hyphens (pyin_oo_lwin, hpa_an). The lookup compares ids exactly, so
     * callers must use this form, not the display name. State labels are free text and are not
     * normalized: Pyay uses "Bago Region (West)" while Bago uses "Bago Region". Grouping by the
     * state string would therefore put these two apart.
     */
    val PREDEFINED_CITIES = listOf(
        City(
            id = "yangon",
            name = "Yangon",
            nameBurmese = "ရန်ကုန်",
            latitude = 16.8661,
            longitude = 96.1951,
            state = "Yangon Region",
            stateBurmese = "ရန်ကုန်တိုင်းဒေသကြီး",
            altitude = 15
        ),
        City(
            id = "mandalay",
            name = "Mandalay",
            nameBurmese = "မန္တလေး",
            latitude = 21.9588,
            longitude = 96.0891,
            state = "Mandalay Region",
            stateBurmese = "မန္တလေးတိုင်းဒေသကြီး",
            altitude = 76
        ),
        City(
            id = "naypyidaw",
            name = "Naypyidaw",
            nameBurmese = "နေပြည်တော်",
            latitude = 19.7633,
            longitude = 96.0785,
            state = "Union Territory",
            stateBurmese = "ပြည်ထောင်စုနယ်မြေ",
            altitude = 115
        ),
        City(
            id = "bago",
            name = "Bago",
            nameBurmese = "ပဲခူး",
            latitude = 17.3221,
            longitude = 96.4785,
            state = "Bago Region",
            stateBurmese = "ပဲခူးတိုင်းဒေသကြီး",
            altitude = 14
        ),
        City(
            id = "taunggyi",
            name = "Taunggyi",
            nameBurmese = "တောင်ကြီး",
            latitude = 20.7831,
            longitude = 97.0378,
            state = "Shan State (South)",
            stateBurmese = "ရှမ်းပြည်နယ် (တောင်ပိုင်း)",
            altitude = 1436
        ),
        City(
            id = "kalaw",
            name = "Kalaw",
            nameBurmese = "ကလော",
            latitude = 20.6289,
            longitude = 96.5644,
            state = "Shan State (South)",
            stateBurmese = "ရှမ်းပြည်နယ် (တောင်ပိုင်း)",
            altitude = 1320
        ),
        City(
            id = "aungban",
            name = "Aungban",
            nameBurmese = "အောင်ပန်း",
            latitude = 20.6558,
            longitude = 96.6342,
            state = "Shan State (South)",
            stateBurmese = "ရှမ်းပြည်နယ် (တောင်ပိုင်း)",
            altitude = 1290
        ),
        City(
            id = "pyin_oo_lwin",
            name = "Pyin Oo Lwin",
            nameBurmese = "ပြင်ဦးလွင်",
            latitude = 22.0350,
            longitude = 96.4678,
            state = "Mandalay Region",
            stateBurmese = "မန္တလေးတိုင်းဒေသကြီး",
            altitude = 1070
        ),
        City(
            id = "lashio",
            name = "Lashio",
            nameBurmese = "လားရှိုး",
            latitude = 22.9358,
            longitude = 97.7497,
            state = "Shan State (North)",
            stateBurmese = "ရှမ်းပြည်နယ် (မြောက်ပိုင်း)",
            altitude = 836
        ),
        City(
            id = "muse",
            name = "Muse",
            nameBurmese = "မူဆယ်",
            latitude = 23.9942,
            longitude = 97.9044,
            state = "Shan State (North)",
            stateBurmese = "ရှမ်းပြည်နယ် (မြောက်ပိုင်း)",
            altitude = 818
        ),
        City(
            id = "myitkyina",
            name = "Myitkyina",
            nameBurmese = "မြစ်ကြီးနား",
            latitude = 25.3833,
            longitude = 97.4000,
            state = "Kachin State",
            stateBurmese = "ကချင်ပြည်နယ်",
            altitude = 145
        ),
        City(
            id = "monywa",
            name = "Monywa",
            nameBurmese = "မုံရွာ",
            latitude = 22.1086,
            longitude = 95.1350,
            state = "Sagaing Region",
            stateBurmese = "စစ်ကိုင်းတိုင်းဒေသကြီး",
            altitude = 82
        ),
        City(
            id = "sagaing",
            name = "Sagaing",
            nameBurmese = "စစ်ကိုင်း",
            latitude = 21.8787,
            longitude = 95.9797,
            state = "Sagaing Region",
            stateBurmese = "စစ်ကိုင်းတိုင်းဒေသကြီး",
            altitude = 68
        ),
        City(
            id = "meiktila",
            name = "Meiktila",
            nameBurmese = "မိတ္ထီလာ",
            latitude = 20.8783,
            longitude = 95.8611,
            state = "Mandalay Region",
            stateBurmese = "မန္တလေးတိုင်းဒေသကြီး",
            altitude = 209
        ),
        City(
            id = "magway",
            name = "Magway",
            nameBurmese = "မကွေး",
            latitude = 20.1494,
            longitude = 94.9453,
            state = "Magway Region",
            stateBurmese = "မကွေးတိုင်းဒေသကြီး",
            altitude = 58
        ),
        City(
            id = "pakokku",
            name = "Pakokku",
            nameBurmese = "ပခုက္ကူ",
            latitude = 21.3325,
            longitude = 95.0783,
            state = "Magway Region",
            stateBurmese = "မကွေးတိုင်းဒေသကြီး",
            altitude = 63
        ),
        City(
            id = "pyay",
            name = "Pyay",
            nameBurmese = "ပြည်",
            latitude = 18.8242,
            longitude = 95.2144,
            state = "Bago Region (West)",
            stateBurmese = "ပဲခူးတိုင်းဒေသကြီး (အနောက်)",
            altitude = 45
        ),
        City(
            id = "pathein",
            name = "Pathein",
            nameBurmese = "ပုသိမ်",
            latitude = 16.7794,
            longitude = 94.7325,
            state = "Ayeyarwady Region",
            stateBurmese = "ဧရာဝတီတိုင်းဒေသကြီး",
            altitude = 10
        ),
        City(
            id = "hinthada",
            name = "Hinthada",
            nameBurmese = "ဟင်္သာတ",
            latitude = 17.6533,
            longitude = 95.4619,
            state = "Ayeyarwady Region",
            stateBurmese = "ဧရာဝတီတိုင်းဒေသကြီး",
            altitude = 15
        ),
        City(
            id = "mawlamyine",
            name = "Mawlamyine",
            nameBurmese = "မော်လမြိုင်",
            latitude = 16.4905,
            longitude = 97.6283,
            state = "Mon State",
            stateBurmese = "မွန်ပြည်နယ်",
            altitude = 15
        ),
        City(
            id = "hpa_an",
            name = "Hpa-An",
            nameBurmese = "ဘားအံ",
            latitude = 16.8906,
            longitude = 97.6339,
            state = "Kayin State",
            stateBurmese = "ကရင်ပြည်နယ်",
            altitude = 18
        ),
        City(
            id = "myawaddy",
            name = "Myawaddy",
            nameBurmese = "မြဝတီ",
            latitude = 16.6881,
            longitude = 98.5097,
            state = "Kayin State",
            stateBurmese = "ကရင်ပြည်နယ် (နယ်စပ်)",
            altitude = 195
        ),
        City(
            id = "dawei",
            name = "Dawei",
            nameBurmese = "ထားဝယ်",
            latitude = 14.0828,
            longitude = 98.1947,
            state = "Tanintharyi Region",
            stateBurmese = "တနင်္သာရီတိုင်းဒေသကြီး",
            altitude = 14
        ),
        City(
            id = "myeik",
            name = "Myeik",
            nameBurmese = "မြိတ်",
            latitude = 12.4394,
            longitude = 98.6003,
            state = "Tanintharyi Region",
            stateBurmese = "တနင်္သာရီတိုင်းဒေသကြီး",
            altitude = 15
        ),
        City(
            id = "sittwe",
            name = "Sittwe",
            nameBurmese = "စစ်တွေ",
            latitude = 20.1462,
            longitude = 92.8983,
            state = "Rakhine State",
            stateBurmese = "ရခိုင်ပြည်နယ်",
            altitude = 5
        ),
        City(
            id = "kyaukphyu",
            name = "Kyaukphyu",
            nameBurmese = "ကျောက်ဖြူ",
            latitude = 19.4278,
            longitude = 93.5556,
            state = "Rakhine State",
            stateBurmese = "ရခိုင်ပြည်နယ်",
            altitude = 8
        ),
        City(
            id = "kyaukse",
            name = "Kyaukse",
            nameBurmese = "ကျောက်ဆည်",
            latitude = 21.6033,
            longitude = 96.1344,
            state = "Mandalay Region",
            stateBurmese = "မန္တလေးတိုင်းဒေသကြီး",
            altitude = 82
        ),
        City(
            id = "shwebo",
            name = "Shwebo",
            nameBurmese = "ရွှေဘို",
            latitude = 22.5694,
            longitude = 95.6983,
            state = "Sagaing Region",
            stateBurmese = "စစ်ကိုင်းတိုင်းဒေသကြီး",
            altitude = 105
        ),
        City(
            id = "tachileik",
            name = "Tachileik",
            nameBurmese = "တာချီလိတ်",
            latitude = 20.4489,
            longitude = 99.8819,
            state = "Shan State (East)",
            stateBurmese = "ရှမ်းပြည်နယ် (အရှေ့ပိုင်း)",
            altitude = 390
        )
    )

    /**
     * These 26 further towns use positional arguments, which bind to City's constructor in
     * parameter order. Each row reads id, English name, Burmese name, latitude, longitude, state,
     * Burmese state and altitude, the same sequence the named arguments above use. Swapping two
     * values of the same type, such as latitude and longitude or the two name strings, would still
     * compile. Check any new row against that sequence. None of these ids repeats an id from the
     * main list.
     */
    val ADDITIONAL_TOWNS = listOf(
        City("taungoo", "Taungoo", "တောင်ငူ", 18.9333, 96.4333, "Bago Region", "ပဲခူးတိုင်းဒေသကြီး", 56),
        City("pyu", "Pyu", "ဖြူး", 18.4833, 96.4333, "Bago Region", "ပဲခူးတိုင်းဒေသကြီး", 45),
        City("bagan_nyaung_u", "Nyaung-U / Bagan", "ညောင်ဦး / ပုဂံ", 21.1969, 94.9083, "Mandalay Region", "မန္တလေးတိုင်းဒေသကြီး", 62),
        City("chauk", "Chauk", "ချောက်", 20.8967, 94.8211, "Magway Region", "မကွေးတိုင်းဒေသကြီး", 58),
        City("kyaukpadaung", "Kyaukpadaung", "ကျောက်ပန်းတောင်း", 20.8333, 95.1333, "Mandalay Region", "မန္တလေးတိုင်းဒေသကြီး", 280),
        City("minbu", "Minbu", "မင်းဘူး", 20.1833, 94.8833, "Magway Region", "မကွေးတိုင်းဒေသကြီး", 50),
        City("thayet", "Thayet", "သရက်", 19.3167, 95.1833, "Magway Region", "မကွေးတိုင်းဒေသကြီး", 45),
        City("thaton", "Thaton", "သထုံ", 16.9206, 97.3714, "Mon State", "မွန်ပြည်နယ်", 25),
        City("kyaikto", "Kyaikto", "ကျိုက်ထို", 17.3000, 97.0167, "Mon State", "မွန်ပြည်နယ်", 20),
        City("kawkareik", "Kawkareik", "ကော့ကရိတ်", 16.5500, 98.2333, "Kayin State", "ကရင်ပြည်နယ်", 40),
        City("loikaw", "Loikaw", "လွိုင်ကော်", 19.6742, 97.2094, "Kayah State", "ကယားပြည်နယ်", 884),
        City("hakha", "Hakha", "ဟားခါး", 22.6433, 93.6061, "Chin State", "ချင်းပြည်နယ်", 1867),
        City("kalemyo", "Kalemyo", "ကလေးမြို့", 23.2000, 94.0667, "Sagaing Region", "စစ်ကိုင်းတိုင်းဒေသကြီး", 137),
        City("falam", "Falam", "ဖလမ်း", 22.9133, 93.6842, "Chin State", "ချင်းပြည်နယ်", 1600),
        City("mogok", "Mogok", "မိုးကုတ်", 22.9167, 96.5000, "Mandalay Region", "မန္တလေးတိုင်းဒေသကြီး", 1170),
        City("kyaukme", "Kyaukme", "ကျောက်မဲ", 22.5333, 97.0500, "Shan State (North)", "ရှမ်းပြည်နယ် (မြောက်ပိုင်း)", 770),
        City("hsipaw", "Hsipaw", "သီပေါ", 22.6167, 97.3000, "Shan State (North)", "ရှမ်းပြည်နယ် (မြောက်ပိုင်း)", 450),
        City("kutkai", "Kutkai", "ကွတ်ခိုင်", 23.4500, 97.9333, "Shan State (North)", "ရှမ်းပြည်နယ် (မြောက်ပိုင်း)", 1400),
        City("namhkam", "Namhkam", "နမ့်ခမ်း", 23.8333, 97.6833, "Shan State (North)", "ရှမ်းပြည်နယ် (မြောက်ပိုင်း)", 750),
        City("kawthaung", "Kawthaung", "ကော့သောင်း", 9.9833, 98.5500, "Tanintharyi Region", "တနင်္သာရီတိုင်းဒေသကြီး", 10),
        City("thandwe", "Thandwe", "သံတွဲ", 18.4667, 94.3667, "Rakhine State", "ရခိုင်ပြည်နယ်", 12),
        City("toungup", "Toungup", "တောင်ကုတ်", 18.8500, 94.2333, "Rakhine State", "ရခိုင်ပြည်နယ်", 15),
        City("ye", "Ye", "ရေး", 15.2500, 97.8500, "Mon State", "မွန်ပြည်နယ်", 15),
        City("pyapon", "Pyapon", "ဖျာပုံ", 16.2833, 95.6833, "Ayeyarwady Region", "ဧရာဝတီတိုင်းဒေသကြီး", 5),
        City("bogale", "Bogale", "ဘိုကလေး", 16.3000, 95.4000, "Ayeyarwady Region", "ဧရာဝတီတိုင်းဒေသကြီး", 5),
        City("maubin", "Maubin", "မအူပင်", 16.7333, 95.6500, "Ayeyarwady Region", "ဧရာဝတီတိုင်းဒေသကြီး", 8)
    )

    /**
     * The + operator builds a new read-only list of all 55 entries, with the main list first and
     * these towns after it. Yangon is at index 0 and Taungoo at index 29. The lookup returns the
     * first match, so if the same id were added to both lists, it would resolve to the entry in
     * the main list.
     */
    val CITIES = PREDEFINED_CITIES + ADDITIONAL_TOWNS

    /**
     * Returns the City whose id equals the argument exactly, or null if there is none. Only the id
     * field is compared, and the comparison is case-sensitive. For example, "hpa_an" yields the
     * Hpa-An entry, while "Hpa-An" (the display name) and "HPA_AN" both yield null. The nullable
     * parameter lets callers pass a possibly absent id without checking it first.
     */
    fun getCityById(id: String?): City? {
        // A null id returns null at once, without scanning the list, so callers get the same null
        // result as for an unknown id.
        if (id == null) return null
        // find walks the combined list from the start and stops at the first match, so the cost
        // grows with the entry's position. "yangon" matches on the first check, while "maubin",
        // the last entry, needs all 55 checks. An id that is not in the list is also compared
        // against all 55 entries before null is returned.
        return CITIES.find { it.id == id }
    }
}
