/*
 * Launches MainActivity through the Compose rule with the backends reset before the test, so
 * nobody is signed in. It then steps the clock by hand to see the splash at 700 ms and the sign-in
 * form by 2700 ms, saving a screenshot of each.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: MainActivity shows the splash screen, then the sign-in screen when nobody is signed in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun clean() = AppTestSupport.resetBackends()

    @Test
    fun splashThenSignIn() {
        // With autoAdvance off, time moves only through advanceTimeBy, so the splash can be caught
        // before its timer runs out.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(700)
        compose.onNodeWithTag("app_splash_screen").assertExists()
        val splash = AppTestSupport.screenshot(compose.activity, "start-splash")
        // A positive width shows the window was laid out and drawn into the bitmap.
        assertTrue(splash.width > 0)
        compose.mainClock.advanceTimeBy(2000)
        compose.onNodeWithTag("auth_email_input").assertExists()
        compose.onNodeWithTag("app_splash_screen").assertDoesNotExist()
        AppTestSupport.screenshot(compose.activity, "start-sign-in")
    }
}
