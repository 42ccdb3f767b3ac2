package de.valvitor.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml

/** Shows the HTML that the CMS editor writes (paragraphs, bold, italics, lists, links) as styled text. */
@Composable
fun RichText(text: String, modifier: Modifier = Modifier) {
    val content = remember(text) { AnnotatedString.fromHtml(text) }
    Text(content, modifier = modifier, style = MaterialTheme.typography.bodyMedium)
}
