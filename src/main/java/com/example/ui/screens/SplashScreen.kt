/*
 * Shows a full-screen splash that fades and slides its branding in, waits a fixed time, then hands
 * control back through a callback. One LaunchedEffect starts two 650 ms animations as child
 * coroutines and, without waiting for them, suspends for 2000 ms before calling onSplashFinished.
 * The two Animatable values are read inside a graphicsLayer block, so each animation frame changes
 * the content column's opacity and vertical offset. Layers stack in Box order: background color,
 * optional cropped image, a vertical gradient scrim, then the branding and spinner column.
 */
package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.localization.AppLanguage
import com.example.ui.theme.harmonizedSapphireActionBlue
import com.example.ui.theme.harmonizedSapphireBackground
import com.example.ui.theme.harmonizedSapphireCyan
import com.example.ui.theme.harmonizedSapphireHeader
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(
    language: AppLanguage,
    onSplashFinished: () -> Unit
) {
    // Remembered so the animation state survives recomposition; it starts fully transparent and
    // ends at 1.
    val alphaAnim = remember { Animatable(0f) }
    // Start offset of 30 pixels below the resting position, because graphicsLayer translationY is
    // in pixels; it animates to 0 so the content slides up.
    val slideAnim = remember { Animatable(30f) }

    // Keyed on Unit, so it runs once when the screen enters composition. It is cancelled, together
    // with its child launches, if the screen leaves first.
    LaunchedEffect(Unit) {
        // Fade in and slide up in parallel, then finish after a fixed delay
        launch {
            alphaAnim.animateTo(1f, tween(durationMillis = 650))
        }
        // A separate launch lets the slide run at the same time as the fade instead of after it.
        launch {
            slideAnim.animateTo(0f, tween(durationMillis = 650, easing = FastOutSlowInEasing))
        }
        // The delay counts from the start of the effect, not from the end of the animations, so
        // the content stays fully shown for about 1350 ms (2000 − 650) before the callback.
        delay(2000L)
        // If the screen leaves composition during the delay, cancellation stops the callback from
        // ever being called.
        onSplashFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(harmonizedSapphireBackground)
            .testTag("app_splash_screen")
    ) {
        // Full-screen Scenic Image
        val splashResId = try {
            R.drawable.img_splash_truck
        } catch (e: Exception) {
            0
        }
        // When the id is 0 no image is drawn, and only the background color shows beneath the
        // gradient.
        if (splashResId != 0) {
            Image(
                painter = painterResource(id = splashResId),
                contentDescription = "Summit Freight Truck on Mountain Pass",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // Gradient overlay over the image
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            harmonizedSapphireHeader.copy(alpha = 0.55f),
                            harmonizedSapphireHeader.copy(alpha = 0.12f),
                            harmonizedSapphireHeader.copy(alpha = 0.20f),
                            harmonizedSapphireHeader.copy(alpha = 0.65f)
                        )
                    )
                )
        )

        // Content overlay
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 40.dp)
                .graphicsLayer {
                    // Reading the values inside the graphicsLayer lambda moves the work to the
                    // draw phase, so animation frames update the column without recomposing its
                    // children.
                    alpha = alphaAnim.value
                    translationY = slideAnim.value
                },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Branding
            Column(
                modifier = Modifier.padding(top = 36.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Logo icon
                Surface(
                    modifier = Modifier.size(54.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = harmonizedSapphireActionBlue
                ) {
                }

                Spacer(modifier = Modifier.height(14.dp))

                // The embedded newline splits the title into two centered lines, and lineHeight 26
                // sp sets the spacing between them.
                Text(
                    text = "SUMMIT\nTRIP CALCULATOR",
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontSize = 22.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.sp,
                        lineHeight = 26.sp
                    ),
                    color = Color.White,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(6.dp))

                Text(
                    text = "Trip Calculator for\n22-Wheel Tractor-Trailer",
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    ),
                    color = Color.White.copy(alpha = 0.85f),
                    textAlign = TextAlign.Center
                )
            }

            // Footers & loading spinner
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // No progress value is passed, so the indicator spins indefinitely and is not tied
                // to the 2000 ms delay.
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = harmonizedSapphireCyan,
                    strokeWidth = 2.5.dp
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Arrangement.SpaceBetween in the parent column pushes this footer group to the
                // bottom edge and the branding group to the top.
                Text(
                    text = "Summit Haulage Co.,Ltd",
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.65f)
                )
            }
        }
    }
}
