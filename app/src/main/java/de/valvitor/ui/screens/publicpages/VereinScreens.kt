/*
 * Renders the club's public information pages (about us, history, statute, board and links) from
 * the configuration that PublicConfigViewModel exposes as observable state. Each screen collects
 * that state and emits items into PublicPage's content by checking loading first, then error, then
 * the content, so a loading flag hides any error. The two plain HTML pages share one private
 * renderer; the board and link pages build cards from the config. Buttons hand mail and web
 * addresses to openPublicUri along with the current Context.
 */
package de.valvitor.ui.screens.publicpages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import de.valvitor.data.BoardMemberDto
import de.valvitor.data.ConfigResponse
import de.valvitor.data.LinkSectionDto
import de.valvitor.repositories.linkSections
import de.valvitor.ui.theme.*

@Composable
fun AboutScreen(navController: NavController, showBack: Boolean, model: PublicConfigViewModel = hiltViewModel()) {
    // The delegated state recomposes this screen whenever the view model publishes new state.
    val state by model.state.collectAsState()
    // A null config, null seiten or null ueberUns all reach the empty-content branch once loading
    // is false and no error is set.
    CmsHtmlScreen(navController, showBack, "Über uns", state.config?.seiten?.ueberUns, state.loading, state.error, model::load)
}

@Composable
fun GeschichteScreen(navController: NavController, showBack: Boolean, model: PublicConfigViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    CmsHtmlScreen(navController, showBack, "Geschichte", state.config?.seiten?.geschichte, state.loading, state.error, model::load)
}

/**
 * Shared by AboutScreen and GeschichteScreen so both show the same loading, error, empty and HTML
 * states.
 */
@Composable
private fun CmsHtmlScreen(
    controller: NavController,
    showBack: Boolean,
    title: String,
    content: String?,
    loading: Boolean,
    error: String?,
    onRetry: () -> Unit,
) {
    PublicPage(controller, showBack, title) {
        when {
            loading -> item { PublicLoading() }
            error != null -> item { PublicError(error, onRetry) }
            // Whitespace-only content also counts as missing, so the page shows the empty message
            // instead of an empty card.
            content.isNullOrBlank() -> item { PublicEmpty("Kein Inhalt verfügbar.") }
            else -> item { PublicCard { HtmlContent(content) } }
        }
    }
}

/**
 * Unlike CmsHtmlScreen, a missing satzung emits no item at all, so the page shows only its header.
 */
@Composable
fun SatzungScreen(navController: NavController, showBack: Boolean, model: PublicConfigViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val context = LocalContext.current
    PublicPage(navController, showBack, "Satzung") {
        when {
            state.loading -> item { PublicLoading() }
            // The elvis only satisfies the non-null parameter type, since this branch runs only
            // when error is non-null.
            state.error != null -> item { PublicError(state.error ?: "", model::load) }
            else -> {
                val satzung = state.config?.seiten?.satzung
                if (satzung != null) {
                    item {
                        PublicCard {
                            // Text and PDF button are optional on their own; if both are blank the
                            // card is rendered empty.
                            if (satzung.content.isNotBlank()) HtmlContent(satzung.content)
                            if (satzung.pdfUrl.isNotBlank()) {
                                Button(
                                    onClick = { openPublicUri(context, satzung.pdfUrl) },
                                    colors = ButtonDefaults.buttonColors(containerColor = primary600),
                                ) { Text("PDF ansehen") }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Board member cards for every role in the config that has a first name set. */
@Composable
fun VorstandScreen(navController: NavController, showBack: Boolean, model: PublicConfigViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val context = LocalContext.current
    PublicPage(navController, showBack, "Vorstand", "Unser Vorstandsteam leitet den Musterverein.") {
        when {
            state.loading -> item { PublicLoading() }
            state.error != null -> item { PublicError(state.error ?: "", model::load) }
            else -> {
                val vorstand = state.config?.vorstand
                // The list order fixes the display order of roles. The filter drops null members
                // and members whose vorname is blank, so a member with an email but an empty first
                // name is not shown.
                val members = listOf(
                    "Vorsitzender" to vorstand?.vorsitzender,
                    "Stellvertreter" to vorstand?.stellvertreter,
                    "Kassenwart" to vorstand?.kassenwart,
                    "Schriftführer" to vorstand?.schriftfuehrer,
                    "Sportwart" to vorstand?.sportwart,
                    "Jugendwart" to vorstand?.jugendwart,
                ).filter { (_, member) -> !member?.vorname.isNullOrBlank() }
                members.forEach { (title, member) ->
                    item {
                        // The `!!` cannot fail here: a null member has a null vorname, which the
                        // filter above removed.
                        BoardMemberCard(title, member!!, onMailClick = { email ->
                            openPublicUri(context, "mailto:$email")
                        })
                    }
                }
            }
        }
    }
}

/**
 * Shows one board member: an optional round photo, the role badge, the name, and address, phone
 * and email lines only when those fields are non-blank.
 */
@Composable
private fun BoardMemberCard(title: String, member: BoardMemberDto, onMailClick: (String) -> Unit) {
    PublicCard {
        if (!member.imageFilename.isNullOrBlank()) {
            AsyncImage(
                model = (System.getProperty("valvitor.imageBaseUrl") ?: "https://verein.example/").trimEnd('/') + "/api/personen/" +
                    member.imageFilename + "?width=120&height=120",
                contentDescription = "${member.vorname} ${member.nachname}",
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
        // Role badge styled as a small rounded label.
        Surface(shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp), color = primary100) {
            Text(
                title,
                color = primary600,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            )
        }
        Text("${member.vorname} ${member.nachname}", style = MaterialTheme.typography.titleLarge, color = accent900)
        if (member.strasse.isNotBlank()) Text(member.strasse, color = accent700)
        if (member.plz.isNotBlank() || member.ort.isNotBlank()) {
            // trim removes the joining space when one part is blank, e.g. plz "" and ort "X" give
            // "X".
            Text("${member.plz} ${member.ort}".trim(), color = accent700)
        }
        if (member.telefon.isNotBlank()) Text("Tel. ${member.telefon}", color = accent700)
        if (member.email.isNotBlank()) {
            // The card passes only the raw address; VorstandScreen turns it into a mailto URI.
            Button(
                onClick = { onMailClick(member.email) },
                colors = ButtonDefaults.buttonColors(containerColor = primary600),
            ) { Text(member.email) }
        }
    }
}

/**
 * This screen has no error branch. Once loading is false, a null config is replaced by a default
 * ConfigResponse, so linkSections is called in every non-loading state.
 */
@Composable
fun LinksScreen(navController: NavController, showBack: Boolean, model: PublicConfigViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val context = LocalContext.current
    PublicPage(navController, showBack, "Links", "Nützliche Verweise rund um Tischtennis, Verbände, Ergebnisse und Partner.") {
        when {
            state.loading -> item { PublicLoading() }
            else -> linkSections(state.config ?: ConfigResponse()).forEach { section ->
                item {
                    // Each href is opened as given, with no mailto or other prefix added.
                    LinkSectionCard(section, onLinkClick = { href -> openPublicUri(context, href) })
                }
            }
        }
    }
}

@Composable
private fun LinkSectionCard(section: LinkSectionDto, onLinkClick: (String) -> Unit) {
    // One card per section, titled with the section title, holding a tile for each link item.
    PublicCard(section.title) {
        section.items.forEach { link ->
            Surface(shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp), color = accent100) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(11.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row {
                        Text(
                            link.label,
                            color = primary600,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f).padding(end = 8.dp),
                        )
                        Button(
                            onClick = { onLinkClick(link.href) },
                            colors = ButtonDefaults.buttonColors(containerColor = primary600),
                        ) { Text("Verlinken") }
                    }
                    // A description is shown only when it is non-null and non-blank.
                    if (!link.description.isNullOrBlank()) Text(link.description, color = accent500)
                }
            }
        }
    }
}
