/*
 * Holds the immutable state the home screen draws: upcoming dates, games and news, the homepage
 * section list, seasons with their team options, and preview games and error texts looked up by
 * section key.
 */
package de.valvitor.ui.screens.home

import de.valvitor.data.HomepageSectionDto
import de.valvitor.data.NewsDto
import de.valvitor.data.SeasonDto
import de.valvitor.data.SpielDto
import de.valvitor.data.TerminDto

/**
 * Defaults describe the first load: isLoading is true, lists and maps are empty, and
 * homepageSections starts as defaultHomepageSections rather than empty, so a section list exists
 * before any data arrives.
 */
data class HomeUiState(
    val isLoading: Boolean = true,
    val upcomingTermine: List<TerminDto> = emptyList(),
    val upcomingSpiele: List<SpielDto> = emptyList(),
    val news: List<NewsDto> = emptyList(),
    val homepageSections: List<HomepageSectionDto> = defaultHomepageSections,
    val spielplanSeasons: List<SeasonDto> = emptyList(),
    val teamsBySeason: Map<String, List<HomeSpielplanTeamOption>> = emptyMap(),
    val previewGamesBySectionKey: Map<String, List<SpielDto>> = emptyMap(),
    val errorsBySectionKey: Map<String, String> = emptyMap(),
    val isRefreshingWidgets: Boolean = false,
    val hasError: Boolean = false,
)
