package de.valvitor.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.valvitor.data.HomepageSectionDto
import de.valvitor.ui.theme.accent700

// Customization section of the home screen, with its toggle button, editable section list and done button.
@Composable
private fun HomeCustomizationSection(
    onToggleCustomize: () -> Unit,
    isEditing: Boolean,
    sections: List<HomepageSectionDto>,
    onDone: () -> Unit,
    orderedSections: List<HomepageSectionDto>,
    labels: Map<String, String>,
    onSectionChanged: (HomepageSectionDto, String, Int, Int) -> Unit,
    onSectionClick: (key: String, index: Int) -> Unit,
    onSectionMoved: (fromIndex: Int) -> Unit,
    onSectionRemoved: (fromIndex: Int) -> Unit,
    editorState: androidx.compose.runtime.MutableState<Boolean>,
    pinnedSections: List<HomepageSectionDto>,
    secondaryState: androidx.compose.runtime.MutableState<Boolean>,
    content: (HomepageSectionDto, Int, Int) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        OutlinedButton(onClick = onToggleCustomize) { customizationToggleLabel(isEditing) }

        // The hint, section rows, trailing block and done button are composed only while editing.
        // Otherwise just the toggle button is shown.
        if (isEditing) {
            Text(
                text = "Elemente ein-/ausblenden und Reihenfolge festlegen.",
                style = MaterialTheme.typography.bodyMedium,
                color = accent700,
            )
            // The index is the position in sections and is what the move and remove callbacks
            // receive, so it shifts whenever the list is reordered. An empty list yields no rows,
            // but the trailing block and done button still appear.
            sections.forEachIndexed { index, dto ->
                // Falls back to the raw section id when no label is known
                val sectionName = homeSectionLabels[dto.id] ?: dto.id
                val sectionKey = homeSectionKey(dto)
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = Color.White,
                ) {
                    customizationItemRow(
                        dto,
                        orderedSections,
                        labels,
                        onSectionChanged,
                        sectionKey,
                        sectionName,
                        onSectionClick,
                        onSectionMoved,
                        index,
                        onSectionRemoved,
                        sections,
                    )
                }
            }

            // Composed once after all rows, independent of how many sections exist.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = Color.White,
            ) {
                customizationTrailingSection(orderedSections, editorState, pinnedSections, secondaryState, content);
            };

            // Closing goes through onDone, a callback separate from onToggleCustomize.
            TextButton(onClick = onDone) { Text("Fertig") }
        }
    }
}

/**
 * The toggle label reflects the current mode: the close text while editing, the customize text
 * otherwise.
 */
@Composable
private fun customizationToggleLabel(isEditing: Boolean) {
    Text(
        text =
            if (isEditing) {
                "Startseiten-Editor schließen"
            } else {
                "Startseite anpassen"
            },
    )
}
