package de.valvitor.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.valvitor.data.HomepageSectionDto
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900

data class HomepageCustomizationData(
    val registration: AppConfig.Registration,
    val homepageSections: List<HomepageSectionDto>,
    val homepageTeams: List<HomepageTeamOptionDto>,
    val homepageTeamsBySeason: Map<String, List<HomepageTeamOptionDto>>,
    val canEdit: Boolean,
    val currentUserEmail: String?,
    val onSetSectionEnabled: (sectionId: String, enabled: Boolean) -> Unit,
    val onSetTeamSelection: (sectionId: String, season: String, team: String, altersklasse: String) -> Unit,
    val onMoveSectionUp: (sectionId: String) -> Unit,
    val onMoveSectionDown: (sectionId: String) -> Unit,
)

@Composable
private fun HomeCustomizationSection(
    data: HomepageCustomizationData,
    expanded: Boolean,
    onToggleExpanded: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    /**
     * Without edit rights the whole card is hidden, not just disabled.
     */
    if (!data.canEdit) return

    val title = "Startseite bearbeiten"

    AppSectionCard(
        title = title,
        modifier = modifier.fillMaxWidth(),
        onHeaderClick = onToggleExpanded,
        isExpanded = expanded,
        countText = "${data.homepageSections.size} Widget(s)",
    ) {
        if (data.homepageSections.isEmpty()) {
            Text("Keine Widgets vorhanden.", color = accent500)
            // This leaves only the card content, so the card header still shows with "0
            // Widget(s)".
            return@AppSectionCard
        }

        // List order is display order, and the up/down enabling depends on it.
        data.homepageSections.forEachIndexed { index, section ->
            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Weight makes the label column take the leftover width, which keeps the
                        // checkbox and buttons pinned to the right edge.
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                            Text(section.label, color = accent900, style = MaterialTheme.typography.titleMedium)
                            Text(text = section.id, color = accent500, style = MaterialTheme.typography.labelSmall)
                        }

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Anzeigen", color = accent700, style = MaterialTheme.typography.labelSmall)
                            // The checkbox keeps no local state. It changes only once the caller
                            // supplies updated sections with the new enabled value.
                            Checkbox(
                                checked = section.enabled,
                                onCheckedChange = { enabled ->
                                    data.onSetSectionEnabled(section.id, enabled)
                                }
                            )
                        }

                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The first widget cannot move up and the last cannot move down, so
                            // with a single widget both buttons are disabled. Moves are passed by
                            // id, not index.
                            OutlinedButton(
                                onClick = { data.onMoveSectionUp(section.id) },
                                enabled = index > 0
                            ) {  Text("Hoch")
                            }
                            OutlinedButton(
                                onClick = { data.onMoveSectionDown(section.id) },
                                enabled = index < data.homepageSections.lastIndex
                            ) { Text("Runter")
                            }
                        }
                    }

                    // Only the team schedule widget has an extra team configuration
                    if (section.id == "spielplan_team") {
                        // The lambda adds this widget's id, so the editor only reports season,
                        // team name and age group.
                        SpielplanWidgetConfigEditor(
                            section,
                            data.homepageTeams,
                            data.homepageTeamsBySeason,
                            { season, teamName, teamAgeGroup ->
                                data.onSetTeamSelection(section.id, season, teamName, teamAgeGroup)
                            }
                        )
                    }
                }
            }
        }

    }
}
