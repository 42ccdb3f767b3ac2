package de.valvitor.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.valvitor.ui.theme.Accent100
import de.valvitor.ui.theme.Accent700
import de.valvitor.ui.theme.Accent900
import de.valvitor.ui.theme.Primary100
import de.valvitor.ui.theme.Primary600

@Composable
private fun ActionCard(title: String, subtitle: String, hint: String) {
    SurfaceCard {
        Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Small club badge in front of the title
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(Primary100, RoundedCornerShape(10.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // The badge text has a fixed 11sp size instead of a typography style, so it
                    // does not scale with the theme's type scale.
                    Text("HTC", color = Primary600, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(14.dp))
                Text(title, style = MaterialTheme.typography.titleLarge, color = Accent900)
            }
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = Accent700)
            // The hint gets two spaces and a ">" chevron appended, so callers pass the bare hint
            // text.
            Text("$hint  >", color = Primary600, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun PrimaryAction(label: String, onClick: () -> Unit) {
    // Spacer and Button are emitted as siblings into the caller's layout, so this 16dp gap only
    // separates them vertically when the caller is a Column.
    Spacer(Modifier.height(16.dp))
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Primary600)
    ) {
        // As with the card hint, callers pass the label without the trailing chevron.
        Text("$label  >", Modifier.padding(horizontal = 8.dp, vertical = 3.dp))
    }
}

@Composable
private fun EmptyRow(message: String) {
    // fillMaxWidth makes the row span the parent however short the message is.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(9.dp),
        color = Accent100
    ) {
        Text(message, color = Accent700, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
    }
}
