/*
 * Supplies fixed Compose content as top-level lambdas: a lazy-list loading item, lines of register
 * details, a statute button label and a four-section disclaimer. Because each is a top-level val,
 * the same lambda instance is reused on every composition. LazyItemScope receivers fit lazy list
 * items, and RowScope receivers fit a button's content slot.
 */
package de.valvitor.ui.screens.publicpages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import de.valvitor.ui.theme.accent700

/**
 * Only calls PublicLoading, and its receiver lets it be passed as a lazy list item's content.
 */
internal val additionalLoadingItem: @Composable LazyItemScope.() -> Unit = {
    PublicLoading()
}

/**
 * Emits three Text lines in accent700 with no layout of its own, so the container that calls it
 * decides how they stack.
 */
internal val registerInfoContent: @Composable () -> Unit = {
    Text("lsb h-Vereinsnummer: 24091", color = accent700)
    Text("Registereintrag: Amtsgericht Frankfurt am Main, Registergericht", color = accent700)
    Text("Registernummer: VR 6835", color = accent700)
}

internal val openStatuteButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Satzung öffnen")
}

internal val disclaimerContent: @Composable () -> Unit = {
    SectionText(
        "Haftung für Inhalte",
        "Als Diensteanbieter sind wir für eigene Inhalte nach den allgemeinen Gesetzen verantwortlich. Eine Haftung für externe oder fehlerhafte Informationen ist erst ab Kenntnis einer konkreten Rechtsverletzung möglich.",
    )
    SectionText(
        "Haftung für Links",
        "Für Inhalte externer Websites sind deren Betreiber verantwortlich. Bei Bekanntwerden von Rechtsverletzungen entfernen wir entsprechende Links.",
    )
    SectionText(
        "Urheberrecht",
        "Die Inhalte dieser App und Website unterliegen dem deutschen Urheberrecht.",
    )
    SectionText(
        "Datenschutz",
        "Personenbezogene Daten werden vertraulich und entsprechend der Datenschutzvorschriften behandelt.",
    )
}
