/*
 * Supplies fixed German texts for the training screens as ready-made composable lambdas. Lambdas
 * with a LazyItemScope receiver fit the content slot of a lazy list item, and those with a
 * RowScope receiver fit a button's content slot. The anfaengerIntro lambda nests
 * anfaengerChecklist inside a ContentCard.
 */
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
 * Holding the lambdas as vals in an object means each one is created once and can be passed by
 * reference.
 */
object TrainingScreensContents {
    val anfaengerHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Du möchtest mit Tischtennis anfangen? Bei uns bist du richtig.",
            color = accent500,
        )
    }

    // Content of the "Was du wissen solltest" card
    val anfaengerChecklist: @Composable () -> Unit = {
        for (item in listOf(
            "Keine Vorkenntnisse nötig",
            "Schläger und Material werden gestellt",
            "Sportkleidung und Hallenschuhe mitbringen",
            "3x kostenlos Probetraining",
            "Einstieg jederzeit möglich",
        )) {
            // Each entry is drawn as its own Text, in list order, prefixed with a plus sign and
            // two spaces.
            Text(
                text = "+  $item",
                color = accent700,
            )
        }
    }

    /**
     * The RowScope receiver matches the content parameter of Material 3 buttons, so this can be
     * passed there directly.
     */
    val contactButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Zum Probetraining anmelden")
    }

    val anfaengerButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Infos für Anfänger")
    }

    /**
     * Wraps Loading so it can be handed to a lazy list like the other items.
     */
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    val trainersHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Erfahrene und qualifizierte Trainer für alle Leistungsstufen",
            color = accent500,
        )
    }

    val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Erneut laden")
    }

    /**
     * The primary600 colour sets this label apart from the default colour used by the other
     * labels.
     */
    val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "<  Startseite",
            color = primary600,
        )
    }

    val outlinedContactButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Kontakt")
    }

    val anfaengerGroupsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Anfängergruppen",
            color = accent900,
            style = MaterialTheme.typography.titleLarge,
        )
    }

    /**
     * The card body is anfaengerChecklist, so changing the checklist entries changes this card.
     */
    val anfaengerIntro: @Composable LazyItemScope.() -> Unit = {
        ContentCard(title = "Was du wissen solltest", anfaengerChecklist)
    }

    /**
     * Uses the same accent900 and titleLarge styling as anfaengerGroupsHeader, so both section
     * titles look alike.
     */
    val trainingTimesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Trainingszeiten",
            color = accent900,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

