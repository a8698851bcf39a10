package com.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import com.example.data.AuthAndLicensingRepository
import com.example.data.RemoteConfigData
import com.example.data.RemoteConfigManager
import com.example.localization.AppLanguage
import com.example.localization.LanguageManager
import com.example.localservices.LocalServices
import com.google.firebase.auth.AuthStandIn
import com.google.firebase.firestore.FirestoreStandIn
import java.io.File
import kotlinx.coroutines.runBlocking

/** Shared by the UI tests: empty Firebase stand-ins, the local replacement servers, and a PNG of what the screen shows. */
object AppTestSupport {
    /** The replacement for the outside servers (stubs/), started once; the app's URL settings point at it. */
    val services: LocalServices by lazy { LocalServices().start().also { it.useForApp() } }

    fun resetBackends() {
        AuthStandIn.reset()
        FirestoreStandIn.reset()
        RemoteConfigManager.updateForTesting(RemoteConfigData())
        // The language store is a process-wide singleton: each test starts in English.
        LanguageManager.saveLanguage(ApplicationProvider.getApplicationContext(), AppLanguage.ENGLISH)
        services
    }

    /** A new trial account that has followed its verification link and is signed in, as after registering. */
    fun verifiedTrialUser(email: String = "driver@example.com", name: String = "Ko Aung"): AuthAndLicensingRepository {
        val repository = AuthAndLicensingRepository(ApplicationProvider.getApplicationContext())
        runBlocking {
            repository.registerWithEmail(email, "secret1", name).getOrThrow()
            AuthStandIn.clickVerificationLink(email)
            repository.reloadUser().getOrThrow()
        }
        return repository
    }

    /** Draws the activity's window into target/screenshots/NAME.png (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, name: String): Bitmap {
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/$name.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }
}
