package de.valvitor.repositories

import de.valvitor.data.ApiService
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A team as the CMS names it ("Erwachsene 1", "Jugend I"). The slug is its route part;
 * informationenLink points at its league page and is blank when there is no table to show.
 */
data class Mannschaft(
    val slug: String = "",
    val mannschaft: String = "",
    val liga: String = "",
    val informationenLink: String = "",
)

@Singleton
class MannschaftenRepository @Inject constructor(
    private val api: ApiService,
) {
    suspend fun fetchMannschaften(): Result<List<Mannschaft>> = runCatching {
        val response = api.mannschaften()
        if (!response.isSuccessful) error("Mannschaften konnten nicht geladen werden.")
        response.body()?.mannschaften ?: error("Leere Antwort")
    }

    /** The team game systems of the Spielsysteme page. */
    suspend fun fetchSpielsysteme(): Result<List<Spielsystem>> = runCatching {
        val response = api.spielsysteme()
        if (!response.isSuccessful) error("Spielsysteme konnten nicht geladen werden.")
        response.body()?.systems ?: error("Leere Antwort")
    }

    /** The same list, for callers that handle the failure themselves: it is thrown. */
    suspend fun getMannschaften(): List<Mannschaft> = fetchMannschaften().getOrThrow()
}
