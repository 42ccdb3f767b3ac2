package de.valvitor.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import de.valvitor.data.SpielDto
import de.valvitor.data.TerminDto
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600
import java.util.Calendar

@Composable
fun WebHero() {
    // Club age in years, counted from 1954
    val years = Calendar.getInstance().get(Calendar.YEAR) - 1954
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 390.dp)
            .background(Brush.verticalGradient(listOf(Color(0xFFFAFAFA), Color(0xFFF4F4F5)))),
        contentAlignment = Alignment.Center,
    ) {
        // Drawn first, so it sits behind the text column. matchParentSize fits it to the box
        // without adding to the box's height, and alpha 0.10 keeps it a faint backdrop.
        AsyncImage(
            model = "https://club.example/images/club_about_us.png",
            contentDescription = null,
            modifier = Modifier
                .matchParentSize()
                .alpha(0.10f),
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp, vertical = 58.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Willkommen beim",
                color = accent900,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.displayLarge,
            )
            Text(
                text = "Musterstädter TC",
                color = primary600,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.displayLarge.copy(fontSize = 40.sp),
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "Tradition trifft Moderne - Ihr Tischtennisverein in Musterstadt seit $years Jahren",
                color = accent700,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

@Composable
private fun HomeTermineSection(termine: List<TerminDto>, loading: Boolean, onOpen: () -> Unit) {
    HomeSection(title = "Kommende Termine", accent = Color(0xFFFAFAFA)) {
        if (loading) {
            LoadingRow("Termine werden geladen...")
        } else if (termine.isEmpty()) {
            EmptyRow("Keine kommenden Termine")
        } else {
            termine.forEach { AppointmentCard(it) }
        }
        // Shown in every state, including loading and empty, so the full list is always reachable.
        PrimaryAction("Alle Termine anzeigen", onOpen)
    }
}

@Composable
private fun HomeGamesSection(spiele: List<SpielDto>, loading: Boolean, onOpen: () -> Unit) {
    HomeSection(title = "Nächste Spiele", accent = Color.White) {
        HomeGamesSectionContent(spiele, loading, onOpen)
    }
}

@Composable
private fun HomeGamesSectionContent(
    spiele: List<SpielDto>,
    loading: Boolean,
    onOpen: () -> Unit,
) {
    // Loading is checked first, so any games passed in are hidden until loading ends.
    if (loading) {
        LoadingRow("Lade nächste Spiele...")
    } else if (spiele.isEmpty()) {
        EmptyRow("Keine kommenden Spiele angesetzt")
    } else {
        spiele.forEach { MatchCard(it) }
    }
    PrimaryAction("Spielplan anzeigen", onOpen)
}

@Composable
private fun HomeSpielplanTeamWidgetSectionContent(
    loading: Boolean,
    selectionError: String?,
    spiele: List<SpielDto>,
    onOpenSpielplan: () -> Unit,
) {
    // Branches are checked in order, so loading wins over an error, and an error wins over the
    // list.
    when {
        loading -> LoadingRow("Spiele werden geladen...")
        // A non-blank selection error replaces the games list even when games are present. A blank
        // error is ignored, so the empty or list branch is used instead.
        !selectionError.isNullOrBlank() -> EmptyRow(selectionError)
        spiele.isEmpty() -> EmptyRow("Keine kommenden Spiele für diese Mannschaft gefunden.")
        else -> spiele.forEach { MatchCard(it) }
    }
    PrimaryAction("Voller Spielplan", onOpenSpielplan)
}
