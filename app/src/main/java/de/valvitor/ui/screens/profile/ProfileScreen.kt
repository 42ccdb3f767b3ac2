/*
 * Renders the member profile editor as a scrolling list whose state comes from ProfileViewModel's
 * state flow. Each edit copies the current form with one field changed and passes it to
 * model.update, so the screen holds no state of its own and redraws from whatever the model emits.
 * Field errors are looked up by key in uiState.fieldErrors. The passkey and save buttons call into
 * the model, and the matching loading flags disable them while work runs. ProfileCard and
 * VisibilityRow are private layout helpers used only here.
 */
package de.valvitor.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.ui.components.ValidatedTextField
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900

@Composable
fun ProfileScreen(navController: NavController, showBackButton: Boolean, model: ProfileViewModel = hiltViewModel()) {
    val uiState by model.state.collectAsState()
    // Every callback below copies this snapshot of the form, so each change starts from the values
    // of the latest recomposition.
    val form = uiState.form
    // The Context is read here because LocalContext can only be read during composition, not
    // inside the onClick lambda that passes it to addPasskey.
    val ctx = LocalContext.current
    LazyColumn(Modifier.fillMaxSize().background(Color(0xFFFAFAFA)), contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The header item is outside the loading branch, so the title and back button show even
        // while the profile is still loading.
        item {
            if (showBackButton) TextButton(onClick = { navController.popBackStack() }) { Text("Zurück") }
            Text("Mein Profil", color = accent900, style = MaterialTheme.typography.displayLarge)
            Text("Kontaktdaten, Sichtbarkeit und Passwort verwalten.", color = accent500, modifier = Modifier.padding(top = 8.dp))
        }
        // While loading, a single spinner replaces every card and the save button.
        if (uiState.loading) item { CircularProgressIndicator() }
        else {
            item {
                ProfileCard("Persönliche Daten") {
                    // The keys passed to fieldErrors match the form property names; a key with no
                    // entry gives null, and no error is shown.
                    ValidatedTextField(form.name, { model.update(form.copy(name = it)) }, "Name", error = uiState.fieldErrors["name"])
                    ValidatedTextField(form.email, { model.update(form.copy(email = it)) }, "E-Mail", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), error = uiState.fieldErrors["email"])
                    // Telefon gets no error argument, so no field error is ever displayed for it.
                    ValidatedTextField(form.phone, { model.update(form.copy(phone = it)) }, "Telefon", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                    // The birth date is free text; the label only tells the user the expected
                    // year-month-day format.
                    ValidatedTextField(form.birthDate, { model.update(form.copy(birthDate = it)) }, "Geburtsdatum (JJJJ-MM-TT)", error = uiState.fieldErrors["birthDate"])
                }
            }
            item {
                ProfileCard("Sichtbarkeit im Mitgliederbereich") {
                    // Each checkbox replaces exactly one show flag in a form copy and leaves all
                    // other fields unchanged.
                    VisibilityRow("E-Mail anzeigen", form.showEmail) { model.update(form.copy(showEmail = it)) }
                    VisibilityRow("Telefon anzeigen", form.showPhone) { model.update(form.copy(showPhone = it)) }
                    VisibilityRow("Adresse anzeigen", form.showAddress) { model.update(form.copy(showAddress = it)) }
                    VisibilityRow("Geburtstag anzeigen", form.showBirthday) { model.update(form.copy(showBirthday = it)) }
                }
            }
            item {
                ProfileCard("Passwort ändern") {
                    // PasswordVisualTransformation masks only what is drawn; the form still holds
                    // the typed characters as plain text.
                    ValidatedTextField(form.currentPassword, { model.update(form.copy(currentPassword = it)) }, "Aktuelles Passwort", error = uiState.fieldErrors["currentPassword"], visualTransformation = PasswordVisualTransformation())
                    ValidatedTextField(form.newPassword, { model.update(form.copy(newPassword = it)) }, "Neues Passwort", error = uiState.fieldErrors["newPassword"], visualTransformation = PasswordVisualTransformation())
                    ValidatedTextField(form.confirmPassword, { model.update(form.copy(confirmPassword = it)) }, "Neues Passwort wiederholen", error = uiState.fieldErrors["confirmPassword"], visualTransformation = PasswordVisualTransformation())
                    // The hint says to leave all three password fields empty to keep the current
                    // password.
                    Text("Leer lassen, wenn das Passwort unverändert bleiben soll.", color = accent500)
                }
            }
            item {
                ProfileCard("Passkeys") {
                    Text("Passkeys ermöglichen eine Anmeldung ohne Passwort über den Android Credential Manager.", color = accent500)
                    // Disabled while passkeyLoading is true, so a second create request cannot
                    // start while one is running.
                    Button(
                        onClick = { model.addPasskey(ctx) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.passkeyLoading
                    ) {
                        if (uiState.passkeyLoading) {
                            CircularProgressIndicator(Modifier.size(18.dp).padding(end = 8.dp), color = Color.White, strokeWidth = 2.dp)
                        }
                        Text(if (uiState.passkeyLoading) "Passkey wird erstellt..." else "Passkey hinzufügen")
                    }
                    // With an empty list, this placeholder text is shown instead of any cards.
                    if (uiState.passkeys.isEmpty()) {
                        Text("Noch kein Passkey hinterlegt.", color = accent500)
                    } else {
                        uiState.passkeys.forEach { passkey ->
                            Surface(shape = RoundedCornerShape(9.dp), color = Color(0xFFF4F4F5)) {
                                Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                    // A blank passkey name falls back to the label "Passkey".
                                    Text(passkey.name.ifBlank { "Passkey" }, color = accent900, fontWeight = FontWeight.SemiBold)
                                    // A null createdAt or lastUsedAt drops that line instead of
                                    // printing an empty value.
                                    passkey.createdAt?.let { Text("Erstellt: $it", color = accent500) }
                                    passkey.lastUsedAt?.let { Text("Zuletzt genutzt: $it", color = accent500) }
                                    // Remove buttons share the passkeyLoading flag with the add
                                    // button, so every passkey action is blocked while any one
                                    // runs.
                                    OutlinedButton(
                                        onClick = { model.removePasskey(passkey.credentialId) },
                                        modifier = Modifier.fillMaxWidth(),
                                        enabled = !uiState.passkeyLoading
                                    ) {
                                        Text("Entfernen")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            item {
                // A method reference to save; the button stays disabled and shows a spinner while
                // saving is true.
                Button(onClick = model::save, modifier = Modifier.fillMaxWidth(), enabled = !uiState.saving) {
                    if (uiState.saving) CircularProgressIndicator(Modifier.size(18.dp).padding(end = 8.dp), color = Color.White, strokeWidth = 2.dp)
                    Text(if (uiState.saving) "Speichert..." else "Profil speichern")
                }
            }
        }
        // Error and message items are added after the loading branch, so they appear even during
        // loading, and both show if both are set.
        uiState.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        uiState.message?.let { item { Text(it, color = Color(0xFF166634)) } }
    }
}

@Composable
private fun ProfileCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Shared card frame: a white rounded surface with a title, then the caller's content in a
    // column spaced 12 dp apart.
    Surface(shape = RoundedCornerShape(12.dp), color = Color.White, shadowElevation = 2.dp) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, color = accent900, style = MaterialTheme.typography.titleLarge)
            content()
        }
    }
}

/**
 * Only the Checkbox responds to taps; the label is plain Text, so tapping it does not toggle the
 * value.
 */
@Composable
private fun VisibilityRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(label, color = accent900)
    }
}
