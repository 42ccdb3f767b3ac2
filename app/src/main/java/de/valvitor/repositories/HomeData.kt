/*
 * Holds the combined result that HomeRepository.fetchHomeData assembles from several API calls,
 * one list per source.
 */
package de.valvitor.repositories

import de.valvitor.data.HomepageSectionDto
import de.valvitor.data.NewsDto
import de.valvitor.data.SeasonDto
import de.valvitor.data.SpielDto
import de.valvitor.data.TerminDto

/**
 * selectedSpielplanSeason is null when the Spielplan body is missing.
 */
data class HomeData(
    val termine: List<TerminDto>,
    val spiele: List<SpielDto>,
    val spielplanSeasons: List<SeasonDto>,
    val selectedSpielplanSeason: String?,
    val news: List<NewsDto>,
    val homepageSections: List<HomepageSectionDto>,
)
