package de.valvitor.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.valvitor.data.TerminDto
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600

@Composable
private fun HomeSection(
    title: String?,
    subtitle: String? = null,
    backgroundColor: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(horizontal = 18.dp, vertical = 38.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With a null title, the heading, underline bar, subtitle and the 26dp gap are all
        // skipped, so content starts right at the top padding.
        if (title != null) {
            Text(
                title,
                color = accent900,
                style = MaterialTheme.typography.displayLarge,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            Box(
                Modifier
                    .width(74.dp)
                    .height(4.dp)
                    .background(primary600),
            )
            // The subtitle is only reachable inside the title branch, so it is ignored when the
            // title is null.
            if (subtitle != null) {
                Spacer(Modifier.height(14.dp))
                Text(
                    subtitle,
                    color = accent500,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(26.dp))
        }
        content()
    }
}

@Composable
private fun AppointmentCard(dto: TerminDto) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        shape = RoundedCornerShape(9.dp),
        color = Color(0xFFF4F4F5),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Surface(modifier = Modifier.size(44.dp), shape = RoundedCornerShape(7.dp), color = primary600) {
                Box(contentAlignment = Alignment.Center) {
                    // A null icon falls back to the calendar emoji.
                    Text(dto.icon ?: "🗓️", style = MaterialTheme.typography.bodyMedium)
                }
            }
            // weight(1f) gives the text column only the width left after the fixed 44dp icon, so
            // long titles ellipsize instead of squeezing the icon.
            Column(modifier = Modifier.weight(1f)) {
                Text(dto.title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, color = accent900, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Blank fields are dropped, and a time of exactly "00:00" is treated as no time. A
                // date with time "00:00" and location "Halle" shows "date | Halle", with no empty
                // segments or doubled separators.
                val parts = listOfNotNull(
                    dto.formattedDate.takeIf { it.isNotBlank() },
                    dto.time.takeIf { it.isNotBlank() && it != "00:00" },
                    dto.location.takeIf { it.isNotBlank() },
                )
                Text(parts.joinToString(" | "), style = MaterialTheme.typography.bodySmall, color = accent500, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
