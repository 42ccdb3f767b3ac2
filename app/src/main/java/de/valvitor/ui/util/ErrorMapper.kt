package de.valvitor.ui.util

import java.io.IOException

/**
 * Turns a failure into the German message the screens show. Anything else, a refusal (403)
 * included, gives null: the callers then show their own text or leave the section out.
 */
object ErrorMapper {
    fun mapError(throwable: Throwable?): String? = when {
        throwable == null -> null
        throwable is IOException -> "Keine Verbindung zum Server. Bitte später erneut versuchen."
        throwable.message == "HTTP 401" -> "Bitte melden Sie sich an."
        throwable.message == "HTTP 404" -> "Eintrag nicht gefunden."
        else -> null
    }
}
