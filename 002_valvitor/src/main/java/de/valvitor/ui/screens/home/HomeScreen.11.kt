package de.valvitor.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900

/**
 * With alignEnd, the whole column hugs the end edge.
 */
@Composable
private fun TeamLabel(
    label: String,
    name: String,
    modifier: Modifier,
    alignEnd: Boolean = false
) {
    Column(
        modifier = modifier.padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = accent500
        )
        // The name also gets End text alignment because a wrapped name would otherwise align its
        // lines to the start.
        Text(
            text = name,
            fontWeight = FontWeight.SemiBold,
            color = accent900,
            textAlign = if (alignEnd) TextAlign.End else TextAlign.Start
        )
    }
}

@Composable
private fun ActionCard(
    title: String,
    subtitle: String,
    description: String,
    onClick: () -> Unit
) {
    // Padding sits before clickable, so the bottom 15dp is a gap outside the card and does not
    // respond to taps.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        shadowElevation = 3.dp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 15.dp)
            .clickable(onClick = onClick)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The subtitle is shown first and the title last in small body style, so the bold
            // description reads as the heading.
            Text(
                text = subtitle,
                style = MaterialTheme.typography.labelSmall,
                color = accent500
            )
            Text(
                text = description,
                fontWeight = FontWeight.SemiBold,
                color = accent900
            )
            Text(
                text = title,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
