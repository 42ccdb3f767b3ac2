/*
 * Shared button labels as RowScope lambdas for a button's content slot: a home link tinted
 * primary600 and a reload label.
 */
package de.valvitor.ui.screens.publicpages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import de.valvitor.ui.theme.primary600

internal val homeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("<  Startseite", color = primary600)
}

internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Erneut laden")
}
