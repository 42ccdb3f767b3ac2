package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.SpielplanResponse
import de.valvitor.data.TerminDto
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lädt Termine, Spielplan, News und Homepage-Config nacheinander und
 * liefert ein konsolidiertes [HomeData]-Objekt zurück.
 */
@Singleton
class HomeRepository @Inject constructor(
    private val api: ApiService,
) {
    /**
     * Calls run one after another; a thrown exception in any of the first three fails the whole
     * result. An unsuccessful status has no body, so that list ends up empty instead.
     */
    suspend fun fetchHomeData(): Result<HomeData> = runCatching {
        val termineResponses = api.termine()
        val termine = termineResponses.body()?.termine ?: emptyList()

        val spielplanResponse = api.spielplan()
        val spielplanBody = spielplanResponse.body()
        val spiele = spielplanBody?.data ?: emptyList()

        val newsResponse = api.publicNews()
        val news = newsResponse.body()?.news ?: emptyList()

        // Homepage-Sections sind optional — defekte/abgedeckte Configs nicht crashen lassen
        val homepageSections = runCatching {
            val configResponse = api.config()
            if (configResponse.isSuccessful) {
                configResponse.body()?.homepage?.sections ?: emptyList()
            } else {
                emptyList()
            }
        }.getOrDefault(emptyList())

        HomeData(
            termine = termine,
            spiele = spiele,
            spielplanSeasons = spielplanBody?.seasons.orEmpty(),
            selectedSpielplanSeason = spielplanBody?.season,
            news = news,
            homepageSections = homepageSections,
        )
    }

    /** All Termine of the club calendar, as the server sorts them. */
    suspend fun fetchTermine(): Result<List<TerminDto>> = runCatching {
        val response = api.termine()
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        response.body()?.termine ?: error("Leere Antwort")
    }

    /**
     * Lädt den Spielplan für die angegebene Saison; schlägt bei HTTP-Fehler
     * oder leerer Antwort fehl.
     */
    suspend fun fetchSpielplanForSeason(season: String?): Result<SpielplanResponse> = runCatching {
        val response = api.spielplan(season = season)
        // Unlike fetchHomeData, an error status or missing body fails the result here.
        if (response.isSuccessful) {
            response.body() ?: error("Leere Antwort")
        } else {
            error("HTTP ${response.code()}")
        }
    }
}
