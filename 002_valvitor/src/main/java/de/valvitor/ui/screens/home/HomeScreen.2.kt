package de.valvitor.ui.screens.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import de.valvitor.data.HomepageSectionDto
import de.valvitor.data.SeasonDto
import de.valvitor.ui.navigation.Destinations

@Composable
private fun LazyItemScope.homeScreenTrainingItem(controller: NavController) {
    HomeExtraActionSection(
        title = "Training & Einstieg",
        description = "Alle Infos zu Trainingszeiten, Trainern und unserem Anfängerangebot.",
        cardText = "Zum Training",
        onClick = {
            controller.navigate(Destinations.Training.route) }
    )
}

@Composable
private fun LazyItemScope.homeScreenLinksItem(controller: NavController) {
    HomeExtraActionSection(
        title = "Nützliche Links",
        description = "Direkter Zugang zu Verbänden, Ergebnisdiensten und hilfreichen Portalen.",
        cardText = "Links öffnen",
        onClick = {
            controller.navigate(Destinations.Links.route) }
    )
}

@Composable
private fun LazyItemScope.homeScreenClubChampionshipsItem(controller: NavController) {
    HomeExtraActionSection(
        title = "Vereinsmeisterschaften",
        description = "Ergebnisse und Historie unserer Vereinsmeisterschaften.",
        cardText = "Ergebnisse ansehen",
        onClick = {
            controller.navigate(Destinations.Vereinsmeisterschaften.route) }
    )
}

@Composable
private fun LazyItemScope.homeScreenSpielplanItem(
    dto: HomepageSectionDto,
    s: String,
    controller: NavController,
    state: State<HomeUiState>
) {
    HomeSpielplanTeamWidgetSection(
        dto = dto,
        previews = state.value.spielplanWidgetPreviews[s] ?: emptyList(),
        error = state.value.spielplanWidgetErrors[s],
        isLoading = state.value.widgetsLoading,
        onOpenSpielplan = { controller.navigate(Destinations.Spielplan.route) }
    )
}

@Composable
private fun HomeCustomizationSection(
    sections: List<HomepageSectionDto>,
    seasons: List<SeasonDto>,
    teamOptionsBySeason: Map<String, List<HomeSpielplanTeamOption>>,
    isLoading: Boolean,
    onBack: () -> Unit,
    onSeasonChanged: (String) -> Unit,
    onTeamKeyChanged: (String) -> Unit,
    onToggle: (String, Boolean) -> Unit,
    onCreate: (String, String, String) -> Unit,
    onSave: (String, String, String, String) -> Unit,
    onReset: () -> Unit
) {
    // Saveable, so the chosen season and team survive recreation. An empty string means nothing is
    // selected yet.
    var addSeason by rememberSaveable {
        mutableStateOf("") }
    var addTeamKey by rememberSaveable {
        mutableStateOf("") }
    // Options are looked up by the season slug; an unknown or still-empty season yields an empty
    // list rather than null.
    val teamOptions = teamOptionsBySeason[addSeason].orEmpty()

    // Fall back to the first season when the selection is empty or no longer available
    LaunchedEffect(seasons) {
        // With an empty season list this sets the selection to an empty string, which leaves
        // teamOptions empty too.
        if (addSeason.isBlank() || seasons.none {
                it.slug == addSeason
            }) {
            addSeason = seasons.firstOrNull()?.slug.orEmpty()
        }
    }
    // Fall back to the first team of the selected season when the chosen team is not offered
    LaunchedEffect(addSeason, teamOptions) {
        // Also runs when the season changes, so a team key from the previous season is replaced.
        // With no options at all, the key becomes empty.
        if (teamOptions.none {
                teamOptionKey(it) == addTeamKey
            }) {
            addTeamKey = teamOptions.firstOrNull()?.let {
                teamOptionKey(it)
            }.orEmpty()
        }
    }

    Surface(modifier = Modifier.fillMaxWidth(), color = Color(0xFFFAFAFA)) {
        // Arguments are positional, so their order must match the parameter order of
        // homeCustomizationContent.
        homeCustomizationContent(
            onBack,
            isLoading,
            sections,
            onReset,
            seasons,
            teamOptionsBySeason,
            onSave,
            onToggle,
            onSeasonChanged,
            onTeamKeyChanged,
            addSeason,
            teamOptions,
            addTeamKey,
            onCreate
        )
    }
}
