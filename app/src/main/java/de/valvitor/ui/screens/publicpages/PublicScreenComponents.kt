/*
 * Shared building blocks for the public, non-signed-in screens: a scrolling page with a header,
 * white cards, loading, error and empty states, a tinted info panel, HTML rendering and a helper
 * that opens links. PublicPage is the outer list, and the other composables are meant to be placed
 * inside its content items. The error state takes a retry callback from the caller and does not
 * manage any state itself.
 */
package de.valvitor.ui.screens.publicpages

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import de.valvitor.ui.components.RichText
import de.valvitor.ui.theme.Accent500
import de.valvitor.ui.theme.Accent700
import de.valvitor.ui.theme.Accent900
import de.valvitor.ui.theme.Primary100
import de.valvitor.ui.theme.Primary600

/**
 * The whole header, meaning the back button, title and subtitle, is a single lazy item. The 16dp
 * list spacing therefore applies only between the header and the caller's items, and the gaps
 * inside the header come from the paddings alone.
 */
@Composable
fun PublicPage(
    controller: NavController,
    showBackButton: Boolean,
    title: String,
    subtitle: String? = null,
    content: LazyListScope.() -> Unit
) {
    LazyColumn(
        Modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            if (showBackButton) {
                // The Boolean returned by popBackStack is ignored, so nothing else happens when
                // there is no entry to go back to.
                TextButton(onClick = { controller.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                }
            }
            Text(title, color = Accent900, style = MaterialTheme.typography.displayLarge, modifier = Modifier.padding(top = 18.dp))
            if (subtitle != null) Text(subtitle, color = Accent500, modifier = Modifier.padding(top = 8.dp))
        }
        // The content lambda runs with LazyListScope as its receiver, so the caller adds entries
        // through item or items calls. Each of those becomes its own spaced list entry after the
        // header.
        content()
    }
}

/**
 * The title is optional. When it is null, the content starts directly at the card's 17dp inner
 * padding.
 */
@Composable
fun PublicCard(
    title: String? = null,
    content: @Composable () -> Unit
) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = Color.White,
        shadowElevation = 2.dp
    ) {
        Column(Modifier.fillMaxWidth().padding(17.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            if (title != null) Text(title, color = Accent900, style = MaterialTheme.typography.titleLarge)
            content()
        }
    }
}

@Composable
fun PublicLoading() {
    Column(
        Modifier.fillMaxWidth().padding(28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = Primary600)
    }
}

/**
 * The retry callback is passed straight to the button, so re-running the failed load is the
 * caller's job.
 */
@Composable
fun PublicError(message: String, retry: () -> Unit) {
    PublicCard(title = null) {
        Text(message, color = MaterialTheme.colorScheme.error)
        Button(onClick = retry, colors = ButtonDefaults.buttonColors(containerColor = Primary600)) {
            Text("Erneut versuchen")
        }
    }
}

@Composable
fun PublicEmpty(message: String) {
    PublicCard { Text(message, color = Accent500) }
}

/** A highlighted panel with a title and one line per entry. */
@Composable
fun InfoPanel(title: String, lines: List<String>) {
    Surface(shape = RoundedCornerShape(8.dp), color = Primary100) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, color = Accent900, style = MaterialTheme.typography.titleLarge)
            // Each entry becomes its own text line prefixed with a dash. An empty list leaves only
            // the title.
            lines.forEach { Text("- $it", color = Accent700) }
        }
    }
}

/**
 * The markup is handed unchanged to RichText.
 */
@Composable
fun HtmlContent(html: String) {
    RichText(html)
}

// Relative paths are resolved against the public website; absolute and mailto links are opened as they are.
fun openPublicUri(context: Context, value: String) {
    // Only these three prefixes count as complete. Anything else is joined to the site base with
    // exactly one slash, because the base's trailing slash and the value's leading slashes are
    // both trimmed: both "/events" and "events" end in ".../events". An empty value yields the
    // base followed by a single slash.
    val url = if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("mailto:")) value else "https://club.example/".trimEnd('/') + "/" + value.trimStart('/')
    // The parsed URI is sent as a VIEW intent, so the app that handles its scheme opens it.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
