/*
 * Renders the app's side navigation drawer as Compose UI: a branded header, a column of
 * destination items and a fixed footer. AppNavigationDrawer holds no state of its own. It marks an
 * item as selected by comparing the caller's currentDestination with each item's destination, and
 * it reports taps through onNavigate. The highlight only moves when the caller passes a new
 * currentDestination on the next recomposition. Every row is drawn by the private DrawerMenuItem,
 * so the colours, shape and label layout are the same for all items.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.UserAccount
import com.example.ui.theme.harmonizedSapphireBackground
import com.example.ui.theme.harmonizedSapphireCard
import com.example.ui.theme.harmonizedSapphireCyan
import com.example.ui.theme.harmonizedSapphireHeader
import com.example.ui.theme.harmonizedSapphireOrange

/**
 * Builds the drawer sheet from the current destination and language. Visible text comes either
 * from the Strings lookups or from inline literals, and every item tap is forwarded to onNavigate
 * unchanged.
 */
@Composable
fun AppNavigationDrawer(
    currentDestination: AppNavDestination,
    language: AppLanguage,
    account: UserAccount? = null,
    onNavigate: (AppNavDestination) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This flag is used only to pick the inline Home label. The other items take their text from
    // Strings, which receives the language directly.
    val isBurmese = language == AppLanguage.BURMESE

    // The sheet is fixed at 320dp wide and fills the height. The test tag gives UI tests a stable
    // handle on the drawer as a whole.
    ModalDrawerSheet(
        modifier = modifier
            .width(320.dp)
            .fillMaxHeight()
            .testTag("app_navigation_drawer"),
        drawerContainerColor = harmonizedSapphireBackground,
    ) {
        // This outer column must fill the height because the menu column below uses weight(1f),
        // which needs a bounded height to share out. That weight is what pushes the footer to the
        // bottom.
        Column(
            modifier = Modifier.fillMaxHeight(),
        ) {
            // High-end brand header
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(harmonizedSapphireHeader)
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The 6dp spacedBy gap is applied on both sides of each explicit 4dp Spacer below.
                // The visible gap between two texts is therefore 6 + 4 + 6 = 16dp, not 4dp.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The 38dp card frames the logo. The icon's 4dp padding leaves a 30dp area
                        // for the drawable itself.
                        Surface(
                            modifier = Modifier.size(38.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = harmonizedSapphireCard,
                        ) {
                            // Color.Unspecified disables tinting, so the logo keeps its own
                            // colours. A null contentDescription marks it as decorative for
                            // accessibility services.
                            Icon(
                                painter = painterResource(id = R.drawable.ic_app_logo),
                                contentDescription = null,
                                tint = Color.Unspecified,
                                modifier = Modifier.padding(4.dp)
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        // The app title is a hard-coded literal and does not follow the language
                        // parameter.
                        Text(
                            text = "Origin Trip Calculator",
                            color = Color.White,
                            fontWeight = FontWeight.ExtraBold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    // The tagline is drawn at 85% white opacity, so it reads as secondary to the
                    // title.
                    Text(
                        text = "Connecting Every Journey, One Platform, One Network.",
                        color = Color.White.copy(alpha = 0.85f),
                        lineHeight = 16.sp,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Spacer(Modifier.height(4.dp))
                    // The developer credit uses the theme's orange accent instead of white, to
                    // separate it from the tagline.
                    Text(
                        text = "Developer: Example Studio Co.,Ltd",
                        color = harmonizedSapphireOrange,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            // This gap sits between the header and the menu. The menu column after it takes
            // weight(1f) and stretches over all the height the header and footer leave free.
            Spacer(Modifier.height(8.dp))

            // Drawer menu items
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The Home label uses an inline literal when the language is Burmese and the
                // English word otherwise. Selection is a plain enum equality, so exactly one item
                // is highlighted whenever currentDestination matches one of the listed
                // destinations.
                DrawerMenuItem(
                    icon = Icons.Default.Home,
                    label = if (isBurmese) "ပင်မစာမျက်နှာ" else "Home",
                    selected = currentDestination == AppNavDestination.HOME_DASHBOARD,
                    onClick = { onNavigate(AppNavDestination.HOME_DASHBOARD) },
                    testTag = "drawer_item_home"
                )

                // Passing a null badge means DrawerMenuItem draws no pill, so this row looks the
                // same as the others.
                DrawerMenuItem(
                    icon = Icons.Default.AccountCircle,
                    label = Strings.menuMyAccount(language),
                    selected = currentDestination == AppNavDestination.ACCOUNT,
                    onClick = { onNavigate(AppNavDestination.ACCOUNT) },
                    testTag = "drawer_item_account",
                    badge = null,
                )

                // This divider splits the two main destinations from the informational pages
                // below. Its outline colour is drawn at half opacity so it stays subtle against
                // the dark background.
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                )

                // The informational items follow the same pattern: a label from Strings, a
                // selection test against one destination, and a click that forwards that
                // destination.
                DrawerMenuItem(
                    icon = Icons.Default.Info,
                    label = Strings.menuAboutApp(language),
                    selected = currentDestination == AppNavDestination.ABOUT_APP,
                    onClick = { onNavigate(AppNavDestination.ABOUT_APP) },
                    testTag = "drawer_item_about",
                )

                // The label comes from menuAppVersion, but the item selects and navigates to
                // VERSION_HISTORY.
                DrawerMenuItem(
                    icon = Icons.Default.History,
                    label = Strings.menuAppVersion(language),
                    selected = currentDestination == AppNavDestination.VERSION_HISTORY,
                    onClick = { onNavigate(AppNavDestination.VERSION_HISTORY) },
                    testTag = "drawer_item_version_history",
                )

                DrawerMenuItem(
                    icon = Icons.Default.Description,
                    label = Strings.menuDisclaimer(language),
                    selected = currentDestination == AppNavDestination.DISCLAIMER,
                    onClick = { onNavigate(AppNavDestination.DISCLAIMER) },
                    testTag = "drawer_item_disclaimer",
                )

                DrawerMenuItem(
                    icon = Icons.Default.SupportAgent,
                    label = Strings.menuContactUs(language),
                    selected = currentDestination == AppNavDestination.CONTACT_US,
                    onClick = { onNavigate(AppNavDestination.CONTACT_US) },
                    testTag = "drawer_item_contact_us",
                )
            }


            // This full-width divider has no padding, unlike the inner one. It marks where the
            // weighted menu area ends and the footer begins.
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant,
            )

            // Footer info
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The footer text is hard-coded and does not change with the language. The version
                // line must be edited by hand when the build changes.
                Column {
                    Text(
                        text = "Origin Trip Calculator",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The version line is drawn at 70% of onSurfaceVariant, so it sits visually
                    // under the bold name line above it.
                    Text(
                        text = "Version 1.4.1 (Build 6)",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * Draws one drawer row. The selected flag drives the label weight, the label and icon colour, and
 * the container fill. A non-null badge adds an orange pill at the trailing edge of the label row.
 */
@Composable
private fun DrawerMenuItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    testTag: String,
    badge: String? = null,
) {
    // NavigationDrawerItem draws the container. It uses the card colour when selected and is
    // transparent otherwise. The icon is cyan when selected and 78% white when not.
    NavigationDrawerItem(
        label = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f, fill = false) lets the label give up width to the badge without
                // stretching when it is short. softWrap false with maxLines 1 keeps long
                // translations on a single line, and the default overflow clips the text.
                Text(
                    text = label,
                    modifier = Modifier.weight(1f, fill = false),
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    color = if (selected) harmonizedSapphireCyan else Color.White,
                )
                // The pill only appears for a non-null badge. An empty string would still draw a
                // small empty pill because of its padding.
                if (badge != null) {
                    // The pill background is the orange accent at 20% alpha, with the badge text
                    // in full orange on top.
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = harmonizedSapphireOrange.copy(alpha = 0.2f)
                    ) {
                        Text(
                            text = badge,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            color = harmonizedSapphireOrange,
                        )
                    }
                }
            }
        },
        selected = selected,
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().testTag(testTag),
        icon = {
            Icon(
                imageVector = icon, 
                contentDescription = null,
                tint = if (selected) harmonizedSapphireCyan else Color.White.copy(alpha = 0.78f)
            )
        },

        shape = RoundedCornerShape(10.dp),
        colors = NavigationDrawerItemDefaults.colors(
            selectedContainerColor = harmonizedSapphireCard,
            unselectedContainerColor = Color.Transparent,
        )
    )
}
