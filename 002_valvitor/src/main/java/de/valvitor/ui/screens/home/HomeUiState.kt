package de.valvitor.ui.screens.home

import de.valvitor.data.HomepageSectionDto
import de.valvitor.data.NewsDto
import de.valvitor.data.SeasonDto
import de.valvitor.data.SpielDto
import de.valvitor.data.TerminDto

/**
 * Starts with loading true, so the first state shown is a loading state. Sections start from
 * defaultHomepageSections, not empty, so a layout exists before any server data.
 */
internal data class HomeUiState(
    val loading: Boolean = true,
    val termine: List<TerminDto> = emptyList(),
    val spiele: List<SpielDto> = emptyList(),
    val news: List<NewsDto> = emptyList(),
    val homepageSections: List<HomepageSectionDto> = defaultHomepageSections,
    val spielplanSeasons: List<SeasonDto> = emptyList(),
    val spielplanTeamsBySeason: Map<String, List<HomeSpielplanTeamOption>> = emptyMap(),
    val spielplanWidgetPreviews: Map<String, List<SpielDto>> = emptyMap(),
    val spielplanWidgetErrors: Map<String, String> = emptyMap(),
    val widgetsLoading: Boolean = false,
    val error: Boolean = false,
)
