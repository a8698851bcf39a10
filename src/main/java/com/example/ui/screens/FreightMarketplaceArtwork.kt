/*
 * Draws the freight marketplace artwork as three composables: a rounded brand tile holding the
 * truck foreground drawable, a canvas header backdrop, and a footer gradient strip. The backdrop
 * paints its layers in order, each on top of the last: a base gradient, a sun glow, two ridges, a
 * road, and finally a horizontal overlay. All of its shapes are placed relative to the canvas
 * width and height plus fixed dp offsets. Colors come from the theme's marketplace values, apart
 * from the brand tile's own three-stop gradient.
 */
package com.example.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.example.R

import com.example.ui.theme.marketplaceAquaAccent
import com.example.ui.theme.marketplaceAquaTint
import com.example.ui.theme.marketplaceBlueAccent
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceHeaderBottom
import com.example.ui.theme.marketplaceHeaderMid
import com.example.ui.theme.marketplaceHeaderTop
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSkyGradientMid

@Composable
fun OriginMyanmarBrandMark(modifier: Modifier = Modifier) {
    // The same shape is used for clipping and for the border, so the gradient and its outline
    // share the 9dp corners.
    val shape = RoundedCornerShape(9.dp)
    // The clip comes before the background, so the gradient is cut to the rounded corners. The
    // border is drawn last, over the gradient.
    Box(
        modifier = modifier
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF257AFD),
                        Color(0xFF1352B8),
                        Color(0xFF092E70),
                    ),
                ),
            )
            .border(1.dp, marketplaceCyanBorder.copy(alpha = 0.85f), shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // The image fills the tile, and Fit keeps the drawable's aspect ratio inside it. A null
        // content description marks it as decorative.
        Image(
            painter = painterResource(id = R.drawable.ic_launcher_truck_foreground),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}

@Composable
fun FreightHeaderLandscapeBackdrop(modifier: Modifier = Modifier) {
    // The canvas fills whatever bounds the caller gives it, so every coordinate below scales with
    // that size.
    Canvas(modifier = modifier.fillMaxSize()) {
        drawRect(
            brush = Brush.verticalGradient(
                listOf(marketplaceHeaderTop, marketplaceHeaderMid, marketplaceHeaderBottom),
            ),
        )

        // Several shapes reach past the canvas, such as the sun circle above the top and the road
        // ending at w + 8dp. Clipping to the draw size keeps that overshoot from painting outside
        // the header.
        clipRect {
            val w = size.width
            val h = size.height
            val mountain = 76.dp.toPx()
            // The horizon sits 22dp above the bottom; for example, with h = 120dp it lies at 98dp.
            // The ridge peaks are fractions of the 76dp mountain height, independent of h.
            val horizon = h - 22.dp.toPx()

            // Radial glow near the top-right corner
            val sunRadius = 110.dp.toPx()
            val sunCenter = Offset(w - 42.dp.toPx(), 24.dp.toPx())
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.65f),
                        marketplaceAquaTint.copy(alpha = 0.28f),
                        Color.Transparent,
                    ),
                    center = sunCenter,
                    radius = sunRadius,
                ),
                radius = sunRadius,
                center = sunCenter,
            )

            // The back ridge has its highest point at 0.74w, where it rises 0.72 × 76 ≈ 54.7dp
            // above the bottom. The path is closed along the bottom edge so it can be filled.
            val ridgeA = Path().apply {
                moveTo(w * 0.24f, h)
                lineTo(w * 0.42f, h - mountain * 0.56f)
                lineTo(w * 0.57f, h - mountain * 0.34f)
                lineTo(w * 0.74f, h - mountain * 0.72f)
                lineTo(w * 0.88f, h - mountain * 0.44f)
                lineTo(w, h - mountain * 0.64f)
                lineTo(w, h)
                close()
            }
            drawPath(ridgeA, color = marketplaceCyanBorder.copy(alpha = 0.26f))

            // The front ridge starts further right and is lower (its peak is 0.46 × 76 ≈ 35dp). It
            // is drawn after ridgeA, so it sits in front of it.
            val ridgeB = Path().apply {
                moveTo(w * 0.38f, h)
                lineTo(w * 0.56f, h - mountain * 0.38f)
                lineTo(w * 0.70f, h - mountain * 0.24f)
                lineTo(w * 0.86f, h - mountain * 0.46f)
                lineTo(w, h - mountain * 0.30f)
                lineTo(w, h)
                close()
            }
            drawPath(ridgeB, color = marketplaceBlueAccent.copy(alpha = 0.14f))

            // This closed shape runs from 190dp left of the right edge up to just above the
            // horizon and back down past the right edge, giving a road wedge in the lower-right
            // corner.
            val roadFill = Path().apply {
                moveTo(w - 190.dp.toPx(), h)
                quadraticBezierTo(
                    w - 86.dp.toPx(),
                    horizon + 2.dp.toPx(),
                    w + 8.dp.toPx(),
                    horizon - 12.dp.toPx(),
                )
                lineTo(w + 8.dp.toPx(), h)
                close()
            }
            drawPath(roadFill, color = marketplacePrimaryBlue.copy(alpha = 0.11f))

            // This path is open and only stroked, so it shows as a line, not a filled area.
            val roadEdge = Path().apply {
                moveTo(w - 132.dp.toPx(), h)
                quadraticBezierTo(
                    w - 64.dp.toPx(),
                    horizon + 4.dp.toPx(),
                    w - 4.dp.toPx(),
                    horizon - 6.dp.toPx(),
                )
            }
            drawPath(
                roadEdge,
                color = Color.White.copy(alpha = 0.7f),
                style = Stroke(width = 1.6.dp.toPx(), cap = StrokeCap.Round),
            )

            // Its curve nearly matches the road fill's upper boundary: it starts 4dp further
            // right, shares the same control point, and ends 4dp left and 1dp lower. The stripe
            // therefore traces just inside the wedge's edge.
            val laneStripe = Path().apply {
                moveTo(w - 186.dp.toPx(), h)
                quadraticBezierTo(
                    w - 86.dp.toPx(),
                    horizon + 2.dp.toPx(),
                    w + 4.dp.toPx(),
                    horizon - 11.dp.toPx(),
                )
            }
            drawPath(
                path = laneStripe,
                color = marketplaceAquaAccent.copy(alpha = 0.32f),
                style = Stroke(
                    width = 1.2f.dp.toPx(),
                    cap = StrokeCap.Round,
                ),
            )

            // Horizontal overlay fading out toward the right edge
            drawRect(
                brush = Brush.horizontalGradient(
                    colorStops = arrayOf(
                        0f to marketplaceHeaderMid.copy(alpha = 0.88f),
                        0.56f to marketplaceHeaderMid.copy(alpha = 0.62f),
                        1f to Color.Transparent,
                    ),
                ),
            )
        }
    }
}

/**
 * Having no content, the strip takes its size entirely from the caller's modifier and constraints.
 * It fades from transparent at the top to the tinted colors at the bottom.
 */
@Composable
fun FreightFooterLandscapeStrip(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.background(
            Brush.verticalGradient(
                listOf(
                    Color.Transparent,
                    marketplaceSkyGradientMid.copy(alpha = 0.72f),
                    marketplaceAquaTint.copy(alpha = 0.65f),
                ),
            ),
        ),
    )
}
