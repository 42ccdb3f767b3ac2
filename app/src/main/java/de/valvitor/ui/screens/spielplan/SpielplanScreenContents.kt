/*
 * Holds fixed composable slots for the Spielplan screen: button labels and single lazy-list status
 * items, all with German texts.
 */
package de.valvitor.ui.screens.spielplan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import de.valvitor.ui.theme.primary600

internal object SpielplanScreenContents {
    /**
     * Back-button label, shown semibold in primary600; the RowScope receiver lets these labels
     * fill row-based content slots.
     */
    val backButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "<  Startseite",
            color = primary600,
            fontWeight = FontWeight.SemiBold,
        )
    }

    val loadButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "Spielplan laden")
    }

    /**
     * Shown when no game data exists at all; noFilterResultsItem covers an empty filter result.
     */
    val noSpielplanItem: @Composable (LazyItemScope.() -> Unit) = {
        StatusPanel(
            title = "Keine Spielpläne verfügbar",
            message = "Es wurden noch keine Spielplandaten hochgeladen.",
        )
    }

    val retryButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "Erneut versuchen")
    }

    /**
     * The LazyItemScope receiver lets each status slot be emitted as one item of a lazy list.
     */
    val loadingItem: @Composable (LazyItemScope.() -> Unit) = {
        LoadingPlan()
    }

    /**
     * For games that exist but are all removed by the current competition or team filter.
     */
    val noFilterResultsItem: @Composable (LazyItemScope.() -> Unit) = {
        StatusPanel(
            title = "Keine Einträge",
            message = "Für die gewählte Filterung sind keine Spiele vorhanden.",
        )
    }
}
