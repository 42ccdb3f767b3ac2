/*
 * Keeps a local TextFieldValue so that the cursor and the selection survive edits, while the
 * caller's String stays the value that counts. Each typed change and each toolbar wrap writes the
 * new text into the local field and also reports it through onValueChange. When the caller passes
 * text that differs from the local copy, the local copy is replaced with it. The preview under the
 * field renders the caller's value, so it shows only text the caller has taken over.
 */
package de.valvitor.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Edits the HTML that the CMS stores: the markup in a text field, buttons that wrap the selected
 * text in bold, italics, a paragraph or a list item, and below it the text as the app shows it.
 */
@Composable
fun NativeRichTextEditor(value: String, onValueChange: (String) -> Unit, label: String) {
    // Remembered without a key, so a new value does not reset it; the check below brings it back
    // in line instead.
    var field by remember { mutableStateOf(TextFieldValue(value)) }
    // Runs during composition: if the caller keeps or rewrites a different text, the field takes
    // that text and loses its selection, with the cursor placed at the end.
    if (field.text != value) field = TextFieldValue(value, TextRange(value.length))
    // Wraps the current selection, for example "abc" with 1..2 selected and wrap("<b>", "</b>")
    // gives "a<b>b</b>c" and puts the cursor at 2 + 3 = 5, just before the closing tag; with an
    // empty selection the tags are inserted with nothing between them and the cursor sits inside.
    val wrap = { open: String, close: String ->
        val selection = field.selection
        val text = field.text.substring(0, selection.min) + open + field.text.substring(selection.min, selection.max) + close +
            field.text.substring(selection.max)
        field = TextFieldValue(text, TextRange(selection.max + open.length))
        onValueChange(text)
    }
    Column {
        Row {
            TextButton(onClick = { wrap("<b>", "</b>") }) { Text("Fett") }
            TextButton(onClick = { wrap("<i>", "</i>") }) { Text("Kursiv") }
            TextButton(onClick = { wrap("<p>", "</p>") }) { Text("Absatz") }
            TextButton(onClick = { wrap("<ul><li>", "</li></ul>") }) { Text("Liste") }
        }
        OutlinedTextField(
            value = field,
            onValueChange = { field = it; onValueChange(it.text) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(label) },
            minLines = 4,
        )
        if (value.isNotBlank()) RichText(value)
    }
}
