/*
 * Renders a scrollable membership application page whose inputs all read from and write to a
 * MembershipViewModel's state. Every edit copies the current form with one field changed and hands
 * it to model.update, and the page redraws from the state it collects. Per-field messages come
 * from the state's fieldErrors map, looked up by field name, while a general error or success text
 * appears above the submit button. Submitting calls createForm, which disables the button while
 * sending; once the state carries a pdfUri, a second button opens that document in an external
 * viewer.
 */
package de.valvitor.ui.screens.membership

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.ui.components.ValidatedTextField
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600

/**
 * Callers can hide the back button, for example when the screen is a top-level destination. The
 * model defaults to a Hilt-provided instance scoped to the current navigation entry.
 */
@Composable
fun MembershipScreen(
    navController: NavController,
    showBackButton: Boolean = true,
    model: MembershipViewModel = hiltViewModel(),
) {
    // The by-delegate on collectAsState makes each new state emission recompose the screen, so
    // every field, error and button below reflects the latest state.
    val uiState by model.state.collectAsState()
    val context = LocalContext.current
    // Every change lambda below copies from this form snapshot, which was read during the current
    // composition, so each edit keeps the other fields as they were at that point.
    val form = uiState.form
    // There are four list items: the header, the info card, the application form and the contact
    // banner. The 14 dp spacing separates them, and the padding keeps them off the screen edges.
    LazyColumn(modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            // popBackStack returns to whatever entry opened this screen.
            if (showBackButton) {
                TextButton(onClick = { navController.popBackStack() }) { Text("< Zur\u00fcck") }
            }
            Text("Mitgliedschaft", modifier = Modifier.padding(top = 14.dp), color = accent900, style = MaterialTheme.typography.displayLarge)
            Text(
                "Werden Sie Teil unserer Tischtennis-Familie.",
                modifier = Modifier.padding(top = 7.dp, bottom = 10.dp),
                color = accent500,
            )
        }
        item {
            InfoCard(
                title = "Warum Mitglied werden?",
                text = "Mit Ihrer Mitgliedschaft f\u00f6rdern Sie den Tischtennissport in Harheim und z\u00e4hlen auf Trainingszeiten, Turniere, Veranstaltungen und das Clubleben.",
            )
        }
        item {
            Surface(shape = RoundedCornerShape(12.dp), color = Color.White, shadowElevation = 3.dp) {
                Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(13.dp)) {
                    Text("Beitrittserkl\u00e4rung", color = accent900, style = MaterialTheme.typography.titleLarge)
                    FormHeading("Pers\u00f6nliche Daten")
                    // The lookup keys must match the model's fieldErrors keys exactly, otherwise
                    // an error is never shown. Telefon, BIC and Kreditinstitut pass no error, so
                    // they never display one.
                    TextInput("Vorname *", form.vorname, error = uiState.fieldErrors["vorname"]) { model.update(form.copy(vorname = it)) }
                    TextInput("Nachname *", form.nachname, error = uiState.fieldErrors["nachname"]) { model.update(form.copy(nachname = it)) }
                    TextInput("Stra\u00dfe und Hausnummer *", form.strasse, error = uiState.fieldErrors["strasse"]) { model.update(form.copy(strasse = it)) }
                    Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                        // The weights .38 and .62 add up to 1, so PLZ gets 38% of the row and
                        // Wohnort the rest. Passing a modifier here replaces TextInput's
                        // fillMaxWidth default.
                        TextInput("PLZ *", form.plz, modifier = Modifier.weight(.38f), keyboardType = KeyboardType.Number, error = uiState.fieldErrors["plz"]) { model.update(form.copy(plz = it)) }
                        TextInput("Wohnort *", form.ort, modifier = Modifier.weight(.62f), error = uiState.fieldErrors["ort"]) { model.update(form.copy(ort = it)) }
                    }
                    // The text goes into the form exactly as typed; the label is the only hint at
                    // the expected layout.
                    TextInput("Geburtsdatum * (JJJJ-MM-TT)", form.geburtsdatum, error = uiState.fieldErrors["geburtsdatum"]) { model.update(form.copy(geburtsdatum = it)) }
                    TextInput("E-Mail *", form.email, keyboardType = KeyboardType.Email, error = uiState.fieldErrors["email"]) { model.update(form.copy(email = it)) }
                    TextInput("Telefon (Mobil)", form.telefon, keyboardType = KeyboardType.Phone) { model.update(form.copy(telefon = it)) }
                    FormHeading("Mitgliedschaftsart")
                    // Selection compares the string art with "aktiv" or "passiv". Any other value,
                    // including an initial empty one, leaves both radio buttons unselected.
                    ChoiceRow("Aktives Mitglied", form.art == "aktiv") { model.update(form.copy(art = "aktiv")) }
                    ChoiceRow("Passives Mitglied", form.art == "passiv") { model.update(form.copy(art = "passiv")) }
                    FeeInfo()
                    // The mandate checkbox has its own error slot, so a missing consent can be
                    // reported under it just like a missing text field.
                    AgreementRow("Hierzu erteile ich das SEPA-Lastschriftmandat. *", form.lastschrift, uiState.fieldErrors["lastschrift"]) { model.update(form.copy(lastschrift = it)) }
                    FormHeading("Bankdaten f\u00fcr SEPA-Lastschrift")
                    TextInput("Kontoinhaber *", form.kontoinhaber, error = uiState.fieldErrors["kontoinhaber"]) { model.update(form.copy(kontoinhaber = it)) }
                    TextInput("IBAN *", form.iban, error = uiState.fieldErrors["iban"]) { model.update(form.copy(iban = it)) }
                    TextInput("BIC", form.bic) { model.update(form.copy(bic = it)) }
                    TextInput("Kreditinstitut", form.bank) { model.update(form.copy(bank = it)) }
                    FormHeading("Datenschutz und Vereinssatzung")
                    AgreementRow("Ich willige in die erforderliche Verarbeitung und Ver\u00f6ffentlichung gem\u00e4\u00df Antrag ein. *", form.datenschutz, uiState.fieldErrors["datenschutz"]) { model.update(form.copy(datenschutz = it)) }
                    AgreementRow("Ich erkenne die Vereinssatzung an. *", form.satzung, uiState.fieldErrors["satzung"]) { model.update(form.copy(satzung = it)) }
                    // Both texts are independent nullable values, so an error and a success
                    // message can appear together if the state holds both.
                    uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    uiState.message?.let { Text(it, color = Color(0xFF166534), fontWeight = FontWeight.SemiBold) }
                    // Disabling the button while sending blocks a second createForm call until the
                    // current one finishes. The spinner and the label both follow the same sending
                    // flag.
                    Button(onClick = model::createForm, modifier = Modifier.fillMaxWidth(), enabled = !uiState.sending) {
                        if (uiState.sending) {
                            CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                            Spacer(Modifier.width(8.dp))
                        }
                        Text(if (uiState.sending) "Formular wird erstellt..." else "Beitrittsformular erstellen")
                    }
                    // The button appears only once a URI exists. FLAG_GRANT_READ_URI_PERMISSION
                    // lets the receiving viewer read a content URI that belongs to this app, and
                    // the MIME type limits the chooser to apps that handle PDFs.
                    uiState.pdfUri?.let { pdfUri ->
                        OutlinedButton(onClick = {
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                setDataAndType(Uri.parse(pdfUri), "application/pdf")
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            context.startActivity(intent)
                        }, modifier = Modifier.fillMaxWidth()) { Text("PDF \u00f6ffnen") }
                    }
                }
            }
        }
        item {
            Surface(shape = RoundedCornerShape(14.dp), color = primary600) {
                Column(Modifier.fillMaxWidth().padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Noch Fragen zur Mitgliedschaft?", color = Color.White, style = MaterialTheme.typography.titleLarge)
                    Text("Kontaktieren Sie uns - wir beraten Sie gerne pers\u00f6nlich.", modifier = Modifier.padding(vertical = 12.dp), color = primary100)
                    // This opens the contact screen on top of this one, so Back from there returns
                    // here.
                    OutlinedButton(onClick = { navController.navigate(Destinations.Contact.route) }) { Text("Jetzt kontaktieren") }
                }
            }
        }
    }
}

/**
 * The top padding adds extra space above each section, on top of the column's 13 dp spacing.
 */
@Composable
private fun FormHeading(text: String) = Text(text, modifier = Modifier.padding(top = 12.dp), color = accent900, fontWeight = FontWeight.SemiBold)

/**
 * This forwards to ValidatedTextField by position, so the argument order must match that
 * function's parameters. Every field is single-line, and only the keyboard type differs between
 * callers.
 */
@Composable
private fun TextInput(
    label: String,
    value: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    keyboardType: KeyboardType = KeyboardType.Text,
    error: String? = null,
    onValueChange: (String) -> Unit,
) = ValidatedTextField(value, onValueChange, label, modifier, error, KeyboardOptions(keyboardType = keyboardType), singleLine = true)

/**
 * Only the RadioButton reacts to taps; the label text beside it is not clickable.
 */
@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) { RadioButton(selected = selected, onClick = onClick); Text(label, color = accent700) }
}

/**
 * The 12 dp top padding lowers the label toward the checkbox's center. The 48 dp start padding
 * indents the error text to line up under the label, past the checkbox's touch area.
 */
@Composable
private fun AgreementRow(label: String, checked: Boolean, error: String? = null, onCheckedChange: (Boolean) -> Unit) {
    Column {
        Row(verticalAlignment = Alignment.Top) { Checkbox(checked, onCheckedChange); Text(label, modifier = Modifier.padding(top = 12.dp), color = accent700) }
        error?.let { Text(it, modifier = Modifier.padding(start = 48.dp), color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * The fee text is fixed and does not change with the selected membership type.
 */
@Composable
private fun FeeInfo() {
    Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFF4F4F5)) {
        Text(
            "Beitr\u00e4ge: Erwachsene 60 \u20ac/Jahr, Jugendliche (bis 18) 30 \u20ac/Jahr, Familien 100 \u20ac/Jahr. Studenten und Rentner auf Anfrage. Passive Mitglieder 20 \u20ac/Jahr.",
            modifier = Modifier.padding(15.dp),
            color = Color(0xFF8A5A00),
            lineHeight = 22.sp,
        )
    }
}

/**
 * This is a generic white card holding a title and body text. The screen uses it once, for the
 * benefits text.
 */
@Composable
private fun InfoCard(title: String, text: String) = Surface(shape = RoundedCornerShape(12.dp), color = Color.White, shadowElevation = 2.dp) {
    Column(Modifier.fillMaxWidth().padding(18.dp)) { Text(title, color = accent900, style = MaterialTheme.typography.titleLarge); Text(text, modifier = Modifier.padding(top = 7.dp), color = accent500) }
}
