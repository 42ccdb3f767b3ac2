/*
 * Holds the team screen's reusable composable lambdas: loading items, empty-state messages in the
 * accent color, button labels, the legend item and the standings table header. Each is stored as a
 * value, so it can be handed straight to a lazy list item or button content slot. The table header
 * wraps tableHeaderContent in a BoxWithConstraints. That content reads the measured maximum width
 * to choose a stacked or a single-row layout.
 */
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
 * An object's vals are initialized once, so every use gets the same lambda instances across
 * recompositions.
 */
object MannschaftenScreenContents {
    internal val teamsLoadingItem: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    internal val noTeamsItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Keine Mannschaftsdaten geladen",
            color = accent500
        )
    }

    internal val spielplanButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Zu den Spielplänen")
    }

    /**
     * Same body as teamsLoadingItem and tableLoadingItem.
     */
    internal val gamesLoadingItem: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    internal val noGamesItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Für diese Mannschaft sind aktuell keine Spiele vorhanden.",
            color = accent500
        )
    }

    internal val tableLoadingItem: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    internal val noTableItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Für diese Mannschaft ist aktuell keine Tabelle hinterlegt.",
            color = accent500
        )
    }

    internal val tableLegendItem: @Composable LazyItemScope.() -> Unit = {
        TableLegend()
    }

    // Schmaler als 560 dp: Kopfzeile untereinander, sonst in einer Zeile.
    internal val tableHeaderContent: @Composable BoxWithConstraintsScope.() -> Unit = {
        if (this.maxWidth < 560.dp) {
            // Stacked variant: one combined label above the metrics header, separated by 6 dp.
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
                // The fixed 55 dp keeps the place column aligned with rows below.
                Text("Platz", modifier = Modifier.width(55.dp), color = accent500, style = MaterialTheme.typography.labelSmall)
                // weight(1f) gives this label all width left after the place column and the
                // metrics header, pushing the metrics to the right edge.
                Text("Mannschaft", modifier = Modifier.weight(1f), color = accent500, style = MaterialTheme.typography.labelSmall)
                TableMetricsHeader()
            }
        }
    }

    /**
     * Padding sits on the BoxWithConstraints itself, so the maxWidth seen in tableHeaderContent is
     * already 24 dp narrower. For example, a 580 dp slot yields 556 dp and selects the stacked
     * layout.
     */
    internal val tableHeader: @Composable () -> Unit = {
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            content = tableHeaderContent
        )
    }

    /**
     * The explicit primary600 color replaces the button's default content color for this label.
     */
    internal val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text("<  Startseite", color = primary600)
    }

    internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Erneut laden")
    }
}
