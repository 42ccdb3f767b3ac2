/*
 * Renders the team overview and a single team's detail page as lazy lists, each reading its state
 * from a Hilt view model. Both screens hand their items to TeamPage, which puts a shared header
 * item first. Within each screen a `when` checks loading, then error, then empty, so only one of
 * those branches shows at a time. Static slots come from MannschaftenScreenContents, imported as
 * Slots. The league table uses the same 560 dp breakpoint in its header and rows, so the columns
 * line up.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.LeagueTableRowDto
import de.valvitor.repositories.Mannschaft
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.screens.mannschaften.MannschaftenScreenContents as Slots
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600

/**
 * Lists all teams. The Spielplan link is added after whichever branch runs, so it also shows while
 * loading or on error.
 */
@Composable
fun MannschaftenScreen(navController: NavController, showHeader: Boolean, model: MannschaftenViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    TeamPage(navController, showHeader, "Mannschaften", "Unsere Mannschaften im Spielbetrieb") {
        when {
            // If loading and error are both set, only the spinner shows, because loading is
            // checked first.
            state.loading -> item(content = Slots.teamsLoadingItem)
            state.error != null -> item {
                Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
                Button(onClick = model::load, content = Slots.retryButtonLabel)
            }
            state.teams.isEmpty() -> item(content = Slots.noTeamsItem)
            else -> {
                // Built each time this list content runs and shared by every index passed in
                // below.
                val teamItem = MannschaftenTeamItem(state.teams, navController)
                items(state.teams.size) { with(teamItem) { invoke(it) } }
            }
        }
        item { OutlinedButton(onClick = { navController.navigate(Destinations.Spielplan.route) }, content = Slots.spielplanButtonLabel) }
    }
}

/** One team: its games in the current season and, when it has a league page, its table. */
@Composable
fun MannschaftDetailScreen(slug: String, navController: NavController, showHeader: Boolean, model: MannschaftDetailViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    // Keyed on slug, so the load runs on first composition and again only when the slug changes,
    // not on every recomposition.
    LaunchedEffect(slug) { model.load(slug) }
    // Until the team is known, the title falls back to "Mannschaft" and the null subtitle is
    // hidden by TeamPage.
    TeamPage(navController, showHeader, state.team?.mannschaft ?: "Mannschaft", state.team?.liga) {
        when {
            state.isLoading -> item(content = Slots.gamesLoadingItem)
            // A games error replaces the whole body, so the table section is not shown either.
            state.error != null -> item { Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error) }
            else -> {
                // Every double hyphen in the season becomes a slash, so "A--B" reads "A/B".
                item { SectionTitle("Spiele der Saison ${state.season.replace("--", "/")}") }
                if (state.games.isEmpty()) item(content = Slots.noGamesItem)
                else {
                    val matchItem = MannschaftDetailMatchItem(state.games)
                    items(state.games.size) { with(matchItem) { invoke(it) } }
                }
                // The table section follows the games whether or not any games exist. It has its
                // own loading and error flags, so a table failure does not hide the games.
                item { SectionTitle("Tabelle") }
                when {
                    state.isTableLoading -> item(content = Slots.tableLoadingItem)
                    state.tableError != null -> item { Text(state.tableError.orEmpty(), color = MaterialTheme.colorScheme.error) }
                    state.leagueTable.isEmpty() -> item(content = Slots.noTableItem)
                    else -> {
                        // Header, rows and legend are separate items in this order. The header and
                        // each row apply the same 12 dp padding and 560 dp breakpoint, so they
                        // switch layout together.
                        item { Slots.tableHeader() }
                        val rowItem = MannschaftDetailTableRowItem(state.leagueTable)
                        items(state.leagueTable.size) { with(rowItem) { invoke(it) } }
                        item(content = Slots.tableLegendItem)
                    }
                }
            }
        }
    }
}

/**
 * Shared frame: one header item with an optional back link, title and subtitle, then the caller's
 * items in the same list with 12 dp between them.
 */
@Composable
private fun TeamPage(navController: NavController, showHeader: Boolean, title: String, subtitle: String?, content: LazyListScope.() -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // The back link pops the back stack and appears only when showHeader is true; the
            // title is shown either way.
            if (showHeader) TextButton(onClick = { navController.popBackStack() }, content = Slots.backButtonLabel)
            Text(title, modifier = Modifier.padding(top = 18.dp), color = accent900, style = MaterialTheme.typography.displayLarge)
            // A null, empty or whitespace-only subtitle leaves the line out.
            if (!subtitle.isNullOrBlank()) Text(subtitle, modifier = Modifier.padding(top = 6.dp), color = accent500)
        }
        content()
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, modifier = Modifier.padding(top = 10.dp), color = accent900, style = MaterialTheme.typography.titleLarge)
}

/**
 * The whole card is the click target; the league line is skipped when blank.
 */
@Composable
internal fun TeamCard(team: Mannschaft, onClick: () -> Unit) {
    Surface(onClick = onClick, shape = RoundedCornerShape(8.dp), color = Color.White, shadowElevation = 2.dp) {
        Column(Modifier.fillMaxWidth().padding(17.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(team.mannschaft, color = accent900, style = MaterialTheme.typography.titleLarge)
            if (team.liga.isNotBlank()) Text(team.liga, color = accent700)
            Text("Spiele und Tabelle ansehen", color = primary600, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
internal fun Loading() {
    Column(Modifier.fillMaxWidth().padding(30.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = primary600)
    }
}

// Sp = matches, S/U/N = wins, draws, losses; then games and points as "won:lost".
@Composable
internal fun TableMetricsHeader() = Metrics(listOf("Sp", "S", "U", "N", "Spiele", "Punkte"), accent500)

@Composable
internal fun TableLegend() {
    // Explains only the four single-letter abbreviations; "Spiele" and "Punkte" are spelled out in
    // the header.
    Text("Sp = Spiele, S = Siege, U = Unentschieden, N = Niederlagen", Modifier.padding(horizontal = 12.dp), color = accent500, style = MaterialTheme.typography.labelSmall)
}

/** One table row, laid out like the header: place and team above the metrics under 560 dp. */
@Composable
internal fun TableRow(row: LeagueTableRowDto) {
    // Kept in the same order as the header labels, because Metrics sizes columns by index.
    val values = listOf(row.matches, row.wins, row.draws, row.losses, row.games, row.points).map { "$it" }
    // The 12 dp side padding means maxWidth is the row width minus 24 dp.
    BoxWithConstraints(Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 8.dp)) {
        // Place and team name are built once as a lambda, so both layouts below can use them with
        // a different modifier.
        val team = @Composable { modifier: Modifier ->
            Row(modifier, verticalAlignment = Alignment.CenterVertically) {
                // The 55 dp width matches the "Platz" header column in the wide layout.
                Text("${row.position}.", Modifier.width(55.dp), color = accent900, fontWeight = FontWeight.Bold)
                Text(row.teamName, color = accent900)
            }
        }
        // Example: a 600 dp row leaves 576 dp and takes the single-line branch, while a 580 dp row
        // leaves 556 dp and stacks.
        if (maxWidth < 560.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) { team(Modifier); Metrics(values, accent700) }
        } else {
            // weight(1f) gives the team whatever width the metrics leave.
            Row(verticalAlignment = Alignment.CenterVertically) { team(Modifier.weight(1f)); Metrics(values, accent700) }
        }
    }
}

/**
 * Columns are sized by position, not by label: the first four are 34 dp and any after that 64 dp.
 * Six values therefore take 4×34 + 2×64 = 264 dp.
 */
@Composable
private fun Metrics(values: List<String>, color: Color) {
    Row {
        values.forEachIndexed { index, value ->
            Text(value, Modifier.width(if (index < 4) 34.dp else 64.dp), color = color, style = MaterialTheme.typography.labelSmall)
        }
    }
}
