package de.valvitor.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.valvitor.data.SeasonDto
import de.valvitor.ui.theme.Accent500
import de.valvitor.ui.theme.Accent700
import de.valvitor.ui.theme.Accent900

private fun invokeFlagCallback(function: (String, Boolean) -> Unit, key: String, value: Boolean) = function(key, value)

private fun invokeSeasonCallback(
    function: (String, String, String, String) -> Unit,
    key: String,
    season: String,
    teamName: String,
    teamAgeGroup: String
) = function(key, season, teamName, teamAgeGroup)

/**
 * The caller owns both selections through MutableState, so they outlive this composable.
 */
@Composable
private fun customizationContent(
    seasons: List<SeasonDto>,
    selectedSeasonSlug: MutableState<String>,
    spielplanTeamOptions: List<HomeSpielplanTeamOption>,
    selectedSpielplanTeamKey: MutableState<String>,
    onAddSpielplanWidget: (String, String, String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Widget hinzufügen", style = MaterialTheme.typography.titleMedium, color = Accent900)
        Text("Spielplan Mannschaft", style = MaterialTheme.typography.bodyMedium, color = Accent700)

        // If the stored slug matches no season, the label falls back to "Bitte wählen", but
        // selectedSeasonSlug keeps its value.
        val selectedSeason = seasons.firstOrNull { it.slug == selectedSeasonSlug.value }
        SimpleSelector(
            label = "Saison",
            selectedLabel = selectedSeason?.let { formatSeasonLabel(it.slug) } ?: "Bitte wählen",
            options = seasons.map { SelectOption(key = it.slug, label = formatSeasonLabel(it.slug)) },
            onSelect = { option -> selectedSeasonSlug.value = option.key },
        )

        // Teams are matched by teamOptionKey, not by label, so options that share a label are
        // still told apart.
        val selectedTeam = spielplanTeamOptions.firstOrNull { teamOptionKey(it) == selectedSpielplanTeamKey.value }
        SimpleSelector(
            label = "Mannschaft",
            selectedLabel = selectedTeam?.label ?: "Bitte wählen",
            options = spielplanTeamOptions.map { SelectOption(key = teamOptionKey(it), label = it.label) },
            onSelect = { option -> selectedSpielplanTeamKey.value = option.key },
        )

        // Enabled only once both keys are non-blank. The click repeats the team lookup and does
        // nothing if the stored key no longer matches any current option. The season slug is
        // passed on unchanged.
        Button(
            enabled = selectedSeasonSlug.value.isNotBlank() && selectedSpielplanTeamKey.value.isNotBlank(),
            onClick = {
                val team = spielplanTeamOptions.firstOrNull { teamOptionKey(it) == selectedSpielplanTeamKey.value } ?: return@Button
                onAddSpielplanWidget(selectedSeasonSlug.value, team.teamName, team.teamAgeGroup)
            },
        ) {
            Text("Zum Home hinzufügen")
        }
    }
}

@Composable
private fun SimpleSelector(
    label: String,
    selectedLabel: String,
    options: List<SelectOption>,
    onSelect: (SelectOption) -> Unit,
) {
    // Each SimpleSelector call keeps its own expanded flag across recompositions.
    var expanded by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = Accent500)
        // The button is disabled when there are no options, so an empty menu can never open.
        OutlinedButton(
            enabled = options.isNotEmpty(),
            onClick = { expanded = true },
        ) {
            Text(selectedLabel)
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.label) },
                    onClick = {
                        expanded = false
                        onSelect(option)
                    },
                )
            }
        }
    }
}
