/*
 * Renders each training time of one group as its own accent-colored line showing day, start and
 * end time, followed by "Uhr".
 */
package de.valvitor.ui.screens.training

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.valvitor.data.TrainingTimeDto
import de.valvitor.ui.theme.accent700

// Group content for anfaenger training times
@Composable
fun AnfaengerGroupContent(group: Map.Entry<String, List<TrainingTimeDto>>) {
    group.value.forEach { item ->
        Text("${item.tag}, ${item.von} - ${item.bis} Uhr", color = accent700)
    }
}
