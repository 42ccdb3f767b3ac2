/*
 * Loads the club config as a Result: a non-2xx status fails with its code, for example "HTTP 503",
 * and a missing body fails with "Leere Antwort".
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.ConfigResponse
import javax.inject.Inject
import javax.inject.Singleton

/** Training venue, times and trainers come with the club config. */
@Singleton
class TrainingRepository @Inject constructor(
    private val api: ApiService,
) {
    suspend fun fetchConfig(): Result<ConfigResponse> = runCatching {
        val response = api.config()
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        response.body() ?: error("Leere Antwort")
    }
}
