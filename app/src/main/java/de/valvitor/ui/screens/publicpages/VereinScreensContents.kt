/*
 * Supplies fixed Compose pieces for the Verein pages: four lazy-list loading items that only call
 * PublicLoading, an empty-page notice, and labels for buttons that open the statute PDF and
 * documents.
 */
package de.valvitor.ui.screens.publicpages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import de.valvitor.ui.theme.accent500

internal val vereinPageLoadingItem: @Composable LazyItemScope.() -> Unit = {
    PublicLoading()
}

/**
 * A lazy list item in accent500 saying that no content is stored for this page.
 */
internal val emptyPageItem: @Composable LazyItemScope.() -> Unit = {
    Text("Für diese Seite ist derzeit kein Inhalt hinterlegt.", color = accent500)
}

internal val statuteLoadingItem: @Composable LazyItemScope.() -> Unit = {
    PublicLoading()
}

internal val statutePdfButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Satzung als PDF öffnen")
}

internal val vereinListLoadingItem: @Composable LazyItemScope.() -> Unit = {
    PublicLoading()
}

internal val documentsLoadingItem: @Composable LazyItemScope.() -> Unit = {
    PublicLoading()
}

internal val openDocumentButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Öffnen")
}
