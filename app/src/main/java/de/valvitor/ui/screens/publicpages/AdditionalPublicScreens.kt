/*
 * Renders the club's legal notice page from the configuration held by PublicConfigViewModel. The
 * page shows a loading indicator, an error with a reload action, or the content cards.
 * ImpressumScreen collects the model's state and passes the loaded ConfigResponse to
 * ImpressumContent, which builds the cards. boardRows turns the board members into text lines for
 * one card. Mail buttons open a mailto URI through openPublicUri, and the statute button navigates
 * to the Satzung destination.
 */
package de.valvitor.ui.screens.publicpages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.ConfigResponse
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600

@Composable
fun ImpressumScreen(
  controller: NavController,
  showBack: Boolean,
  model: PublicConfigViewModel = hiltViewModel(),
) {
  // collectAsState recomposes the page whenever the model emits a new state, so the branches below
  // follow the latest load.
  val state by model.state.collectAsState()
  val context = LocalContext.current
  PublicPage(controller, showBack, "Impressum") {
    // Loading takes precedence: while loading is true, any error or config in the state is not
    // shown.
    if (state.loading) {
      item { PublicLoading() }
    } else if (state.error != null) {
      // orEmpty only satisfies the type, since this branch runs only when error is not null.
      // Passing model::load hands PublicError a way to start a new load.
      item { PublicError(state.error.orEmpty(), model::load) }
    } else {
      // When loading is false and error and config are both null, no content item is added.
      state.config?.let { config ->
        item {
          ImpressumContent(
            config = config,
            onSatzungClick = { controller.navigate(Destinations.Satzung.route) },
            onMailClick = { email -> openPublicUri(context, "mailto:$email") },
          )
        }
      }
    }
  }
}

@Composable
private fun ImpressumContent(
  config: ConfigResponse,
  onSatzungClick: () -> Unit,
  onMailClick: (String) -> Unit,
) {
  val verein = config.verein
  val vorstand = config.vorstand
  // Postal address of either the chairman or the club, without blank lines
  val address =
    if (verein.useVorsitzenderAddress) {
      // trim removes the space left when plz or ort is empty, so plz "" and ort "Musterstadt" give
      // "Musterstadt". If both are empty, the line becomes empty and the filter below drops it.
      listOf(vorstand.vorsitzender.strasse, "${vorstand.vorsitzender.plz} ${vorstand.vorsitzender.ort}".trim())
    } else {
      listOf(verein.strasse, "${verein.plz} ${verein.ort}".trim())
    }.filter { it.isNotBlank() }
  PublicCard("Angaben gemäß § 5 TMG") {
    // Falls back to a fixed name when the configured club name is blank.
    Text(verein.name.ifBlank { "Musterverein 1900 e. V. (MV)" }, color = accent700)
    address.forEach { line -> Text(line, color = accent700) }
  }
  PublicCard("Kontakt") {
    // The phone line and the mail button appear only when the chairman's values are not blank.
    vorstand.vorsitzender.telefon.takeIf { it.isNotBlank() }?.let { phone ->
      Text("Telefon: $phone", color = accent700)
    }
    vorstand.vorsitzender.email.takeIf { it.isNotBlank() }?.let { email ->
      Button(onClick = { onMailClick(email) }, colors = ButtonDefaults.buttonColors(containerColor = primary600)) {
        Text(email)
      }
    }
    Text("Internet: www.musterverein.example", color = accent700)
  }
  PublicCard("Vertretungsberechtigter Vorstand") {
    boardRows(config).forEach { row -> Text(row, color = accent700) }
  }
  PublicCard("Registereintrag") {
    Text("Eingetragen im Vereinsregister.", color = accent700)
    Text("Registergericht: [wird ergänzt]", color = accent700)
    Text("Registernummer: VR [wird ergänzt]", color = accent700)
  }
  PublicCard("Vereinssatzung") {
    Text("Unsere aktuelle Vereinssatzung können Sie online einsehen.", color = accent700)
    Button(onClick = onSatzungClick, colors = ButtonDefaults.buttonColors(containerColor = primary600)) {
      Text("Vereinssatzung online")
    }
  }
  PublicCard("Verantwortlich für die Website") {
    val responsible = config.website.verantwortlicher
    // trim drops the stray space when one name part is empty, and ifBlank shows "-" when both are
    // empty.
    Text("${responsible.vorname} ${responsible.nachname}".trim().ifBlank { "-" }, color = accent700)
    responsible.email.takeIf { it.isNotBlank() }?.let { email ->
      Button(onClick = { onMailClick(email) }, colors = ButtonDefaults.buttonColors(containerColor = primary600)) {
        Text(email)
      }
    }
  }
  PublicCard("Haftungsausschluss und Datenschutz") {
    Text("Haftung für Inhalte: nach den gesetzlichen Bestimmungen.", color = accent700)
    Text("Die App erhält Daten vom Vereins-Backend.", color = accent700)
    Text("Diese lokale Oberfläche verwendet keine Matomo-Cookies.", color = accent700)
  }
}

@Composable
internal fun SectionText(title: String, body: String) {
  // Keeps 4 dp between the title and the body.
  Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
    Text(title, color = accent900, fontWeight = FontWeight.SemiBold)
    Text(body, color = accent700)
  }
}

// "Name, Role" for every board member whose name is not blank
private fun boardRows(config: ConfigResponse): List<String> {
  val vorstand = config.vorstand
  return listOf(
    "Vorsitzender" to vorstand.vorsitzender,
    "Stellvertreter" to vorstand.stellvertreter,
    "Kassenwart" to vorstand.kassenwart,
    "Schriftführer" to vorstand.schriftfuehrer,
    "Sportwart" to vorstand.sportwart,
    "Jugendwart" to vorstand.jugendwart,
  ).mapNotNull { (role, person) ->
    val name = "${person.vorname} ${person.nachname}".trim()
    // With vorname "Anna" and nachname "", this gives "Anna, Kassenwart" for that role. Rows keep
    // the role order of the list above.
    if (name.isBlank()) null else "$name, $role"
  }
}
