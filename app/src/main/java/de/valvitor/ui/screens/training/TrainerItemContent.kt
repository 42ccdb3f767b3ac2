package de.valvitor.ui.screens.training

import androidx.compose.runtime.Composable
import de.valvitor.data.TrainerDto

// Item content for a trainer card
@Composable
fun TrainerItemContent(items: List<TrainerDto>, index: Int) {
    // Index must lie within items, else the lookup throws.
    val trainer = items[index]
    TrainerCard(trainer)
}
