/*
 * Builds a white 24 by 24 dp crown icon as a Compose vector, drawn as a zig-zag crown outline
 * above a separate base bar.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

object FreightIcons {

    /**
     * Built once on first access through lazy, then reused by every caller.
     */
    val VipCrown: ImageVector by lazy {
        ImageVector.Builder(
            name = "FreightVipCrown",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            path(
                fill = SolidColor(Color.White),
                pathFillType = PathFillType.NonZero,
            ) {
                // Traces seven points into three peaks, the middle one highest at y 5, since
                // smaller y sits higher in the viewport.
                moveTo(3f, 16.5f)
                lineTo(2f, 7.5f)
                lineTo(7.5f, 12f)
                lineTo(12f, 5f)
                lineTo(16.5f, 12f)
                lineTo(22f, 7.5f)
                lineTo(21f, 16.5f)
                close()
            }
            path(
                fill = SolidColor(Color.White),
                pathFillType = PathFillType.NonZero,
            ) {
                // A separate rectangle from y 18.2 to 20.5 leaves a gap below the crown's bottom
                // edge at 16.5.
                moveTo(3.5f, 18.2f)
                lineTo(20.5f, 18.2f)
                lineTo(20.5f, 20.5f)
                lineTo(3.5f, 20.5f)
                close()
            }
        }.build()
    }
}
