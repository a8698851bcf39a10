/*
 * Draws the home screen as one scrolling column: a header row of icon buttons, a cropped hero
 * image with a tagline, a status card and five menu cards. Each button and card forwards its tap
 * to one callback. The status card's mode is worked out on each recomposition from the account and
 * the subscription flag, then passed down with the account. HomeStatusCard relies on that mode to
 * know the account is present. Beyond its scroll position, the screen holds no state of its own.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.LicenseExpiryFormatter
import com.example.model.UserAccount
import com.example.ui.theme.harmonizedSapphireBackground
import com.example.ui.theme.harmonizedSapphireCard
import com.example.ui.theme.harmonizedSapphireCyan
import com.example.ui.theme.harmonizedSapphireHeader
import com.example.ui.theme.harmonizedSapphireOrange
import com.example.ui.theme.harmonizedSapphireTextPrimary
import com.example.ui.theme.harmonizedSapphireTextSecondary

/**
 * The home dashboard: the account's status card and the ways into the app. The root passes the
 * callbacks by position, in this order.
 */
@Composable
fun HomeDashboardScreen(
    currentUser: UserAccount?,
    language: AppLanguage,
    isSubscriptionActive: Boolean,
    onOpenCalculator: () -> Unit,
    onShowPlans: () -> Unit,
    onOpenFreightMarketplace: () -> Unit,
    onOpenVehicleMarketplace: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenDrawer: () -> Unit,
    onShareApp: () -> Unit,
    onOpenLanguage: () -> Unit
) {
    // Order matters here: a null account wins over the subscription flag, so the other two modes
    // are chosen only with a non-null account. For example, currentUser null with
    // isSubscriptionActive true still gives ACCOUNT_LOADING.
    val mode = when {
        currentUser == null -> HomeStatusCardMode.ACCOUNT_LOADING
        isSubscriptionActive -> HomeStatusCardMode.ACTIVE_SUBSCRIPTION
        else -> HomeStatusCardMode.FREE_TRIAL
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(harmonizedSapphireBackground)
            .verticalScroll(rememberScrollState())
    ) {
        // The header holds the drawer button, the title and then the language, share and account
        // buttons.
        Row(
            modifier = Modifier.fillMaxWidth().background(harmonizedSapphireHeader).padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onOpenDrawer) { Icon(Icons.Filled.Menu, "Menu", tint = harmonizedSapphireTextPrimary) }
            // weight(1f) lets the title take all the width left over, pushing the three buttons to
            // the right edge.
            Text(
                Strings.appTitle(language),
                modifier = Modifier.weight(1f),
                color = harmonizedSapphireTextPrimary,
                fontWeight = FontWeight.Bold
            )
            IconButton(onClick = onOpenLanguage) {
                Icon(Icons.Filled.Language, Strings.menuLanguage(language), tint = harmonizedSapphireCyan)
            }
            IconButton(onClick = onShareApp) {
                Icon(Icons.Filled.Share, Strings.shareAppLabel(language), tint = harmonizedSapphireCyan)
            }
            IconButton(onClick = onOpenAccount) {
                Icon(Icons.Filled.AccountCircle, Strings.menuMyAccount(language), tint = harmonizedSapphireCyan)
            }
        }
        Box {
            // The photo is cropped to a 120dp strip and drawn at 40% opacity behind the centred
            // tagline. A null contentDescription marks it as decorative.
            Image(
                painter = painterResource(R.drawable.img_home_highway_truck),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(120.dp),
                contentScale = ContentScale.Crop,
                alpha = 0.4f
            )
            // The tagline is a fixed string constant and does not take the language parameter.
            Text(
                Strings.HOME_HERO_TAGLINE,
                modifier = Modifier.align(Alignment.Center).padding(16.dp),
                color = harmonizedSapphireTextPrimary,
                fontWeight = FontWeight.SemiBold
            )
        }
        // The status card comes first, then the menu cards. Each card's label comes from Strings
        // in the current language, and its tap goes straight to the matching callback.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            HomeStatusCard(mode, currentUser, language)
            HomeMenuCard(Icons.Filled.Calculate, Strings.homeMenuTripCalculation(language), onOpenCalculator)
            HomeMenuCard(Icons.Filled.Star, Strings.homeMenuSubscriptionPlans(language), onShowPlans)
            HomeMenuCard(Icons.Filled.Storefront, Strings.homeMenuVehicleMarketplace(language), onOpenVehicleMarketplace)
            HomeMenuCard(Icons.Filled.LocalShipping, Strings.homeMenuFreightMarketplace(language), onOpenFreightMarketplace)
            HomeMenuCard(Icons.Filled.Info, Strings.menuAboutApp(language), onOpenAbout)
        }
    }
}

/** Trial calculations left, or the subscription with its expiry, or a spinner while loading. */
@Composable
private fun HomeStatusCard(mode: HomeStatusCardMode, account: UserAccount?, language: AppLanguage) {
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = harmonizedSapphireCard)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            when (mode) {
                // While the account is null, only a spinner shows, and account is never touched.
                HomeStatusCardMode.ACCOUNT_LOADING -> CircularProgressIndicator(color = harmonizedSapphireCyan)
                HomeStatusCardMode.FREE_TRIAL -> {
                    // The !! holds because FREE_TRIAL is chosen only when currentUser is non-null;
                    // any other pairing of mode and account would throw here.
                    val remaining = account!!.trialCalculationsRemaining
                    Text(Strings.trialBadge(language, remaining), color = harmonizedSapphireOrange, fontWeight = FontWeight.Bold)
                    Text(Strings.remainingCalculationsCount(language, remaining), color = harmonizedSapphireTextPrimary)
                }
                HomeStatusCardMode.ACTIVE_SUBSCRIPTION -> {
                    Text(Strings.activeSubscriberBadge(language), color = harmonizedSapphireOrange, fontWeight = FontWeight.Bold)
                    // The same mode rule covers this !!, and after it account is smart-cast to
                    // non-null for the expiry lookup below.
                    Text(Strings.activeSubscriptionPlan(account!!.activePlanMonths, language), color = harmonizedSapphireTextPrimary)
                    // format returns a nullable value. When it is null, both expiry lines are
                    // skipped and the card shows only the badge and the plan. The remaining-time
                    // line turns orange when isExpiringSoon is true.
                    LicenseExpiryFormatter.format(account.subscriptionExpiresAtMillis, language)?.let { display ->
                        Text(
                            "${Strings.licenseExpiryLabel(language)}: ${display.formattedExpiryDate}",
                            color = harmonizedSapphireTextSecondary
                        )
                        Text(
                            "${Strings.licenseRemainingLabel(language)}: ${display.remainingText}",
                            color = if (display.isExpiringSoon) harmonizedSapphireOrange else harmonizedSapphireTextSecondary
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun HomeMenuCard(icon: ImageVector, label: String, onClick: () -> Unit) {
    // clickable on the whole card makes every part of it a tap target. The icon has no
    // description, so the label is the only text accessibility reads.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = harmonizedSapphireCard)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = harmonizedSapphireCyan, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(12.dp))
            Text(label, color = harmonizedSapphireTextPrimary, style = MaterialTheme.typography.titleMedium)
        }
    }
}
