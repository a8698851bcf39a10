package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.FreightCardSurfaceBrush
import com.example.ui.theme.MarketplaceBorderStrong
import com.example.ui.theme.MarketplaceDestructiveButtonDiagonalBrush
import com.example.ui.theme.MarketplaceLayeredCardSurface
import com.example.ui.theme.MarketplaceNavyText
import com.example.ui.theme.MarketplacePrimaryBlue
import com.example.ui.theme.MarketplaceSlateText
import com.example.viewmodel.VehicleMoreSubScreen

// Opens the policies and terms sub-screen from the vehicle "more" menu.
fun vehicleMoreMenuScreenPoliciesTerms(function: (VehicleMoreSubScreen) -> Unit): Unit {
    // Always passes POLICIES_TERMS, whatever the caller's menu state.
    function(VehicleMoreSubScreen.POLICIES_TERMS)
    return Unit
}

@Composable
private fun MoreMenuRow(
	icon: ImageVector,
	label: String,
	badge: Int,
	onClick: () -> Unit,
	tag: String,
) {
	// The whole card is the click target, at least 58dp tall.
	Surface(
		modifier = Modifier
			.fillMaxWidth()
			.heightIn(min = 58.dp)
			.testTag(tag),
		shape = RoundedCornerShape(14.dp),
		color = MarketplaceLayeredCardSurface,
		border = BorderStroke(1.1.dp, MarketplaceBorderStrong.copy(alpha = 0.85f)),
		shadowElevation = 2.dp,
		onClick = onClick,
	) {
		// The brush background is painted inside the card's rounded clip, over the Surface's flat
		// color.
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.background(FreightCardSurfaceBrush)
				.padding(horizontal = 14.dp, vertical = 12.dp),
			horizontalArrangement = Arrangement.spacedBy(12.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The icon is decorative; the label text carries the row's meaning.
			Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = MarketplacePrimaryBlue)
			// Weight 1f lets the label take all leftover width, pushing the badge and arrow to the
			// trailing edge.
			Text(
				text = label,
				modifier = Modifier.weight(1f),
				style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
				color = MarketplaceNavyText,
			)
			// The badge is drawn only for a positive count, so zero or negative hides it and the
			// "${tag}_badge" test tag exists only while it is shown.
			if (badge > 0) {
				// The transparent circular Surface clips the gradient Box to the circle shape so
				// the brush shows as a pill behind the number.
				Surface(
					shape = CircleShape,
					color = Color.Transparent,
					modifier = Modifier.testTag("${tag}_badge"),
				) {
					Box(
						modifier = Modifier
							.background(MarketplaceDestructiveButtonDiagonalBrush)
							.padding(horizontal = 8.dp, vertical = 3.dp),
						contentAlignment = Alignment.Center,
					) {
						Text(
							text = badge.toString(),
							color = Color.White,
							style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
						)
					}
				}
			}
			// The auto-mirrored arrow flips in right-to-left layouts.
			Icon(
				Icons.AutoMirrored.Filled.KeyboardArrowRight,
				contentDescription = null,
				tint = MarketplaceSlateText,
			)
		}
	}
}
