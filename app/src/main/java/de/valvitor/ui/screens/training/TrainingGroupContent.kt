/*
 * Renders each training time of a group as a bold primary-colored line of day and time range, with
 * its info text underneath when present.
 */
package de.valvitor.ui.screens.training

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import de.valvitor.data.TrainingTimeDto
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.primary600

// Group content for regular training times
@Composable
fun TrainingGroupContent(group: Map.Entry<String, List<TrainingTimeDto>>) {
    group.value.forEach { training ->
        Text("${training.tag}: ${training.von} - ${training.bis} Uhr", color = primary600, fontWeight = FontWeight.SemiBold)
        // Null info and blank info both end as null, so no empty second line appears.
        training.info?.ifBlank { null }?.let { info ->
            Text(info, color = accent500)
        }
    }
}
