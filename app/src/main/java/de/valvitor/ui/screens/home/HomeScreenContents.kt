/*
 * Keeps the home screen's button labels and lazy-list item bodies as top-level composable lambdas,
 * each built once and reused, so callers pass the same instance on every recomposition. The
 * RowScope receiver fits a Material 3 button's content slot.
 */
package de.valvitor.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button contents used on the home screen.
internal val closeLabel: @Composable (RowScope.() -> Unit) = { Text("Schließen") }

internal val downLabel: @Composable (RowScope.() -> Unit) = { Text("Runter") }

internal val addWidgetLabel: @Composable (RowScope.() -> Unit) = { Text("Widget hinzufügen") }

internal val resetLabel: @Composable (RowScope.() -> Unit) = { Text("Auf Server-Standard zurücksetzen") }

internal val upLabel: @Composable (RowScope.() -> Unit) = { Text("Hoch") }

// List item contents for the home screen's lazy list.
internal val homeFooterItem: @Composable (LazyItemScope.() -> Unit) = { HomeFooter() }

/**
 * Like homeFooterItem, this only calls its composable and ignores the LazyItemScope receiver.
 */
internal val webHeroItem: @Composable (LazyItemScope.() -> Unit) = { WebHero() }
