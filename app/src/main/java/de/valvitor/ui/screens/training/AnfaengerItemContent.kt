/*
 * Places the training group at the given index in a ContentCard that is titled by its key and
 * filled by AnfaengerGroupContent.
 */
package de.valvitor.ui.screens.training

import androidx.compose.runtime.Composable
import de.valvitor.data.TrainingTimeDto

// Item content for anfaenger training time groups
@Composable
fun AnfaengerItemContent(items: List<Map.Entry<String, List<TrainingTimeDto>>>, index: Int) {
    // The index must lie within items, or this lookup throws.
    val group = items[index]
    ContentCard(title = group.key) {
        AnfaengerGroupContent(group)
    }
}
