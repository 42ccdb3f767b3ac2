package de.valvitor.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.valvitor.data.HomepageSectionDto
import de.valvitor.ui.theme.Accent200
import de.valvitor.ui.theme.Accent500
import de.valvitor.ui.theme.Accent900
import de.valvitor.ui.theme.Primary600
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
private fun emptyRowText(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 30.dp),
        color = Accent500,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun LoadingRow(text: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = Primary600
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(text = text, color = Accent500)
    }
}

@Composable
private fun HomeFooter() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Accent900)
            .padding(horizontal = 18.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = "Musterstadter Tischtennisclub",
            color = Color.White,
            style = MaterialTheme.typography.titleLarge
        )
        Text(
            text = "Tischtennis in Musterstadt seit 1954",
            color = Accent200,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

private fun formatDate(raw: String, outputPattern: String): String {
    // Any parse or pattern failure falls back to the raw input. New formatters are built on each
    // call because SimpleDateFormat is not thread-safe.
    return runCatching {
        val input = SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY)
        val output = SimpleDateFormat(outputPattern, Locale.GERMANY)
        val parsed = input.parse(raw) ?: return raw
        output.format(parsed)
    }.getOrDefault(raw)
}

private fun formatMatchDate(raw: String): String {
    return runCatching {
        val input = SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY)
        val output = SimpleDateFormat("EEE dd.MM.yyyy", Locale.GERMANY)
        // Only the part before the first space is parsed, so a trailing time is dropped both on
        // success and on failure.
        val parsed = input.parse(raw.substringBefore(' ')) ?: return raw.substringBefore(' ')
        output.format(parsed)
    }.getOrDefault(raw.substringBefore(' '))
}

private fun formatNewsDate(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    return runCatching {
        val input = SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY)
        val output = SimpleDateFormat("dd. MMMM yyyy", Locale.GERMANY)
        // take(10) keeps only the leading "yyyy-MM-dd" part, so a full timestamp still parses. On
        // failure that ten-character prefix is shown instead.
        val parsed = input.parse(raw.take(10)) ?: return raw.take(10)
        output.format(parsed)
    }.getOrDefault(raw.take(10))
}

/**
 * A null or blank key falls back to the id, so every section still gets a key.
 */
private fun homeSectionKey(section: HomepageSectionDto): String =
    section.key?.takeIf { it.isNotBlank() } ?: section.id

/**
 * The age group is part of the key, so teams with the same name in different age groups stay
 * distinct.
 */
private fun teamOptionKey(option: HomeSpielplanTeamOption): String =
    "${option.teamName}|${option.teamAgeGroup}"

/**
 * Turns a "YY--YY" season into "20YY/YY", so "24--25" becomes "2024/25". Anything else is returned
 * unchanged, and a blank value shows as "-".
 */
private fun formatSeasonLabel(season: String): String {
    val match = Regex("^(\\d{2})--(\\d{2})$").find(season)
    if (match == null) return season.ifBlank { "-" }
    return "20${match.groupValues[1]}/${match.groupValues[2]}"
}
