package de.valvitor.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.valvitor.data.NewsDto
import de.valvitor.data.SpielDto
import de.valvitor.ui.components.RichText
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900

@Composable
private fun ColumnScope.HomeGamesSectionContent(loading: Boolean, matches: List<SpielDto>, onShowAll: () -> Unit) {
    // Loading is checked before emptiness, so an empty list shows the loading row rather than the
    // "no games" message until loading is false.
    if (loading) LoadingRow("Spielplan wird geladen...") else if (matches.isEmpty()) EmptyRow("Derzeit sind keine Spiele geplant.") else matches.forEach { MatchCard(it) }
    // The "show all" action appears in all three states: loading, empty and filled.
    PrimaryAction("Alle Spiele anzeigen", onShowAll)
}

@Composable
private fun HomeNewsSection(news: List<NewsDto>, onNewsClick: (NewsDto) -> Unit) {
    HomeSection("Aktuelles", "Die neuesten Nachrichten aus unserem Verein", Color.White) {
        // Each card reports its own item on click; an empty list gives the section header with no
        // cards.
        news.forEach { item ->
            Surface(Modifier.fillMaxWidth().padding(bottom = 10.dp).clickable { onNewsClick(item) }, shape = RoundedCornerShape(12.dp), color = Color(0xFFFAFAFA), tonalElevation = 0.dp) {
                Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    Text(formatNewsDate(item.created), color = accent500, style = MaterialTheme.typography.labelSmall)
                    Text(item.title, color = accent900, style = MaterialTheme.typography.titleLarge)
                    RichText(item.content)
                }
            }
        }
    }
}

@Composable
private fun HomeActionSection(goMitglied: () -> Unit, goKontakt: () -> Unit) {
    // Passes no title or subtitle, and uses the light grey that the news cards use.
    HomeSection(null, null, Color(0xFFFAFAFA)) {
        ActionCard(
            "Mitglied werden",
            "Werden Sie Teil unserer Tischtennisfamilie und profitieren Sie von Training, Wettkämpfen und Gemeinschaft.",
            "Mehr erfahren",
            goMitglied,
        )
        ActionCard(
            "Kontakt aufnehmen",
            "Haben Sie Fragen oder möchten ein kostenloses Probetraining vereinbaren? Wir freuen uns auf Ihre Nachricht!",
            "Jetzt kontaktieren",
            goKontakt,
        )
    }
}

/**
 * Single-card section on white, unlike the light grey of HomeActionSection.
 */
@Composable
private fun HomeExtraActionSection(title: String, text: String, buttonText: String, onClick: () -> Unit) {
    HomeSection(null, null, Color.White) {
        ActionCard(title, text, buttonText, onClick)
    }
}
