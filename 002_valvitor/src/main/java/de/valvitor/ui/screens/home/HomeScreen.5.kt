package de.valvitor.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.valvitor.data.HomepageSectionDto
import de.valvitor.data.SeasonDto
import de.valvitor.data.SpielDto

// Accessors for the expanded state of the selector dropdown.
private fun selectorExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSelectorExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

@Composable
private fun RowScope.SelectorLabel(text: String) {
    Text(text)
}

@Composable
private fun ColumnScope.SelectorMenuItems(options: List<SelectOption>, onSelect: (SelectOption) -> Unit, expanded: MutableState<Boolean>) {
    for (option in options) {
        // Keyed on onSelect and option so each item keeps one stable click handler across
        // recompositions. The selection is reported before the menu closes.
        val onClick = androidx.compose.runtime.remember(onSelect, option) {
            {
                onSelect(option)
                setSelectorExpanded(expanded, false)
            }
        }
        DropdownMenuItem(
            text = { SelectorOptionText(option) },
            onClick = onClick,
        )
    }
}

@Composable
private fun SelectorOptionText(option: SelectOption) {
    Text(option.label)
}

@Composable
private fun SpielplanWidgetConfigEditor(dto: HomepageSectionDto, list: List<SeasonDto>, map: Map<String, List<HomeSpielplanTeamOption>>, function: (String, String, String) -> Unit) {
    val season = dto.config?.season ?: ""
    val teamName = dto.config?.teamName ?: ""
    val teamAgeGroup = dto.config?.teamAgeGroup ?: ""
    // A season with no entry in the map yields an empty team list, so the team selector offers no
    // options.
    val list1 = map[season] ?: emptyList()

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val dto1 = list.firstOrNull { it.slug == season }
        // Falls back to the placeholder when the configured season is not among the listed
        // seasons, including when it is empty.
        val s3 = dto1?.let { formatSeasonLabel(it.slug) } ?: "Bitte wählen"
        val seasonOptions = list.map { SelectOption(it.slug, formatSeasonLabel(it.slug)) }

        // Changing the season preselects the first team of that season.
        val onSeasonSelected = androidx.compose.runtime.remember(map, function) {
            { option: SelectOption ->
                val option1 = map[option.key]?.firstOrNull()
                // If the chosen season has no teams, name and age group are reported as empty
                // strings.
                val name = option1?.teamName ?: ""
                val ageGroup = option1?.teamAgeGroup ?: ""
                function(option.key, name, ageGroup)
            }
        }
        SimpleSelector("Saison", s3, seasonOptions, onSeasonSelected)

        // A team is identified by the name and age group pair, so both must match.
        val option1 = list1.firstOrNull { it.teamName == teamName && it.teamAgeGroup == teamAgeGroup }
        val s2 = option1?.label ?: "Bitte wählen"
        val teamOptions = list1.map { SelectOption(teamOptionKey(it), it.label) }

        // Keyed on season so the handler always reports the currently configured season, not an
        // earlier one.
        val onTeamSelected = androidx.compose.runtime.remember(list1, function, season) {
            { option: SelectOption ->
                list1.firstOrNull { teamOptionKey(it) == option.key }?.let {
                    function(season, it.teamName, it.teamAgeGroup)
                }
            }
        }
        SimpleSelector("Mannschaft", s2, teamOptions, onTeamSelected)
    }
}

@Composable
private fun HomeSpielplanTeamWidgetSection(dto: HomepageSectionDto, list: List<SpielDto>, teamLabel: String, showDetails: Boolean, function: () -> Unit) {
    val config = dto.config
    val teamName = config?.teamName ?: ""
    val teamAgeGroup = config?.teamAgeGroup
    // Youth teams are marked with "(J)" in the title.
    val s3 = if ((teamAgeGroup ?: "").contains("jugend", true) && !teamName.isBlank()) {
        "Spielplan: (J) " + teamName
    } else {
        "Spielplan: " + if (teamName.isBlank()) "Mannschaft" else teamName
    }
    val season = dto.config?.season

    HomeSection(
        s3,
        "Saison " + formatSeasonLabel(season ?: ""),
        Color.White
    ) {
        HomeSpielplanTeamWidgetSectionContent(showDetails, teamLabel, list, function, this)
    }
}
