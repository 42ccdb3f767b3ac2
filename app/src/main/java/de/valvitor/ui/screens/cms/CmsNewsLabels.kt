/*
 * Holds the German labels and placeholders of the news CMS screen as stored composable lambdas, so
 * callers pass a value instead of writing an inline lambda at each slot. The receiver type decides
 * where each fits: LazyItemScope for lazy list entries, RowScope for Material3 button content, and
 * no receiver for dialog titles, dialog text and field labels.
 */
package de.valvitor.ui.screens.cms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows a bare spinner with no padding or text, so its placement comes from the enclosing list
 * item.
 */
internal val newsLoadingItem: @Composable LazyItemScope.() -> Unit = {
    CircularProgressIndicator()
}

internal val reloadButtonText: @Composable RowScope.() -> Unit = {
    Text("Neu laden")
}

internal val createNewsButtonText: @Composable RowScope.() -> Unit = {
    Text("News erstellen")
}

internal val emptyNewsItem: @Composable LazyItemScope.() -> Unit = {
    Text("Noch keine News vorhanden.", modifier = Modifier.padding(12.dp))
}

internal val markPublicText: @Composable RowScope.() -> Unit = {
    Text("Als öffentlich markieren")
}

internal val markNonPublicText: @Composable RowScope.() -> Unit = {
    Text("Als nicht-öffentlich markieren")
}

internal val hideText: @Composable RowScope.() -> Unit = {
    Text("Ausblenden")
}

internal val showText: @Composable RowScope.() -> Unit = {
    Text("Einblenden")
}

internal val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text("Löschen")
}

/**
 * Has no receiver, so it matches AlertDialog's title and text parameters.
 */
internal val deleteDialogTitle = @Composable {
    Text("News löschen")
}

internal val deleteDialogMessage = @Composable {
    Text("Möchten Sie die ausgewählten News wirklich löschen?")
}

internal val deleteText: @Composable RowScope.() -> Unit = {
    Text("Löschen")
}

internal val cancelTextButtonText: @Composable RowScope.() -> Unit = {
    Text("Abbrechen")
}

/**
 * The asterisk is only displayed text; this label does not check the field's input.
 */
internal val titleLabel = @Composable {
    Text("Titel *")
}

internal val expiryLabel = @Composable {
    Text("Ablaufdatum (optional)")
}

internal val cancelDialogButtonText: @Composable RowScope.() -> Unit = {
    Text("Abbrechen")
}

internal val successTitle = @Composable {
    Text("Erfolg")
}

internal val okButtonText: @Composable RowScope.() -> Unit = {
    Text("OK")
}

internal val editTextButtonText: @Composable RowScope.() -> Unit = {
    Text("Bearbeiten")
}

/**
 * Shows the same text as deleteButtonText and deleteText but is a separate value, so editing one
 * label leaves the others unchanged.
 */
internal val deleteTextButtonText: @Composable RowScope.() -> Unit = {
    Text("Löschen")
}
