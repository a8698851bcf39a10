package com.example.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.model.WalletChannel
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSlateText

@Composable
private fun WalletChannelRow(channel: WalletChannel) {
    Row(
        modifier = Modifier.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Image(
            painter = painterResource(id = walletLogoRes(channel.id)),
            contentDescription = channel.name,
            modifier = Modifier.size(28.dp).clip(RoundedCornerShape(6.dp))
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = channel.name, color = marketplaceNavyText, fontWeight = FontWeight.Bold)
            Text(text = "${channel.recipientName} • ${channel.recipientPhone}", style = MaterialTheme.typography.bodySmall, color = marketplaceSlateText)
        }
    }
}

private fun launchReceiptPicker(
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) {
    // ImageOnly limits the picker to images. The launcher's result is a nullable Uri because it
    // delivers null when the user closes the picker without choosing.
    launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}

@Composable
private fun AttachReceiptLabel(language: AppLanguage, state: MutableState<String?>) {
    // A non-null transactionRef result replaces the prompt. Otherwise the prompt depends on
    // language, and every language other than BURMESE gets English.
    val displayText = transactionRef(state) ?: if (language == AppLanguage.BURMESE) {
        "ငွေလွှဲပြေစာ ဓာတ်ပုံရွေးချယ်ရန် *"
    } else {
        "Attach Receipt Screenshot *"
    }
    
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(marketplacePastelAquaDiagonalBrush)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // The icon sits beside text that already says what the row does, so it has no description
        // of its own for accessibility.
        Icon(Icons.Default.UploadFile, contentDescription = null, modifier = Modifier.size(18.dp), tint = marketplacePrimaryBlue)
        Spacer(Modifier.width(6.dp))
        Text(
            text = displayText,
            color = marketplacePrimaryBlue,
            fontWeight = FontWeight.Bold
        )
    }
}

// Keeps only the digits of the input, at most four of them.
private fun onTransactionDigitsChanged(state: MutableState<String>, value: String) {
    // Filtering runs before take(4), so non-digits never use up the four places: "12a3-456" gives
    // "1234", and input with no digits gives "". isDigit also accepts non-ASCII decimal digits
    // such as Myanmar numerals.
    setTransactionRef(state, buildString { value.forEach { if (it.isDigit()) append(it) } }.take(4))
}

@Composable
private fun TransactionLastFourLabel(language: AppLanguage) {
    // Every language other than BURMESE falls back to the English label.
    if (language == AppLanguage.BURMESE) {
        Text("ငွေလွှဲနံပါတ် ၄ လုံး")
    } else {
        Text("Transaction Last 4 Digits")
    }
}
