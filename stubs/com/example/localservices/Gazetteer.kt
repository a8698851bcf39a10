// Data of the LocalServices stand-in (not part of the app): a small Myanmar gazetteer that its
// Nominatim and Photon endpoints answer from. Kept as Kotlin text so both builds compile it in
// without a resource folder. Columns (tab-separated): English name, Myanmar name, latitude,
// longitude, place type, English state/region, Myanmar state/region. The first rows are towns of
// the app's catalogue (MyanmarCities); the rows after "# not in the catalogue" are not in it.
package com.example.localservices

internal const val GAZETTEER_TSV = """
Yangon	ရန်ကုန်	16.8661	96.1951	city	Yangon Region	ရန်ကုန်တိုင်းဒေသကြီး
Mandalay	မန္တလေး	21.9588	96.0891	city	Mandalay Region	မန္တလေးတိုင်းဒေသကြီး
Naypyidaw	နေပြည်တော်	19.7633	96.0785	city	Naypyidaw Union Territory	ပြည်ထောင်စုနယ်မြေ
Bago	ပဲခူး	17.3221	96.4785	city	Bago Region	ပဲခူးတိုင်းဒေသကြီး
Taunggyi	တောင်ကြီး	20.7831	97.0378	city	Shan State	ရှမ်းပြည်နယ်
Kalaw	ကလော	20.6289	96.5644	town	Shan State	ရှမ်းပြည်နယ်
Pyin Oo Lwin	ပြင်ဦးလွင်	22.0350	96.4678	town	Mandalay Region	မန္တလေးတိုင်းဒေသကြီး
Lashio	လားရှိုး	22.9358	97.7497	town	Shan State	ရှမ်းပြည်နယ်
Muse	မူဆယ်	23.9942	97.9044	town	Shan State	ရှမ်းပြည်နယ်
Myitkyina	မြစ်ကြီးနား	25.3833	97.4000	city	Kachin State	ကချင်ပြည်နယ်
Monywa	မုံရွာ	22.1086	95.1350	city	Sagaing Region	စစ်ကိုင်းတိုင်းဒေသကြီး
Meiktila	မိတ္ထီလာ	20.8783	95.8611	town	Mandalay Region	မန္တလေးတိုင်းဒေသကြီး
Magway	မကွေး	20.1494	94.9453	city	Magway Region	မကွေးတိုင်းဒေသကြီး
Pyay	ပြည်	18.8242	95.2144	town	Bago Region	ပဲခူးတိုင်းဒေသကြီး
Pathein	ပုသိမ်	16.7794	94.7325	city	Ayeyarwady Region	ဧရာဝတီတိုင်းဒေသကြီး
Mawlamyine	မော်လမြိုင်	16.4905	97.6283	city	Mon State	မွန်ပြည်နယ်
Hpa-An	ဘားအံ	16.8906	97.6339	town	Kayin State	ကရင်ပြည်နယ်
Myawaddy	မြဝတီ	16.6881	98.5097	town	Kayin State	ကရင်ပြည်နယ်
Dawei	ထားဝယ်	14.0828	98.1947	town	Tanintharyi Region	တနင်္သာရီတိုင်းဒေသကြီး
Sittwe	စစ်တွေ	20.1462	92.8983	city	Rakhine State	ရခိုင်ပြည်နယ်
Tachileik	တာချီလိတ်	20.4489	99.8819	town	Shan State	ရှမ်းပြည်နယ်
Taungoo	တောင်ငူ	18.9333	96.4333	town	Bago Region	ပဲခူးတိုင်းဒေသကြီး
Thaton	သထုံ	16.9206	97.3714	town	Mon State	မွန်ပြည်နယ်
Loikaw	လွိုင်ကော်	19.6742	97.2094	town	Kayah State	ကယားပြည်နယ်
Hakha	ဟားခါး	22.6433	93.6061	town	Chin State	ချင်းပြည်နယ်
Maubin	မအူပင်	16.7333	95.6500	town	Ayeyarwady Region	ဧရာဝတီတိုင်းဒေသကြီး
# not in the catalogue
Mudon	မုဒုံ	16.2578	97.7253	town	Mon State	မွန်ပြည်နယ်
Thanbyuzayat	သံဖြူဇရပ်	15.9617	97.7258	town	Mon State	မွန်ပြည်နယ်
Pyinmana	ပျဉ်းမနား	19.7381	96.2072	town	Naypyidaw Union Territory	ပြည်ထောင်စုနယ်မြေ
Yamethin	ရမည်းသင်း	20.4317	96.1383	town	Mandalay Region	မန္တလေးတိုင်းဒေသကြီး
Thazi	သာစည်	20.8500	96.0667	town	Mandalay Region	မန္တလေးတိုင်းဒေသကြီး
Wundwin	ဝမ်းတွင်း	21.0833	96.0333	town	Mandalay Region	မန္တလေးတိုင်းဒေသကြီး
Myingyan	မြင်းခြံ	21.4618	95.3914	town	Mandalay Region	မန္တလေးတိုင်းဒေသကြီး
Letpadan	လက်ပံတန်း	17.7833	95.7500	town	Bago Region	ပဲခူးတိုင်းဒေသကြီး
Paungde	ပေါင်းတည်	18.4917	95.5056	town	Bago Region	ပဲခူးတိုင်းဒေသကြီး
Twante	တွံတေး	16.7100	95.9300	town	Yangon Region	ရန်ကုန်တိုင်းဒေသကြီး
Bhamo	ဗန်းမော်	24.2667	97.2333	town	Kachin State	ကချင်ပြည်နယ်
Katha	ကသာ	24.1833	96.3333	town	Sagaing Region	စစ်ကိုင်းတိုင်းဒေသကြီး
"""
