package de.valvitor.ui.screens.mannschaften

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.primary600

/**
 * Each value is a lambda without captured state, so one shared instance can be passed to every
 * call that needs it.
 */
object MannschaftenScreenSingletons {
    internal val `lambda$693189545`: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    /**
     * Shown as the only list item when no team data is present.
     */
    internal val `lambda$_11306063`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Keine Mannschaftsdaten geladen",
            color = accent500
        )
    }

    internal val `lambda$_1939123235`: @Composable RowScope.() -> Unit = {
        Text("Zu den Spielplänen")
    }

    internal val `lambda$2040015429`: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    internal val `lambda$1463223653`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Für diese Mannschaft sind aktuell keine Spiele vorhanden.",
            color = accent500
        )
    }

    internal val `lambda$1156616054`: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    internal val `lambda$_1275084690`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Für diese Mannschaft ist aktuell keine Tabelle hinterlegt.",
            color = accent500
        )
    }

    internal val `lambda$_364753779`: @Composable LazyItemScope.() -> Unit = {
        TableLegend()
    }

    // Schmaler als 560 dp: Kopfzeile untereinander, sonst in einer Zeile.
    internal val `lambda$1358592684`: @Composable BoxWithConstraintsScope.() -> Unit = {
        if (this.maxWidth < 560.dp) {
            // The narrow case merges both labels into one text, so only the metrics header needs
            // its own line.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = "Platz / Mannschaft",
                    color = accent500,
                    style = MaterialTheme.typography.labelSmall
                )
                TableMetricsHeader()
            }
        } else {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Platz", modifier = Modifier.width(55.dp), color = accent500, style = MaterialTheme.typography.labelSmall)
                // weight(1f) gives this column whatever width the fixed 55 dp place column and the
                // metrics header leave over.
                Text("Mannschaft", modifier = Modifier.weight(1f), color = accent500, style = MaterialTheme.typography.labelSmall)
                TableMetricsHeader()
            }
        }
    }

    /**
     * The padding applies before the content, so the maxWidth compared with 560 dp is the full
     * width minus 24 dp. At 584 dp available, 560 remains, so the single-row header is used.
     */
    internal val `lambda$1654965186`: @Composable () -> Unit = {
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            content = `lambda$1358592684`
        )
    }

    internal val `lambda$_1506831880`: @Composable RowScope.() -> Unit = {
        Text("<  Startseite", color = primary600)
    }

    internal val `lambda$_897771103`: @Composable RowScope.() -> Unit = {
        Text("Erneut laden")
    }
}
