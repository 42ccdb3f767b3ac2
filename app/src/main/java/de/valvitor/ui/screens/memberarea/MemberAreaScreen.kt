/*
 * Renders the member area as one scrolling list: a header with an optional back button, three
 * navigation cards and a birthday card driven by the view model's state. MemberAreaScreen collects
 * the state flow, so each new state value recomposes the list. The birthday list, loading flag and
 * error text go down to BirthdayCard, together with loadBirthdays as its retry action. The cards
 * only call NavController with routes from Destinations, and each BirthdayRow turns the dto's day
 * count into a relative label through relativeBirthdayLabel.
 */
package de.valvitor.ui.screens.memberarea

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.BirthdayDto
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.theme.Accent100
import de.valvitor.ui.theme.Accent500
import de.valvitor.ui.theme.Accent700
import de.valvitor.ui.theme.Accent900
import de.valvitor.ui.theme.Primary100
import de.valvitor.ui.theme.Primary600

@Composable
fun MemberAreaScreen(
    navController: NavController,
    showBackButton: Boolean,
    model: MemberAreaViewModel = hiltViewModel(),
) {
    // Delegating with by keeps this a Compose State, so every emission from the view model
    // triggers recomposition and the three fields read further down stay current.
    val state by model.state.collectAsState()

    // Only three items are ever added, and the 18dp spacing applies between those items, not
    // between the texts inside the header item.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            // The back button appears only when the caller asks for it; popping the back stack
            // returns to whatever screen opened this one.
            if (showBackButton) {
                TextButton(onClick = { navController.popBackStack() }) { Text("Zurück") }
            }
            Text("Mitgliederbereich", color = Accent900, style = MaterialTheme.typography.displayLarge)
            Text(
                "Alles Wichtige für Vereinsmitglieder.",
                color = Accent500,
                modifier = Modifier.padding(top = 8.dp),
            )
        }

        item {
            MemberAreaCardGrid(navController = navController)
        }

        // Passing the method reference lets the retry button rerun the view model's load without
        // BirthdayCard knowing about the view model.
        item {
            BirthdayCard(
                birthdays = state.birthdays,
                loading = state.loading,
                errorMessage = state.error,
                onRetry = model::loadBirthdays,
            )
        }
    }
}

@Composable
private fun MemberAreaCardGrid(navController: NavController) {
    // A plain Column is enough here because the card set is fixed at three and lives inside a
    // single lazy item.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Each card navigates by route string, so a target screen must be registered under that
        // Destinations route in the nav graph.
        MemberAreaCard(
            title = "Mein Profil",
            subtitle = "Persönliche Daten und Passwort verwalten",
            icon = "P",
            onClick = { navController.navigate(Destinations.Profile.route) },
        )
        MemberAreaCard(
            title = "Mitglieder",
            subtitle = "Kontaktdaten der Vereinsmitglieder",
            icon = "M",
            onClick = { navController.navigate(Destinations.Members.route) },
        )
        MemberAreaCard(
            title = "News",
            subtitle = "Neuigkeiten und Ankündigungen",
            icon = "N",
            onClick = { navController.navigate(Destinations.MemberNews.route) },
        )
    }
}

@Composable
private fun MemberAreaCard(title: String, subtitle: String, icon: String, onClick: () -> Unit) {
    // The clickable modifier sits on the whole outer surface, so a tap anywhere on the card,
    // including the icon tile, fires onClick.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        shadowElevation = 3.dp,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is just the given text centred in a 48dp tinted tile, for example the
            // single letter P for the profile card.
            Surface(
                modifier = Modifier.size(48.dp),
                shape = RoundedCornerShape(10.dp),
                color = Primary100,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(icon, color = Primary600, fontWeight = FontWeight.Bold)
                }
            }
            // Weight 1f gives the title column all width left after the fixed icon tile and
            // spacing, so long subtitles wrap instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = Accent900, style = MaterialTheme.typography.titleLarge)
                Text(subtitle, color = Accent700, modifier = Modifier.padding(top = 4.dp))
            }
        }
    }
}

@Composable
private fun BirthdayCard(
    birthdays: List<BirthdayDto>,
    loading: Boolean,
    errorMessage: String?,
    onRetry: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        shadowElevation = 3.dp,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(
                    modifier = Modifier.size(48.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFFFCE7F3),
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) { Text("Geb", color = Color(0xFF6D4C00)) }
                }
                Text(
                    "Geburtstage (nächste 4 Wochen)",
                    color = Accent900,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            when {
                // Branch order matters: loading wins, so a stale error or list is hidden during a
                // reload, and an error is checked before emptiness, so a failed load is never
                // shown as having no birthdays.
                loading -> {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), color = Primary600)
                    Text("Lade...", color = Accent500)
                }
                errorMessage != null -> {
                    Text(errorMessage, color = MaterialTheme.colorScheme.error)
                    // Retry calls loadBirthdays; the card redraws only when the view model
                    // publishes new loading, error or list values.
                    TextButton(onClick = onRetry) { Text("Erneut laden") }
                }
                birthdays.isEmpty() -> {
                    Text("Keine Geburtstage in den nächsten 4 Wochen.", color = Accent700)
                }
                else -> {
                    // Rows are drawn in the order the list arrives, all composed at once, because
                    // this card is a single lazy item.
                    birthdays.forEach { dto -> BirthdayRow(dto = dto) }
                }
            }
        }
    }
}

@Composable
private fun BirthdayRow(dto: BirthdayDto) {
    Surface(
        shape = RoundedCornerShape(9.dp),
        color = Accent100,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted name column fills the free width, which keeps the relative label pinned
            // to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(dto.name, color = Accent900, fontWeight = FontWeight.SemiBold)
                Text(dto.dayMonth, color = Accent500, style = MaterialTheme.typography.labelSmall)
            }
            Text(relativeBirthdayLabel(dto.inDays), color = Accent500)
        }
    }
}

/**
 * Only 0 and 1 get their own words; any other count is formatted into the sentence, so 5 yields
 * "in 5 Tagen".
 */
private fun relativeBirthdayLabel(inDays: Int): String = when (inDays) {
    0 -> "Heute"
    1 -> "Morgen"
    else -> "in $inDays Tagen"
}
