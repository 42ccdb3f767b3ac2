/*
 * Renders the match-schedule screen from the view model's state flow and passes the user's filter
 * choices back to the view model. SpielplanScreen collects the state and always shows a header and
 * FilterPanel first. It then picks exactly one body: a spinner, an error panel with retry, an
 * empty panel, or a summary card followed by one MatchRow per filtered match. FilterPanel builds
 * its dropdowns with the generic SelectMenu, and each menu keeps its own remembered open flag.
 * Selections and the load button only call the view model, and the list redraws when the collected
 * state changes.
 */
package de.valvitor.ui.screens.spielplan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.SpielDto
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * showBackButton only decides whether the back TextButton is drawn; pressing it pops the given
 * NavController's back stack.
 */
@Composable
fun SpielplanScreen(
    navController: NavController,
    showBackButton: Boolean = true,
    model: SpielplanViewModel = hiltViewModel()
) {
    // Every new SpielplanUiState triggers a recomposition, and all branches below read this one
    // snapshot.
    val state by model.state.collectAsState()
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            if (showBackButton) {
                TextButton(
                    onClick = { navController.popBackStack() },
                    content = { Text("Zurück") }
                )
            }
            Text("Spielpläne", modifier = Modifier.padding(top = 15.dp), style = MaterialTheme.typography.displayLarge, color = accent900)
            Text("Alle Spielpläne der Mannschaften", modifier = Modifier.padding(top = 5.dp, bottom = 15.dp), color = accent500)
        }
        item {
            FilterPanel(
                state = state,
                onSeasonSelected = model::selectSeason,
                onWettbewerbSelected = model::selectWettbewerb,
                onTeamSelected = model::selectTeam,
                onLoad = { model.load() }
            )
        }
        // The check order matters: loading beats error, and error beats an empty spiele list. So
        // an old error stays hidden while a load runs, and a failed load is not reported as "Keine
        // Spiele".
        if (state.loading) {
            item { LoadingPlan() }
        } else if (state.error != null) {
            item {
                // This branch already knows error is non-null, but state is a delegated local and
                // cannot be smart-cast, so the elvis only satisfies the type.
                StatusPanel("Fehler beim Laden", state.error ?: "")
                Button(
                    onClick = { model.load() },
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text("Erneut versuchen") }
                )
            }
        } else if (state.spiele.isEmpty()) {
            item { StatusPanel("Keine Spiele", "Für diese Auswahl wurden keine Spiele gefunden.") }
        } else {
            item {
                Surface(shape = RoundedCornerShape(9.dp), color = Color.White, shadowElevation = 2.dp) {
                    Column(Modifier.fillMaxWidth().padding(16.dp)) {
                        Text("Spielplan", color = accent900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
                        // Counts the filtered matches against all loaded ones; for example, a team
                        // filter that keeps 4 of 12 matches shows "4 von 12 Einträgen".
                        Text(
                            "${state.selectedWettbewerb.label} - ${state.filtered.size} von ${state.spiele.size} Einträgen",
                            modifier = Modifier.padding(top = 4.dp),
                            color = accent500,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            // Reached when matches were loaded but the filtered list is empty, so this text is
            // distinct from the "Keine Spiele" case above.
            if (state.filtered.isEmpty()) {
                item { StatusPanel("Keine Treffer", "Für die gewählte Mannschaft gibt es keine Spiele.") }
            } else {
                // Rows follow the order of state.filtered and carry no explicit keys, so Compose
                // identifies them by position.
                items(state.filtered) { MatchRow(it) }
            }
        }
    }
}

@Composable
private fun FilterPanel(
    state: SpielplanUiState,
    onSeasonSelected: (String) -> Unit,
    onWettbewerbSelected: (Wettbewerb) -> Unit,
    onTeamSelected: (String) -> Unit,
    onLoad: () -> Unit
) {
    Surface(shape = RoundedCornerShape(10.dp), color = Color.White, shadowElevation = 3.dp) {
        Column(Modifier.fillMaxWidth().padding(15.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The season menu is hidden while the seasons list is empty. Its label is looked up by
            // slug and falls back to the raw slug, or to an empty string when nothing is selected;
            // SelectMenu then shows "-".
            if (state.seasons.isNotEmpty()) {
                SelectMenu(
                    title = "Saison",
                    selected = state.seasons.firstOrNull { it.slug == state.selectedSeason }?.label ?: state.selectedSeason.orEmpty(),
                    options = state.seasons,
                    optionLabel = { it.label },
                    onSelect = { onSeasonSelected(it.slug) }
                )
            }
            // Offers every Wettbewerb entry in declaration order, so adding an enum constant adds
            // it here too.
            SelectMenu(
                title = "Wettbewerb",
                selected = state.selectedWettbewerb.label,
                options = Wettbewerb.entries.toList(),
                optionLabel = { it.label },
                onSelect = onWettbewerbSelected
            )
            // Team names serve as their own labels; with an empty teams list the menu opens with
            // no items.
            SelectMenu(
                title = "Mannschaft",
                selected = state.selectedTeam,
                options = state.teams,
                optionLabel = { it },
                onSelect = onTeamSelected
            )
            // Disabled while state.loading is true, so the panel cannot start a load while one is
            // running; the retry button exists only outside the loading branch.
            Button(
                onClick = onLoad,
                enabled = !state.loading,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = primary600),
                content = { Text("Spielplan laden") }
            )
            // Unlike the summary card, this line is shown in every state, so during loading or
            // after an error it shows whatever counts the state currently holds.
            Text("${state.selectedWettbewerb.label} - ${state.selectedTeam} (${state.filtered.size} von ${state.spiele.size} Einträgen)", color = accent500, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun <T> SelectMenu(title: String, selected: String, options: List<T>, optionLabel: (T) -> String, onSelect: (T) -> Unit) {
    // Remembered per call site, so each of the three menus opens on its own; both dismissing and
    // picking reset it to false.
    var expanded by remember { mutableStateOf(false) }
    Column {
        Text(title, color = accent700, style = MaterialTheme.typography.labelSmall)
        Box {
            OutlinedButton(
                onClick = { expanded = true },
                modifier = Modifier.fillMaxWidth(),
                content = {
                    Text(selected.ifBlank { "-" }, modifier = Modifier.weight(1f), textAlign = TextAlign.Start)
                    Text("v")
                }
            )
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Each item closes the menu before calling onSelect, so the callback runs with the
                // menu already marked closed.
                options.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(optionLabel(option)) },
                        onClick = { expanded = false; onSelect(option) }
                    )
                }
            }
        }
    }
}

/**
 * Lays out one match in three rows: the date with an optional score, home against guest, then
 * round on the left with age class and Staffel on the right.
 */
@Composable
fun MatchRow(dto: SpielDto) {
    Surface(shape = RoundedCornerShape(9.dp), color = Color.White, shadowElevation = 1.dp) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(formatTermin(dto.termin), color = accent900, fontWeight = FontWeight.SemiBold)
                // The score is shown if either side is non-blank, so a single known value prints
                // with an empty other side around the colon.
                if (dto.spieleHeim.isNotBlank() || dto.spieleGast.isNotBlank()) {
                    Text("${dto.spieleHeim}:${dto.spieleGast}", color = primary600, fontWeight = FontWeight.Bold)
                }
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(dto.heimMannschaft.ifBlank { "-" }, modifier = Modifier.weight(1f), color = accent900)
                Text(" - ", color = accent500)
                Text(dto.gastMannschaft.ifBlank { "-" }, modifier = Modifier.weight(1f), color = accent900, textAlign = TextAlign.End)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // runde is nullable and shows as empty text when null, while the blank team and
                // age-class fields fall back to "-".
                Text(dto.runde.orEmpty(), color = accent500, style = MaterialTheme.typography.labelSmall)
                Column(horizontalAlignment = Alignment.End) {
                    Text(dto.altersklasse.ifBlank { "-" }, color = accent700, style = MaterialTheme.typography.labelSmall)
                    Text(formatStaffel(dto.staffel), color = accent500, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * A centred spinner with a caption, used as the only body item while state.loading is true.
 */
@Composable fun LoadingPlan() {
    Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = primary600)
        Text("Spielpläne werden geladen...", modifier = Modifier.padding(top = 12.dp), color = accent500)
    }
}

/**
 * A shared card for the error, no-matches and no-hits messages, with the title above the centred
 * message.
 */
@Composable fun StatusPanel(title: String, message: String) {
    Surface(shape = RoundedCornerShape(10.dp), color = Color.White, shadowElevation = 2.dp) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 34.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = accent900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
            Text(message, modifier = Modifier.padding(top = 8.dp), color = accent500, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Parses the "dd.MM.yyyy HH:mm" form and reformats it with an abbreviated German weekday in front.
 * runCatching turns any parse failure, including the !! on a null result, into the raw input.
 * SimpleDateFormat.parse(String) needs only a prefix of the text to match, so extra trailing text
 * is accepted and dropped.
 */
private fun formatTermin(value: String): String = runCatching {
    SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).parse(value).let { SimpleDateFormat("EEE dd.MM.yyyy, HH:mm", Locale.GERMANY).format(it!!) }
}.getOrDefault(value)

/**
 * Trims the value, removes a single leading uppercase "E", then trims the start again; for example
 * " E 3 " becomes "E 3", then " 3", then "3". Values without the prefix come back merely trimmed.
 */
private fun formatStaffel(value: String): String = value.trim().removePrefix("E").trimStart()
