package de.valvitor.ui.screens.home

import de.valvitor.data.HomepageSectionDto
import de.valvitor.data.SeasonDto
import de.valvitor.data.SpielDto
import de.valvitor.data.TerminDto
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** A Harheimer TC side of the Spielplan as the team widget offers it; label is what the selector shows. */
data class HomeSpielplanTeamOption(val teamName: String, val teamAgeGroup: String, val label: String)

/** One selector entry: key identifies it, label is shown. */
data class SelectOption(val key: String, val label: String)

/** What the team widgets show: the seasons, their teams, and each widget's games or error by section key. */
data class HomeWidgetData(
    val seasons: List<SeasonDto>,
    val teamsBySeason: Map<String, List<HomeSpielplanTeamOption>>,
    val previewGamesBySectionKey: Map<String, List<SpielDto>>,
    val errorsBySectionKey: Map<String, String>,
)

private val fixedSectionIds = listOf("banner", "aktuelles", "termine", "spiele", "kontakt", "training", "links", "vereinsmeisterschaften")

/** The layout until the server's arrives: every fixed section, shown, in this order. */
val defaultHomepageSections: List<HomepageSectionDto> = fixedSectionIds.map { HomepageSectionDto(id = it) }

/** A section's identity in a layout: its key, or its id when it has none. */
fun HomepageSectionDto.sectionKey(): String = homeSectionKey(this)

/**
 * The server's layout as the home screen can draw it: unknown kinds and repeated keys dropped,
 * the defaults when nothing is left.
 */
fun normalizedHomepageSections(sections: List<HomepageSectionDto>): List<HomepageSectionDto> = sections
    .filter { it.id in fixedSectionIds || it.id == "spielplan_team" }
    .distinctBy { it.sectionKey() }
    .ifEmpty { defaultHomepageSections }

/**
 * The layout saved on this device wins: its order and switches for the sections the server still
 * has, and its own team widgets. Sections the server added since come last.
 */
fun mergeWithUserSections(server: List<HomepageSectionDto>, user: List<HomepageSectionDto>?): List<HomepageSectionDto> {
    if (user.isNullOrEmpty()) return server
    val serverKeys = server.map { it.sectionKey() }.toSet()
    val kept = user.filter { it.sectionKey() in serverKeys || it.id == "spielplan_team" }.distinctBy { it.sectionKey() }
    val keptKeys = kept.map { it.sectionKey() }.toSet()
    return kept + server.filter { it.sectionKey() !in keptKeys }
}

/** Every Harheimer TC side playing in these games, once per name and age class, sorted. */
fun extractHarheimerTeams(games: List<SpielDto>): List<HomeSpielplanTeamOption> = games
    .flatMap { listOf(it.heimMannschaft to it.heimAltersklasse, it.gastMannschaft to it.gastAltersklasse) }
    .filter { (team, _) -> team.contains("Harheimer TC", ignoreCase = true) }
    .distinct()
    .sortedWith(compareBy({ it.first }, { it.second }))
    .map { (team, ageGroup) -> HomeSpielplanTeamOption(team, ageGroup, if (ageGroup.isBlank()) team else "$team ($ageGroup)") }

/** The team's next three games from today on; a blank age class matches any. */
fun filterUpcomingTeamGames(games: List<SpielDto>, teamName: String, teamAgeGroup: String): List<SpielDto> {
    val today = LocalDate.now()
    return games
        .filter { game ->
            (game.heimMannschaft == teamName && (teamAgeGroup.isBlank() || game.heimAltersklasse == teamAgeGroup)) ||
                (game.gastMannschaft == teamName && (teamAgeGroup.isBlank() || game.gastAltersklasse == teamAgeGroup))
        }
        .filter { it.asDate()?.isBefore(today) == false }
        .sortedBy { it.asDate() }
        .take(3)
}

private val terminDate = DateTimeFormatter.ofPattern("dd.MM.yyyy")

/** The game's day from its termin ("dd.MM.yyyy HH:mm"), null when it can't be read. */
fun SpielDto.asDate(): LocalDate? = runCatching { LocalDate.parse(termin.substringBefore(' '), terminDate) }.getOrNull()

/** The appointment's date and time; without a time it lasts until the end of its day. Null when the date can't be read. */
fun TerminDto.asDateTime(): LocalDateTime? {
    val date = runCatching { LocalDate.parse(datum) }.getOrNull() ?: return null
    val time = uhrzeit?.let { runCatching { LocalTime.parse(it) }.getOrNull() }
    return date.atTime(time ?: LocalTime.MAX)
}
