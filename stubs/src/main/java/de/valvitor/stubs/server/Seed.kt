// Stand-in for the club's server: reads club-seed.json and resolves its date placeholders.
package de.valvitor.stubs.server

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * The seed keeps its dates relative to the start day, written as placeholders in any string:
 * - `{{date+3}}`          ISO date three days from today ("2026-12-16")
 * - `{{time-2 19:30}}`    ISO instant of that day at 19:30 local time ("2026-12-11T18:30:00Z")
 * - `{{termin+1 19:30}}`  Spielplan form "dd.MM.yyyy HH:mm"
 * - `{{birthday+5 1980}}` ISO date in 1980 whose day and month are five days from today
 * - `{{now-5h}}`          ISO instant relative to now, in d(ays), h(ours) or m(inutes)
 */
object Seed {
    private val placeholder = Regex("""\{\{(\w+)([+-]\d+)?([dhm])?(?: ([^}]+))?\}\}""")
    private val terminFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

    @Suppress("UNCHECKED_CAST")
    fun load(now: Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS), zone: ZoneId = ZoneId.systemDefault()): Map<String, Any?> {
        val text = Seed::class.java.getResourceAsStream("/club-seed.json")?.use { String(it.readBytes(), Charsets.UTF_8) }
            ?: error("club-seed.json fehlt im Klassenpfad")
        return resolve(Json.parse(text), now, zone) as Map<String, Any?>
    }

    private fun resolve(value: Any?, now: Instant, zone: ZoneId): Any? = when (value) {
        is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to resolve(v, now, zone) }
        is List<*> -> value.map { resolve(it, now, zone) }
        is String -> placeholder.replace(value) { m -> expand(m, now, zone) }
        else -> value
    }

    private fun expand(m: MatchResult, now: Instant, zone: ZoneId): String {
        val (kind, offsetText, unit, arg) = m.destructured
        val offset = offsetText.ifEmpty { "0" }.toLong()
        val day = LocalDate.ofInstant(now, zone).plusDays(offset)
        return when (kind) {
            "date" -> day.toString()
            "time" -> day.atTime(LocalTime.parse(arg)).atZone(zone).toInstant().toString()
            "termin" -> day.atTime(LocalTime.parse(arg)).format(terminFormat)
            "birthday" -> day.withYear(arg.trim().toInt()).toString()
            "now" -> now.plus(offset, mapOf("d" to ChronoUnit.DAYS, "h" to ChronoUnit.HOURS, "m" to ChronoUnit.MINUTES).getValue(unit.ifEmpty { "m" })).toString()
            else -> error("Unbekannter Platzhalter ${m.value}")
        }
    }
}
