package de.valvitor.ui.screens.training

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600

/**
 * Each lambda is created once when this object initializes, so callers get the same instance on
 * every recomposition instead of a new one.
 */
object ComposableSingletons {
    val lambda1489887787: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Du möchtest mit Tischtennis anfangen? Bei uns bist du richtig.",
            color = accent500,
        )
    }

    // Content of the "Was du wissen solltest" card
    val lambda1856868417: @Composable () -> Unit = {
        for (item in listOf(
            "Keine Vorkenntnisse nötig",
            "Schläger und Material werden gestellt",
            "Sportkleidung und Hallenschuhe mitbringen",
            "3x kostenlos Probetraining",
            "Einstieg jederzeit möglich",
        )) {
            // Emits one Text per entry in list order, with no wrapping layout, so the caller's
            // slot decides the arrangement.
            Text(
                text = "+  $item",
                color = accent700,
            )
        }
    }

    /**
     * The RowScope receiver limits this to Row-scoped content slots.
     */
    val lambda1737508755: @Composable RowScope.() -> Unit = {
        Text(text = "Zum Probetraining anmelden")
    }

    val lambda381193804: @Composable RowScope.() -> Unit = {
        Text(text = "Infos für Anfänger")
    }

    /**
     * Same content as lambda1856076446 and lambda573945379, but each is a separate instance.
     */
    val lambda1096483957: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    val lambda1856076446: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    val lambda1164012931: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Erfahrene und qualifizierte Trainer für alle Leistungsstufen",
            color = accent500,
        )
    }

    val lambda1543170170: @Composable RowScope.() -> Unit = {
        Text(text = "Erneut laden")
    }

    val lambda1113861589: @Composable RowScope.() -> Unit = {
        Text(
            text = "<  Startseite",
            color = primary600,
        )
    }

    val lambda61097738: @Composable RowScope.() -> Unit = {
        Text(text = "Kontakt")
    }

    val lambda1721464492: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Anfängergruppen",
            color = accent900,
            style = MaterialTheme.typography.titleLarge,
        )
    }

    val lambda573945379: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    /**
     * Reuses the shared list lambda as the card body, so the card content stays the same instance.
     */
    val lambda1664135138: @Composable LazyItemScope.() -> Unit = {
        ContentCard(title = "Was du wissen solltest", lambda1856868417)
    }

    val lambda1163754566: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Trainingszeiten",
            color = accent900,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

// The slots of the training screens, filled with the lambdas above.
@Composable internal fun LazyItemScope.trainingTimesHeader() = ComposableSingletons.lambda1163754566(this)
@Composable internal fun LazyItemScope.trainersHeader() = ComposableSingletons.lambda1164012931(this)
@Composable internal fun LazyItemScope.anfaengerHeader() = ComposableSingletons.lambda1489887787(this)
@Composable internal fun LazyItemScope.anfaengerIntro() = ComposableSingletons.lambda1664135138(this)
@Composable internal fun LazyItemScope.anfaengerGroupsHeader() = ComposableSingletons.lambda1721464492(this)
@Composable internal fun RowScope.anfaengerButtonLabel() = ComposableSingletons.lambda381193804(this)
@Composable internal fun RowScope.outlinedContactButtonLabel() = ComposableSingletons.lambda61097738(this)
@Composable internal fun RowScope.contactButtonLabel() = ComposableSingletons.lambda1737508755(this)
@Composable internal fun RowScope.backButtonLabel() = ComposableSingletons.lambda1113861589(this)
@Composable internal fun RowScope.retryButtonLabel() = ComposableSingletons.lambda1543170170(this)
