package de.valvitor.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.valvitor.data.SpielDto
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.text.substringAfter

private data class QuickAction(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
)

/**
 * EEEE and MMMM give the full German weekday and month names.
 */
private val GermanDate: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, d. MMMM yyyy", Locale.GERMAN)

/**
 * Only the text before the first space is parsed, as an ISO date (yyyy-MM-dd). If parsing fails,
 * the whole input is returned unchanged rather than throwing, so the card never breaks on odd
 * input.
 */
private fun formatMatchDate(value: String): String {
    val iso = value.substringBefore(' ')
    return runCatching { LocalDate.parse(iso).format(GermanDate) }.getOrDefault(value)
}

@Composable
private fun MatchCard(spiel: SpielDto) {
    Surface {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = formatMatchDate(spiel.termin),
                    color = accent900,
                    fontWeight = FontWeight.SemiBold,
                )
                // Time part of the appointment, "-" when there is none
                Text(
                    text = spiel.termin.substringAfter(' ', "-"),
                    color = accent500,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both team columns take weight 1f, so they split the row evenly around the fixed
                // badge.
                TeamLabel("Heim", spiel.heimMannschaft, Modifier.weight(1f))
                // A 20dp radius is more than half the 34dp side, so the badge draws as a circle.
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .background(primary100, RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "vs",
                        color = primary600,
                        fontWeight = FontWeight.Bold,
                    )
                }
                TeamLabel("Gast", spiel.gastMannschaft, Modifier.weight(1f), isAway = true)
            }
            // A null or blank round shows no line at all, so no empty gap is left.
            spiel.runde?.takeIf { it.isNotBlank() }?.let { runde ->
                Text(
                    text = runde,
                    color = accent500,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
private fun TeamLabel(label: String, teamName: String, modifier: Modifier, isAway: Boolean = false) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = if (isAway) Alignment.End else Alignment.Start,
    ) {
        Text(
            text = label,
            color = accent500,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = teamName,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
        )
    }
}
