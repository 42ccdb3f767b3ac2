/*
 * Shows a scrollable list of upcoming appointments from a view model's state, with a heading block
 * first and a notice panel last. Between them, the list shows a loading panel, an error panel with
 * a retry button, an empty panel, or one card per entry. TermineScreen collects the model's state,
 * so each emitted state rebuilds the list. Cards format the date string through datePart, which
 * returns the raw string whenever parsing fails, and fullDate adds an optional time to it.
 */
package de.valvitor.ui.screens.termine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.TerminDto
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600
import de.valvitor.ui.theme.primary900
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun TermineScreen(
    navController: NavController,
    showHeader: Boolean = true,
    model: TermineViewModel = hiltViewModel()
) {
    // Reading the model's state here makes every new value recompose the whole LazyColumn.
    val state by model.state.collectAsState()
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The back button and title sit in a single lazy item, so they scroll away with the
        // entries instead of staying pinned.
        item {
            if (showHeader) {
                // The back button only pops the navigation stack, and it is left out entirely when
                // showHeader is false.
                PageHeader(onBack = { navController.popBackStack() })
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 30.dp, bottom = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Termine & Events", color = accent900, style = MaterialTheme.typography.displayLarge)
                Spacer(Modifier.size(13.dp))
                // The size call sets both dimensions, giving a 74 by 4 dp bar, so the width call
                // before it changes nothing.
                Box(Modifier.width(74.dp).size(74.dp, 4.dp).background(primary600))
                Text(
                    "Alle kommenden Termine und Veranstaltungen des Musterverein",
                    color = accent500,
                    modifier = Modifier.padding(top = 17.dp),
                    textAlign = TextAlign.Center
                )
            }
        }

        when {
            // Branch order decides precedence: loading wins over everything, and a set error hides
            // the list even if termine still holds entries.
            state.loading -> item { LoadingPanel() }
            state.error != null -> item {
                // The branch guard already ensures error is non-null; orEmpty just yields a String
                // without relying on a smart cast.
                EmptyPanel(state.error.orEmpty())
                // Retry hands model::load straight to the button, and its result comes back
                // through the collected state.
                Button(onClick = model::load, modifier = Modifier.fillMaxWidth()) { Text("Erneut laden") }
            }
            state.termine.isEmpty() -> item { EmptyPanel("Aktuell sind im Klub-Kalender keine Termine eingetragen.") }
            else -> items(state.termine) { termin -> TerminCard(termin) }
        }
        // The notice panel is added after whichever branch ran, so it shows in every state.
        item { NoticePanel() }
    }
}

@Composable
private fun PageHeader(onBack: () -> Unit) {
    TextButton(onClick = onBack) { Text("‹ Zurück") }
}

@Composable
private fun TerminCard(dto: TerminDto) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        shadowElevation = 3.dp
    ) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.Top) {
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = primary600
            ) {
                Column(
                    Modifier
                        .width(64.dp)
                        .padding(vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The badge splits the date into day and short month, so "2024-03-07" shows
                    // "07" on top. If parsing fails, both lines show the whole raw string.
                    Text(datePart(dto.datum, "dd"), color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text(datePart(dto.datum, "MMM"), color = Color.White, style = MaterialTheme.typography.labelSmall)
                }
            }
            // weight(1f) gives this column the width left over after the date badge and the
            // optional category chip.
            Column(Modifier.weight(1f).padding(horizontal = 13.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(dto.titel, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold, color = accent900)
                // Description and category render only when present and not blank, so an empty
                // string adds no empty Text.
                dto.beschreibung?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = accent700)
                }
                Text(fullDate(dto), color = accent500, style = MaterialTheme.typography.labelSmall)
            }
            dto.kategorie?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it,
                    modifier = Modifier
                        .background(primary100, RoundedCornerShape(16.dp))
                        .padding(horizontal = 8.dp, vertical = 5.dp),
                    color = primary900,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

@Composable
internal fun LoadingPanel() {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 38.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = primary600)
        Text("Termine werden geladen...", color = accent500, modifier = Modifier.padding(top = 12.dp))
    }
}

@Composable
internal fun EmptyPanel(message: String) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        shadowElevation = 3.dp
    ) {
        Column(
            Modifier.fillMaxWidth().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This heading is fixed, so an error message passed in from the error branch also
            // appears under it.
            Text("Keine kommenden Termine", color = accent900, style = MaterialTheme.typography.titleLarge)
            Text(
                message,
                color = accent500,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}

@Composable
internal fun NoticePanel() {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFFEF2F2),
        modifier = Modifier.padding(top = 16.dp)
    ) {
        Column(Modifier.padding(22.dp)) {
            Text("Hinweise", color = accent900, style = MaterialTheme.typography.titleLarge)
            listOf(
                "Bitte meldet euch rechtzeitig für Events an",
                "Kurzfristige Änderungen werden per E-Mail kommuniziert",
                "Fotos von Events werden teilweise auf der Website veröffentlicht",
                "Fragen gehen an: info@musterverein.example"
            ).forEach {
                // Each notice line gets a leading hyphen as its bullet.
                Text("- $it", color = accent700, modifier = Modifier.padding(top = 6.dp))
            }
        }
    }
}

/**
 * Parses with a fresh formatter on each call. parse(String) reads only a leading date and ignores
 * any trailing text. Any exception, including the !! on a null result, is caught, and the input
 * comes back unchanged.
 */
private fun datePart(value: String, pattern: String): String =
    runCatching {
        val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY).parse(value)!!
        SimpleDateFormat(pattern, Locale.GERMANY).format(parsed)
    }.getOrDefault(value)

private fun fullDate(termin: TerminDto): String {
    // For example, "2024-03-07" becomes "Donnerstag, 7. März 2024" with German day and month
    // names.
    val datum = datePart(termin.datum, "EEEE, d. MMMM yyyy")
    // A blank time counts as absent, just like null.
    val zeit = termin.uhrzeit?.takeIf { it.isNotBlank() }
    // With uhrzeit "18:30" the result is "Donnerstag, 7. März 2024 - 18:30 Uhr"; without a time,
    // only the date is shown.
    return if (zeit == null) datum else "$datum - $zeit Uhr"
}
