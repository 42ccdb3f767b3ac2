/*
 * Holds the home screen's state and the user's section layout, built from one home-data fetch plus
 * per-season schedule fetches. load fetches home data, merges server sections with saved user
 * sections, seeds the season cache, then builds widget data and trims appointments, games and news
 * to three each. Section edits go through updateSections, which saves the list to
 * layoutPreferences and then publishes it; edits that touch team widgets then call
 * refreshWidgetData, which reuses cached seasons and fetches only uncached ones. seasonGamesCache
 * is shared by load, refresh and loadWidgetData, and it is cleared only on a successful load.
 */
package de.valvitor.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.HomepageSectionConfigDto
import de.valvitor.data.HomepageSectionDto
import de.valvitor.data.SeasonDto
import de.valvitor.data.SpielDto
import de.valvitor.repositories.HomeLayoutPreferences
import de.valvitor.repositories.HomeRepository
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val repository: HomeRepository,
    private val layoutPreferences: HomeLayoutPreferences,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state

    /**
     * resetSections falls back to this until a load succeeds; each successful load replaces it
     * with the normalized server list.
     */
    private var serverSections: List<HomepageSectionDto> = defaultHomepageSections
    /**
     * Games keyed by season slug. A failed season fetch leaves no entry, so that season is tried
     * again on the next widget build.
     */
    private val seasonGamesCache = mutableMapOf<String, List<SpielDto>>()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // copy keeps the old content visible while loading, but a failure replaces the whole
            // state and drops that content.
            _state.value = _state.value.copy(isLoading = true, hasError = false)
            repository.fetchHomeData()
                .onSuccess { data ->
                    serverSections = normalizedHomepageSections(data.homepageSections)
                    val merged = mergeWithUserSections(serverSections, layoutPreferences.getSections())
                    // Clearing first makes every season refetch after a reload; only the selected
                    // season is seeded, with the games from this same response.
                    seasonGamesCache.clear()
                    data.selectedSpielplanSeason?.takeIf { it.isNotBlank() }?.let { season ->
                        seasonGamesCache[season] = data.spiele
                    }
                    val widgetData = loadWidgetData(merged, data.spielplanSeasons)
                    val now = LocalDateTime.now()
                    val termine = data.termine
                        .filterNot { it.asDateTime()?.isBefore(now) == true }
                        .sortedBy { it.asDateTime() }
                        .take(3)
                    val today = LocalDate.now()
                    val spiele = data.spiele
                        .filter { it.asDate()?.let { date -> !date.isBefore(today) && !date.isAfter(today.plusDays(7)) } == true }
                        .sortedBy { it.asDate() }
                        .take(3)
                    val news  = data.news.take(3)
                    _state.value = HomeUiState(
                        isLoading = false,
                        upcomingTermine = termine,
                        upcomingSpiele  = spiele,
                        news = news,
                        homepageSections = merged,
                        spielplanSeasons = widgetData.seasons,
                        teamsBySeason = widgetData.teamsBySeason,
                        previewGamesBySectionKey = widgetData.previewGamesBySectionKey,
                        errorsBySectionKey = widgetData.errorsBySectionKey,
                    )
                }
                .onFailure { _state.value = HomeUiState(isLoading = false, hasError = true) }
        }
    }

    fun moveSectionUp(sectionKey: String) {
        updateSections { sections ->
            val index = sections.indexOfFirst { it.sectionKey() == sectionKey }
            // Index -1 (key not found) or 0 (already first) returns the same list, which
            // updateSections then ignores.
            if (index <= 0) sections else sections.toMutableList().apply {
                val item = removeAt(index)
                add(index - 1, item)
            }
        }
    }

    fun moveSectionDown(sectionKey: String) {
        updateSections { sections ->
            val index = sections.indexOfFirst { it.sectionKey() == sectionKey }
            // With three sections, index 2 is lastIndex, so the last section stays put, as does an
            // unknown key.
            if (index < 0 || index >= sections.lastIndex) sections else sections.toMutableList().apply {
                val item = removeAt(index)
                add(index + 1, item)
            }
        }
    }

    fun setSectionEnabled(sectionKey: String, enabled: Boolean) {
        updateSections { sections ->
            sections.map { section ->
                if (section.sectionKey() == sectionKey) section.copy(enabled = enabled) else section
            }
        }
    }

    fun addSpielplanTeamWidget(season: String, teamName: String, teamAgeGroup: String) {
        val cleanSeason = season.trim()
        val cleanTeam = teamName.trim()
        // A blank season or team adds nothing and triggers no refresh.
        if (cleanSeason.isBlank() || cleanTeam.isBlank()) return

        val section = HomepageSectionDto(
            id = "spielplan_team",
            enabled = true,
            key = "spielplan_team_${UUID.randomUUID()}",
            config = HomepageSectionConfigDto(cleanSeason, cleanTeam, teamAgeGroup.trim()),
        )
        updateSections { sections -> sections + section }
        refreshWidgetData()
    }

    fun updateSpielplanTeamWidget(
        sectionKey: String,
        season: String,
        teamName: String,
        teamAgeGroup: String,
    ) {
        // Blank values are not rejected here; loadWidgetData then reports an error for that
        // widget. An unknown key changes nothing, but the refresh below still runs.
        updateSections { sections ->
            sections.map { section ->
                if (section.sectionKey() != sectionKey) section
                else section.copy(
                    config = HomepageSectionConfigDto(
                        season = season.trim(),
                        teamName = teamName.trim(),
                        teamAgeGroup = teamAgeGroup.trim(),
                    )
                )
            }
        }
        refreshWidgetData()
    }

    fun resetSections() {
        layoutPreferences.clearSections()
        // Shows the raw server list, not a merge, because the saved user sections were just
        // cleared.
        _state.value = _state.value.copy(homepageSections = serverSections)
        refreshWidgetData()
    }

    private fun updateSections(transform: (List<HomepageSectionDto>) -> List<HomepageSectionDto>) {
        val updated = transform(_state.value.homepageSections)
        // Skips both saving and emitting when the transform changed nothing, e.g. moving the first
        // section up.
        if (updated == _state.value.homepageSections) return
        layoutPreferences.setSections(updated)
        _state.value = _state.value.copy(homepageSections = updated)
    }

    private fun refreshWidgetData() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isRefreshingWidgets = true)
            // Passes the current season list so seasons found earlier stay listed alongside any
            // new ones.
            val data = loadWidgetData(_state.value.homepageSections, _state.value.spielplanSeasons)
            _state.value = _state.value.copy(
                spielplanSeasons = data.seasons,
                teamsBySeason = data.teamsBySeason,
                previewGamesBySectionKey = data.previewGamesBySectionKey,
                errorsBySectionKey = data.errorsBySectionKey,
                isRefreshingWidgets = false,
            )
        }
    }

    private suspend fun loadWidgetData(
        sections: List<HomepageSectionDto>,
        seasons: List<SeasonDto>,
    ): HomeWidgetData {
        // Blank slugs are dropped, and for duplicate slugs the first entry is kept.
        val loadedSeasons = seasons
            .filter { it.slug.isNotBlank() }
            .distinctBy { it.slug }
            .toMutableList()
        seasonGamesCache.keys.forEach { cachedSeason ->
            if (loadedSeasons.none { it.slug == cachedSeason }) {
                // Seasons known only from the cache get an entry that uses the slug as both
                // values.
                loadedSeasons += SeasonDto(cachedSeason, cachedSeason)
            }
        }
        // Collects the seasons named by team widgets, which may be missing from the server's
        // season list.
        val missingSeasons = sections
            .asSequence()
            .filter { it.id == "spielplan_team" }
            .mapNotNull { it.config?.season?.takeIf(String::isNotBlank) }
            .toSet()
        (loadedSeasons.map { it.slug } + missingSeasons).forEach { season ->
            if (loadedSeasons.none { it.slug == season }) {
                loadedSeasons += SeasonDto(season, season)
            }
            ensureSeasonLoaded(season)
        }

        // Only seasons whose games could be loaded get a team list
        val teamsBySeason = buildMap {
            loadedSeasons.forEach { season ->
                val games = seasonGamesCache[season.slug] ?: return@forEach
                put(season.slug, extractHarheimerTeams(games))
            }
        }

        val previewGames = mutableMapOf<String, List<SpielDto>>()
        val errors = mutableMapOf<String, String>()
        sections.forEach { section ->
            if (section.id != "spielplan_team") return@forEach
            val key = section.sectionKey()
            val season = section.config?.season.orEmpty()
            val teamName = section.config?.teamName.orEmpty()
            if (season.isBlank() || teamName.isBlank()) {
                // A widget with a blank season or team gets this prompt and an empty preview
                // instead of games.
                errors[key] = "Bitte Saison und Mannschaft w\u00e4hlen."
                previewGames[key] = emptyList()
                return@forEach
            }
            val games = seasonGamesCache[season]
            // A missing cache entry here means the season fetch failed, since every referenced
            // season was ensured above.
            if (games == null) {
                errors[key] = "Spielplan konnte nicht geladen werden."
                previewGames[key] = emptyList()
                return@forEach
            }
            previewGames[key] = filterUpcomingTeamGames(
                games = games,
                teamName = teamName,
                teamAgeGroup = section.config?.teamAgeGroup.orEmpty(),
            )
        }

        return HomeWidgetData(
            seasons = loadedSeasons,
            teamsBySeason = teamsBySeason,
            previewGamesBySectionKey = previewGames,
            errorsBySectionKey = errors,
        )
    }

    private suspend fun ensureSeasonLoaded(season: String) {
        // A cached season, even one with an empty list, is not fetched again until load clears the
        // cache. On failure nothing is stored, so the next call tries again.
        if (seasonGamesCache.containsKey(season)) return
        repository.fetchSpielplanForSeason(season)
            .onSuccess { seasonGamesCache[season] = it.data }
    }
}
