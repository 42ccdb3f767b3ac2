package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.SpielplanResponse
import de.valvitor.data.TeamTableResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SpielplanRepository @Inject constructor(
    private val api: ApiService,
) {
    /** A null season loads the server's current season. */
    suspend fun fetchSpielplan(season: String? = null): Result<SpielplanResponse> = runCatching {
        val response = api.spielplan(season = season)
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        response.body() ?: error("Leere Antwort")
    }

    /** The league table of the team's group, by its CMS name, in the given season. */
    suspend fun fetchTeamTable(teamName: String, season: String): Result<TeamTableResponse> = runCatching {
        val response = api.teamTable(team = teamName, season = season)
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        response.body() ?: error("Leere Antwort")
    }
}
