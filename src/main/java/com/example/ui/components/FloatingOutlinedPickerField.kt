/*
 * Two composables draw read-only outlined fields that share the same label styling, TripTheme
 * colours and tripOutlinedTextFieldColors(). The picker variant takes a nullable value and an
 * onClick callback. It stacks a transparent click layer the size of the field over a disabled text
 * field, so a tap anywhere on the field runs onClick with a ripple. The display variant shows a
 * non-null value on up to two lines, with an optional icon and no click handling. Both can attach
 * a test tag to their outer container.
 */
package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.TripTheme
import com.example.ui.theme.tripOutlinedTextFieldColors

/**
 * [OutlinedTextField] in disabled + read-only state with a full-size click overlay,
 * so the whole field is tappable to open the picker.
 */
@Composable
fun FloatingOutlinedPickerField(
    label: String,
    value: String?,
    placeholder: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailingIcon: ImageVector = Icons.Default.KeyboardArrowDown,
    testTag: String? = null
) {
    // The Box sizes and tags the whole field; with a null testTag an empty Modifier is chained, so
    // no tag is added.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .then(if (testTag != null) Modifier.testTag(testTag) else Modifier)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(),
                onClick = onClick
            )
    ) {
        // enabled = false keeps the field from taking focus or raising the keyboard, so taps come
        // only through the layers around it, and the empty onValueChange never fires. A null value
        // becomes "" through orEmpty(), so the placeholder shows. Font weight is Normal for null
        // or blank values such as "  " and SemiBold otherwise.
        OutlinedTextField(
            value = value.orEmpty(),
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = false,
            readOnly = true,
            label = {
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    color = TripTheme.fieldLabel
                )
            },
            placeholder = {
                Text(
                    text = placeholder,
                    color = TripTheme.secondaryText.copy(alpha = 0.7f),
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            trailingIcon = {
                Icon(
                    imageVector = trailingIcon,
                    contentDescription = null,
                    tint = TripTheme.fieldLabel
                )
            },
            textStyle = TextStyle(
                color = TripTheme.inputValue,
                fontSize = 14.sp,
                fontWeight = if (value.isNullOrBlank()) FontWeight.Normal else FontWeight.SemiBold
            ),
            singleLine = true,
            shape = RoundedCornerShape(8.dp),
            colors = tripOutlinedTextFieldColors()
        )
        // Full-size transparent click layer to open the picker on the whole field
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(),
                    onClick = onClick
                )
        )
    }
}

/**
 * Read-only [OutlinedTextField] showing a labelled value.
 * Optional [trailingIcon] is shown at the end of the field.
 */
@Composable
fun FloatingOutlinedDisplayBox(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    trailingIcon: ImageVector? = null,
    testTag: String? = null
) {
    // This container has no clickable modifier, so the field only displays its value.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .then(if (testTag != null) Modifier.testTag(testTag) else Modifier)
    ) {
        // singleLine = false with maxLines = 2 lets long values wrap onto a second line. Later
        // lines are cut off. The 13.5sp text and 20sp line height keep two lines compact inside
        // the outline.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = false,
            readOnly = true,
            label = {
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    color = TripTheme.fieldLabel
                )
            },
            trailingIcon = trailingIcon?.let { icon ->
                {
                    // A null trailingIcon gives a null slot lambda, so no icon space is reserved.
                    // The null contentDescription leaves the icon out of accessibility
                    // announcements.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = TripTheme.fieldLabel
                    )
                }
            },
            textStyle = TextStyle(
                color = TripTheme.inputValue,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 20.sp
            ),
            singleLine = false,
            maxLines = 2,
            shape = RoundedCornerShape(8.dp),
            colors = tripOutlinedTextFieldColors()
        )
    }
}
