/*
 * Form helpers: ValidatedTextField derives both the error look and the supporting text of an
 * OutlinedTextField from one nullable error string, and it can take focus once when it is first
 * shown. FormMessages prints a form's error in the theme's error color and its success message in
 * a fixed green.
 */
package de.valvitor.ui.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.VisualTransformation

/** A text field that shows its error below it and marks itself as wrong while there is one. */
@Composable
fun ValidatedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    singleLine: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    autoFocus: Boolean = false,
) {
    // Remembered so that the same requester stays attached to the field across recompositions.
    val focusRequester = remember { FocusRequester() }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.focusRequester(focusRequester),
        label = { Text(label) },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        visualTransformation = visualTransformation,
    )
    // Keyed on Unit, so focus is requested once when the effect enters composition and not on
    // every recomposition; if autoFocus only becomes true later, the effect starts at that point.
    if (autoFocus) LaunchedEffect(Unit) { focusRequester.requestFocus() }
}

/** The error and the success message of a form, each shown only when set. */
@Composable
fun FormMessages(error: String?, message: String?) {
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    // The success text uses a fixed color instead of a theme color, so it stays the same in every
    // color scheme.
    message?.let { Text(it, color = Color(0xFF166534)) }
}
