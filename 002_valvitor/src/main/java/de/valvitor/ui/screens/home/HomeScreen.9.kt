package de.valvitor.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.valvitor.data.SpielDto
import de.valvitor.data.TerminDto
import de.valvitor.ui.theme.Accent700
import de.valvitor.ui.theme.Accent900
import de.valvitor.ui.theme.Primary100
import de.valvitor.ui.theme.Primary600

@Composable
private fun AppointmentCard(dto: TerminDto) {
    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Surface(shape = RoundedCornerShape(8.dp), color = Primary600) {
            // The fixed 65 dp width keeps the date block the same size on every card.
            Column(
                modifier = Modifier.width(65.dp).padding(horizontal = 3.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(formatDate(dto.datum, "dd"), color = androidx.compose.ui.graphics.Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                Text(formatDate(dto.datum, "MMM yyyy"), color = androidx.compose.ui.graphics.Color.White, style = MaterialTheme.typography.labelSmall)
                // The time line is left out when no time is set.
                dto.uhrzeit?.let {
                    Text("$it Uhr", color = androidx.compose.ui.graphics.Color.White, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // Weight 1 gives the text column all remaining width, pushing the chip to the right.
        Column(
            modifier = Modifier.weight(1f).padding(start = 13.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(dto.titel, color = Accent900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            // Blank text is treated like null, so no empty description line is drawn.
            dto.beschreibung?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Accent700, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // The category chip appears only for a non-blank value and sits after the weighted column
        // at the row's end.
        dto.kategorie?.takeIf { it.isNotBlank() }?.let {
            Text(
                it,
                color = Accent700,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.background(
                    Primary100,
                    RoundedCornerShape(14.dp),
                ).padding(horizontal = 8.dp, vertical = 5.dp),
            )
        }
    }
}

@Composable
private fun MatchCard(dto: SpielDto) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        shape = RoundedCornerShape(12.dp),
        color = androidx.compose.ui.graphics.Color.White,
        shadowElevation = 3.dp,
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(dto.team, color = Accent900, style = MaterialTheme.typography.labelMedium)
                    Text(dto.gegner, color = Accent700, style = MaterialTheme.typography.bodyMedium)
                }
                FilledTonalButton(onClick = {}) {
                    // Each side is passed through scoreText on its own, so the two goals are
                    // formatted independently around the colon.
                    Text("${scoreText(dto.torTeam)}:${scoreText(dto.torGegner)}")
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Equal weights split the width between time and place, and the live badge keeps
                // its natural width after them.
                Text("◷  ${dto.spielzeit ?: "Spielzeit folgt"}", color = Accent700, modifier = Modifier.weight(1f))
                Text("⌖  ${dto.ort ?: "Adresse folgt"}", color = Accent700, modifier = Modifier.weight(1f))
                if (dto.livestream) Text("◉ Live", color = Primary600, fontWeight = FontWeight.Bold)
            }
            // Free seats are shown only when a fan limit exists. The count itself is printed as
            // stored.
            if (dto.maxFans != null) Text("Freie Plätze: ${dto.freiePlaetze}", color = Accent700)
            // A null response hides the line. True or false picks both the wording and the colour.
            dto.teamsagtRueckmeldung?.let { zusage ->
                Text(
                    if (zusage) "Zusage: dabei" else "Zusage: nicht dabei",
                    color = if (zusage) SuccessColor else Primary600,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // The flag is nullable, so null and false both give an empty text.
            Text(if (dto.unsereSeite == true) "⌂ Heimspiel" else "", color = Primary600)
            // The flag is nullable, so null hides the ride-share box the same as false.
            if (dto.mitfahrgelegenheit == true) {
                Surface(shape = RoundedCornerShape(8.dp), color = Primary100) {
                    Column(
                        Modifier.fillMaxWidth().padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text("Suche /Biete Mitfahrgelegenheit", fontWeight = FontWeight.Bold)
                        // A null flag counts as false, so an unknown state shows the offer button
                        // instead of the destination prompt.
                        val ermoeglicht = dto.mitfahrgelegenheitErmöglicht ?: false
                        Text(dto.mitfahrgelegenheitKommentar.orEmpty(), color = Accent700)
                        if (ermoeglicht) {
                            Text("Bitte den Anreiseort kurz in der Pinnwand hinterlassen. Vielen Dank.")
                            OutlinedTextField(value = "", onValueChange = {}, placeholder = { Text("Ihr Anreiseort") })
                            Text("Speichern")
                        } else {
                            Button(onClick = {}) { Text("Biete Mitfahrgelegenheit") }
                        }
                    }
                }
            }
        }
    }
}
