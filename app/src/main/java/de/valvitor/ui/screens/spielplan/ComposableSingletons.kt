package de.valvitor.ui.screens.spielplan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import de.valvitor.ui.theme.primary600

/**
 * Each slot's content is held once in this object, so every caller reuses the same lambda instance
 * rather than creating a new one on each recomposition.
 */
internal object ComposableSingletons {
    val lambda920156595: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "<  Startseite",
            color = primary600,
            fontWeight = FontWeight.SemiBold,
        )
    }

    val lambda_1742774043: @Composable (RowScope.() -> Unit) = {
        Text(text = "Spielplan laden")
    }

    /**
     * Shown when no game data exists at all; lambda331364058 covers an empty filter result.
     */
    val lambda1770493758: @Composable (LazyItemScope.() -> Unit) = {
        StatusPanel(
            title = "Keine Spielpläne verfügbar",
            message = "Es wurden noch keine Spielplandaten hochgeladen.",
        )
    }

    val lambda552800079: @Composable (RowScope.() -> Unit) = {
        Text(text = "Erneut versuchen")
    }

    val lambda801646902: @Composable (LazyItemScope.() -> Unit) = {
        LoadingPlan()
    }

    val lambda331364058: @Composable (LazyItemScope.() -> Unit) = {
        StatusPanel(
            title = "Keine Einträge",
            message = "Für die gewählte Filterung sind keine Spiele vorhanden.",
        )
    }
}
