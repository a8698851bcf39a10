/*
 * Four information screens built on one private scaffold: a header row with back and share buttons
 * over a padded, scrolling column that holds each screen's content. Version history and Contact us
 * read RemoteConfigManager.configState through collectAsState, so they redraw when the remote
 * config changes. External actions go through openOutside, which drops any failure to start an
 * activity. Channel links open only after RemoteConfigManager.isTrustedUrl accepts them for their
 * service type.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.BuildConfig
import com.example.data.RemoteConfigManager
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.ui.theme.harmonizedSapphireBackground
import com.example.ui.theme.harmonizedSapphireCyan
import com.example.ui.theme.harmonizedSapphireHeader
import com.example.ui.theme.harmonizedSapphireTextPrimary
import com.example.ui.theme.harmonizedSapphireTextSecondary

// The app's own information screens: About, Version history, Disclaimer and Contact us.

@Composable
fun AboutAppScreen(language: AppLanguage, onBack: () -> Unit, onShareApp: () -> Unit) {
    InfoScreenScaffold(Strings.menuAboutApp(language), language, onBack, onShareApp) {
        InfoTitle(Strings.appTitle(language))
        // VERSION_NAME comes from the build itself, not from remote config.
        InfoText("${Strings.menuAppVersion(language)}: ${BuildConfig.VERSION_NAME}")
        InfoText(Strings.aboutAppDescription(language))
        InfoText(Strings.developerHeader(language))
    }
}

/** What the app holds about its versions: this build's version and the latest one published. */
@Composable
fun VersionHistoryScreen(language: AppLanguage, onBack: () -> Unit, onShareApp: () -> Unit) {
    val config by RemoteConfigManager.configState.collectAsState()
    InfoScreenScaffold(Strings.menuVersionHistory(language), language, onBack, onShareApp) {
        InfoTitle("v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
        InfoText(Strings.appSubtitle(language))
        // The update notice needs the remote code to be strictly higher: latest 42 against build
        // 41 shows it, while 41 against 41 does not.
        if (config.latestVersionCode > BuildConfig.VERSION_CODE) {
            InfoText(Strings.updateAvailableMessage(language, config.latestVersionName))
        }
    }
}

@Composable
fun DisclaimerScreen(language: AppLanguage, onBack: () -> Unit, onShareApp: () -> Unit) {
    InfoScreenScaffold(Strings.menuDisclaimer(language), language, onBack, onShareApp) {
        InfoText(Strings.disclaimerFullText(language))
    }
}

/** The contact email and the official channels that Remote Config gives; each link is checked before it opens. */
@Composable
fun ContactUsScreen(language: AppLanguage, onBack: () -> Unit, onShareApp: () -> Unit) {
    val context = LocalContext.current
    val config by RemoteConfigManager.configState.collectAsState()
    InfoScreenScaffold(Strings.menuContactUs(language), language, onBack, onShareApp) {
        InfoTitle(Strings.directContactSection(language))
        InfoText(config.contactEmail)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A mailto uri with ACTION_SENDTO targets email apps only. If none is installed,
            // openOutside swallows the failure and the tap does nothing.
            OutlinedButton(onClick = {
                openOutside(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${config.contactEmail}")))
            }) { Text(Strings.sendEmail(language)) }
            OutlinedButton(onClick = {
                copyToClipboard(context, config.contactEmail, Strings.emailCopied(language))
            }) { Text(Strings.copyEmail(language)) }
        }
        InfoTitle(Strings.officialChannelsSection(language))
        // The website row always shows, while every other channel is gated by its own enabled
        // flag. Both Viber rows, the chat and the channel, are checked against the VIBER type.
        ChannelRow(context, Strings.officialWebsiteLabel(language), Strings.openWebsiteAction(language), config.officialWebsiteUrl, RemoteConfigManager.ServiceType.WEBSITE)
        if (config.viberChatEnabled) {
            ChannelRow(context, "Viber", Strings.messengerSendAction(language), config.contactViberChatUrl, RemoteConfigManager.ServiceType.VIBER)
        }
        if (config.whatsappChatEnabled) {
            ChannelRow(context, "WhatsApp", Strings.messengerSendAction(language), config.contactWhatsappChatUrl, RemoteConfigManager.ServiceType.WHATSAPP)
        }
        if (config.telegramChannelEnabled) {
            ChannelRow(context, "Telegram", Strings.openLink(language), config.officialTelegramChannelUrl, RemoteConfigManager.ServiceType.TELEGRAM)
        }
        if (config.facebookPageEnabled) {
            ChannelRow(context, Strings.facebookPageSubtitle(language), Strings.facebookPageVisitAction(language), config.officialFacebookPageUrl, RemoteConfigManager.ServiceType.FACEBOOK)
        }
        if (config.viberChannelEnabled) {
            ChannelRow(context, Strings.viberSubtitle(language), Strings.viberJoinAction(language), config.officialViberChannelUrl, RemoteConfigManager.ServiceType.VIBER)
        }
        InfoText(Strings.officialChannelsNotice(language))
    }
}

@Composable
private fun ChannelRow(context: Context, label: String, action: String, url: String, service: RemoteConfigManager.ServiceType) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = harmonizedSapphireTextPrimary)
        // If isTrustedUrl rejects the URL, the tap does nothing and the user is told nothing.
        OutlinedButton(onClick = {
            if (RemoteConfigManager.isTrustedUrl(url, service)) openOutside(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }) { Text(action) }
    }
}

/** A link that no app on the device can open does nothing. */
private fun openOutside(context: Context, intent: Intent) {
    // Catches any exception from startActivity, such as ActivityNotFoundException, and gives no
    // feedback.
    try {
        context.startActivity(intent)
    } catch (_: Exception) {
    }
}

private fun copyToClipboard(context: Context, text: String, notice: String) {
    // The email is used as both the clip label and the clip text, and the toast confirms the copy
    // with the localized notice.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    Toast.makeText(context, notice, Toast.LENGTH_SHORT).show()
}

@Composable
private fun InfoScreenScaffold(
    title: String,
    language: AppLanguage,
    onBack: () -> Unit,
    onShareApp: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().background(harmonizedSapphireBackground)) {
        // Back and share sit in this header outside the scroll, so they stay visible while the
        // content scrolls.
        Row(
            modifier = Modifier.fillMaxWidth().background(harmonizedSapphireHeader).padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, Strings.backAction(language), tint = harmonizedSapphireTextPrimary)
            }
            Text(title, modifier = Modifier.weight(1f), color = harmonizedSapphireTextPrimary, fontWeight = FontWeight.Bold)
            IconButton(onClick = onShareApp) {
                Icon(Icons.Filled.Share, Strings.shareAppLabel(language), tint = harmonizedSapphireCyan)
            }
        }
        // verticalScroll comes before padding, so the 16dp inset scrolls with the content. The
        // ColumnScope receiver lets callers' items stack with 12dp gaps.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
}

@Composable
private fun InfoTitle(text: String) {
    // Section headings are cyan, while InfoText below uses the secondary colour for body copy.
    Text(text, color = harmonizedSapphireCyan, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

@Composable
private fun InfoText(text: String) {
    Text(text, color = harmonizedSapphireTextSecondary, style = MaterialTheme.typography.bodyMedium)
}
