/*
 * Renders three public information pages inside PublicPage: team playing systems filterable by
 * category, club championship results filterable by year with player portraits, and a static rules
 * page whose buttons pass links to openPublicUri. The two data-driven screens collect a state flow
 * from a Hilt view model and show a loading or error item first. Otherwise they derive their
 * filter buttons and visible entries from that state each time they recompose. The chosen filter
 * lives in rememberSaveable, and the championship screen also keeps the tapped portrait as a pair
 * that drives an enlarged-image dialog.
 */
package de.valvitor.ui.screens.publicpages

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import de.valvitor.repositories.MeisterschaftResult
import de.valvitor.repositories.Spielsystem
import de.valvitor.ui.theme.accent100
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600

/**
 * Lists the systems supplied by the view model under a row of category buttons, and passes the
 * view model's refresh to the error item as its retry action.
 */
@Composable
fun SpielsystemeScreen(
    navController: NavController,
    showBackButton: Boolean,
    model: SpielsystemeViewModel = hiltViewModel()
) {
    // collectAsState subscribes to the state flow, so each new emission recomposes the screen and
    // recomputes the category list and visible systems below.
    val state by model.state.collectAsState()
    // "Alle Kategorien" disables the category filter
    var selectedCategory by rememberSaveable { mutableStateOf("Alle Kategorien") }
    // Categories come from the data itself: blank ones are dropped, duplicates merged and the rest
    // sorted alphabetically. For example, systems in "B", "A", "B" and "" give the buttons A and
    // B, with the catch-all entry appended after them.
    val categories = state.systems.map { it.category }.filter { it.isNotBlank() }.distinct().sorted()
    // A saved category that no longer occurs in the data produces an empty list here rather than
    // falling back to all systems.
    val visibleSystems =
        if (selectedCategory == "Alle Kategorien") state.systems else state.systems.filter { it.category == selectedCategory }

    PublicPage(
        controller = navController,
        showBackButton = showBackButton,
        title = "Spielsysteme",
        subtitle = "Übersicht der verschiedenen Mannschafts-Spielsysteme im Tischtennis"
    ) {
        // The branches are checked in order, so loading takes precedence over an error, and no
        // list content appears until both are cleared.
        when {
            state.loading -> item { PublicLoading() }
            state.error != null -> item { PublicError(state.error.orEmpty(), model::refresh) }
            else -> {
                item {
                    // Horizontal scrolling keeps every button reachable when there are more
                    // categories than fit the screen width.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        (categories + "Alle Kategorien").forEach { category ->
                            CategoryButton(category, category == selectedCategory) { selectedCategory = category }
                        }
                    }
                }
                // Each system becomes its own item, in the order the view model supplied.
                visibleSystems.forEach { system ->
                    item { SpielsystemCard(system) }
                }
                // The hint panel always comes last, even when the filter leaves no systems.
                item { InfoPanel("Hinweis zur Auswahl der Spielsysteme", listOf("Welches Spielsystem gewählt wird, hängt von der Spielklasse ab.", "Die konkreten Voraussetzungen entnehmen Sie bitte den jeweils gültigen Durchführungsbestimmungen.")) }
            }
        }
    }
}

/**
 * Used by both filterable screens. The selected flag only switches colours, while the caller owns
 * the selection and changes it in onClick.
 */
@Composable
private fun CategoryButton(label: String, selected: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(7.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (selected) primary600 else Color.White,
            contentColor = if (selected) Color.White else accent700
        )
    ) { Text(label) }
}

@Composable
private fun SpielsystemCard(system: Spielsystem) {
    PublicCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // weight(1f) lets a long name take the remaining width and wrap, while the category
            // badge keeps its natural size at the right edge.
            Text(system.name, Modifier.weight(1f), color = accent900, style = MaterialTheme.typography.titleLarge)
            Surface(shape = RoundedCornerShape(20.dp), color = primary100) {
                Text(system.category, Modifier.padding(horizontal = 9.dp, vertical = 5.dp), color = primary600, style = MaterialTheme.typography.labelSmall)
            }
        }
        Text(system.teamSize, color = primary600, fontWeight = FontWeight.SemiBold)
        Text(system.description, color = accent700)
        Text("Spielabfolge: ${system.sequence}", color = accent500)
        Text(system.gameCount, color = accent500)
        Text("Besonderheiten: ${system.features}", color = accent500)
    }
}

/**
 * Filters results by year, groups the visible results into one card per year, and lets a tapped
 * portrait open a full-size dialog.
 */
@Composable
fun VereinsmeisterschaftenScreen(
    navController: NavController,
    showBackButton: Boolean,
    model: VereinsmeisterschaftenViewModel = hiltViewModel()
) {
    val state by model.state.collectAsState()
    // "Alle Jahre" disables the year filter
    var selectedYear by rememberSaveable { mutableStateOf("Alle Jahre") }
    // Image path and player name shown in the enlarged portrait dialog
    var selectedImage by rememberSaveable { mutableStateOf<Pair<String, String>?>(null) }
    // Years are sorted descending as strings, which matches numeric order while all years have the
    // same number of digits, e.g. "2024" before "2023".
    val years = state.results.map { it.year }.filter { it.isNotBlank() }.distinct().sortedDescending()
    val visibleResults =
        if (selectedYear == "Alle Jahre") state.results else state.results.filter { it.year == selectedYear }

    PublicPage(
        controller = navController,
        showBackButton = showBackButton,
        title = "Vereinsmeisterschaften",
        subtitle = "Die Ergebnisse unserer Vereinsmeisterschaften der letzten Jahre"
    ) {
        when {
            state.loading -> item { PublicLoading() }
            state.error != null -> item { PublicError(state.error.orEmpty(), model::refresh) }
            else -> {
                item {
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        (years + "Alle Jahre").forEach { year ->
                            CategoryButton(year, selectedYear == year) { selectedYear = year }
                        }
                    }
                }
                // groupBy keeps each year's results together, and toSortedMap with a descending
                // comparator puts the newest year first. With a year selected, only one card
                // remains.
                visibleResults.groupBy { it.year }.toSortedMap(compareByDescending { it }).forEach { (year, yearResults) ->
                    item {
                        // The card reports an image path and player name. Storing them in
                        // selectedImage makes the dialog below appear.
                        ChampionshipYearCard(year, yearResults) { image, name -> selectedImage = image to name }
                    }
                }
                item {
                    // The totals use state.results rather than visibleResults, so they do not
                    // change with the year filter. A single winner is any rank "1" entry whose
                    // category contains "Einzel", while a double winner needs the category to be
                    // exactly "Doppel".
                    val singleWinners = state.results.count { it.rank == "1" && it.category.contains("Einzel") }
                    val doubleWinners = state.results.count { it.rank == "1" && it.category == "Doppel" }
                    Surface(shape = RoundedCornerShape(8.dp), color = primary600) {
                        Row(
                            Modifier.fillMaxWidth().padding(18.dp),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Counts the distinct non-blank years, the same list that feeds the
                            // filter buttons.
                            Statistic("${years.size}", "Jahre")
                            Statistic("$singleWinners", "Einzelgewinner")
                            Statistic("$doubleWinners", "Doppelgewinner")
                        }
                    }
                }
            }
        }
    }

    // Declared outside PublicPage so the dialog overlays the page, and both dismissing and the
    // close button clear selectedImage to hide it. The image URL base comes from the
    // valvitor.imageBaseUrl system property or a fallback. Trailing slashes are trimmed so exactly
    // one slash precedes api/personen.
    selectedImage?.let { (image, name) ->
        AlertDialog(
            onDismissRequest = { selectedImage = null },
            confirmButton = { Button(onClick = { selectedImage = null }) { Text("Schließen") } },
            title = { Text(name) },
            text = {
                AsyncImage(
                    model = "${(System.getProperty("valvitor.imageBaseUrl") ?: "https://verein.example/").trimEnd('/')}/api/personen/$image",
                    contentDescription = name,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit
                )
            }
        )
    }
}

/**
 * Renders one year as an optional highlighted note followed by results grouped by category, each
 * row showing rank, portraits and player names.
 */
@Composable
private fun ChampionshipYearCard(
    year: String,
    results: List<MeisterschaftResult>,
    onPlayerClick: (String, String) -> Unit
) {
    PublicCard(title = year) {
        // Only the first non-blank note among the year's results is shown, and later notes are not
        // displayed.
        results.map { it.note }.firstOrNull { it.isNotBlank() }?.let { note ->
            Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFFFEF3C7)) {
                Text(note, Modifier.fillMaxWidth().padding(10.dp), color = Color(0xFF92400E))
            }
        }
        // Results with a blank category are skipped, and groupBy keeps categories in the order
        // they first appear in the list.
        results.filter { it.category.isNotBlank() }.groupBy { it.category }.forEach { (category, categoryResults) ->
            Text(category, Modifier.padding(top = 6.dp), color = accent900, fontWeight = FontWeight.SemiBold)
            // Within a category, rows are ordered by the rank text.
            categoryResults.sortedBy { it.rank }.forEach { result ->
                val players = listOf(result.playerOne, result.playerTwo).filter { it.isNotBlank() }.joinToString(" / ")
                // First-place rows reuse the note's highlight colour, and all other ranks use
                // accent100.
                Surface(shape = RoundedCornerShape(6.dp), color = if (result.rank == "1") Color(0xFFFEF3C7) else accent100) {
                    Row(
                        Modifier.fillMaxWidth().padding(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text("${result.rank}.", color = accent900, fontWeight = FontWeight.Bold)
                        // A portrait appears only for a non-blank image path and reports its own
                        // player's name. The first portrait sits before the joined names and the
                        // second after them.
                        result.imageOne.takeIf { it.isNotBlank() }?.let { image ->
                            Portrait(image, result.playerOne) { onPlayerClick(image, result.playerOne) }
                        }
                        // The non-blank names of both player slots are joined with " / ", so a
                        // singles row shows one name and a doubles row shows "A / B".
                        Text(players, Modifier.weight(1f), color = accent900)
                        result.imageTwo.takeIf { it.isNotBlank() }?.let { image ->
                            Portrait(image, result.playerTwo) { onPlayerClick(image, result.playerTwo) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The thumbnail URL follows the same base rule as the dialog and adds width and height 48 query
 * parameters. The image is cropped into a 32 dp circle that is also the click target.
 */
@Composable
private fun Portrait(image: String, name: String, onClick: () -> Unit) {
    AsyncImage(
        model = "${(System.getProperty("valvitor.imageBaseUrl") ?: "https://verein.example/").trimEnd('/')}/api/personen/$image?width=48&height=48",
        contentDescription = name,
        modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        contentScale = ContentScale.Crop
    )
}

/**
 * One figure of the summary bar, with the value in large white text above its label.
 */
@Composable
private fun Statistic(value: String, label: String) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(value, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text(label, color = primary100, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Static page with no view model or state: cards and buttons that call openPublicUri with the
 * current Context.
 */
@Composable
fun RegelnScreen(navController: NavController, showBackButton: Boolean) {
    val context = LocalContext.current
    // Held in one value because both the first card and the closing panel open it.
    val rulesUrl = "https://www.tischtennis.de/dttb/regeln-satzung/satzung-ordnungen.html"
    PublicPage(
        controller = navController,
        showBackButton = showBackButton,
        title = "Tischtennis-Regeln",
        subtitle = "Offizielle Regeln und Bestimmungen für den Tischtennissport"
    ) {
        item {
            PublicCard(title = "Offizielles ITTF-Reglement") {
                Text("Die offiziellen Regeln des Internationalen Tischtennis-Verbands gelten weltweit für Wettkämpfe und Turniere.", color = accent700)
                Button(
                    onClick = { openPublicUri(context, rulesUrl) },
                    colors = ButtonDefaults.buttonColors(containerColor = primary600)
                ) { Text("DTTB-Regeln anzeigen") }
            }
        }
        item {
            PublicCard(title = "Tischtennis-Regeln Light") {
                Text("Eine kompakte Übersicht der wichtigsten Regeln für Einsteiger und Hobbyspieler.", color = accent700)
                // Unlike the other buttons, this one passes a relative path, so how it resolves is
                // left to openPublicUri.
                Button(
                    onClick = { openPublicUri(context, "/documents/Tischtennisregeln%20light.pdf") },
                    colors = ButtonDefaults.buttonColors(containerColor = primary600)
                ) { Text("Tischtennis-Regeln Light") }
            }
        }
        item { Text("Grundlegende Regeln", color = accent900, style = MaterialTheme.typography.headlineSmall) }
        // Each title-text pair becomes a separate card, in list order.
        listOf(
            "Spielfeld" to "",
            "Ball" to "Durchmesser: 40 mm. Gewicht: 2,7 g.",
            "Schläger" to "Belag: schwarz und farbig. Holz: mindestens 85 Prozent.",
            "Aufschlag" to "Ball muss sichtbar mindestens 16 cm hochgeworfen werden.",
            "Satz" to "Gewinn bei 11 Punkten mit mindestens 2 Punkten Vorsprung.",
            "Spiel" to "Best of 5 oder 7 Sätze; Aufschlagwechsel alle 2 Punkte."
        ).forEach { (title, text) ->
            item { PublicCard(title = title) { Text(text, color = accent700) } }
        }
        // The closing panel repeats the link to the official rules on the primary colour.
        item {
            Surface(shape = RoundedCornerShape(8.dp), color = primary600) {
                Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                    Text("Weitere Informationen", color = Color.White, style = MaterialTheme.typography.titleLarge)
                    Text("Für regionale Turniere können ergänzende Bestimmungen gelten.", color = primary100)
                    Button(onClick = { openPublicUri(context, rulesUrl) }) { Text("Offizielle Regeln") }
                }
            }
        }
    }
}
