/*
 * Draws the contact form from the view model's state and sends every keystroke back as a whole new
 * form copy, so the view model holds the only copy of the entered text. Name, email and message
 * show their error from the fieldErrors map by key, while the subject shows none. The button
 * starts send, and its label and enabled state follow the sending flag.
 */
package de.valvitor.ui.screens.contact

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.valvitor.ui.components.FormMessages
import de.valvitor.ui.components.ValidatedTextField
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900

/** The contact form; its message reaches the club as a contact request in the CMS. */
@Composable
fun ContactScreen(model: ContactViewModel = hiltViewModel()) {
    // collectAsState subscribes to the StateFlow, so each new ContactUiState the view model sets
    // recomposes this screen.
    val state by model.state.collectAsState()
    // Each field's lambda copies this snapshot of the form, so one change replaces only that field
    // and keeps the others as last drawn.
    val form = state.form
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Text("Kontakt", color = accent900, style = MaterialTheme.typography.displayLarge)
            Text("Schreiben Sie uns – wir melden uns so bald wie möglich.", color = accent500, modifier = Modifier.padding(top = 8.dp))
        }
        item {
            Surface(shape = RoundedCornerShape(14.dp), color = Color.White, shadowElevation = 3.dp) {
                Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The error lookups use the same keys that validate puts ("name", "email",
                    // "message"); a key that is not in the map gives null.
                    ValidatedTextField(form.name, { model.update(form.copy(name = it)) }, "Name *", Modifier.fillMaxWidth(), state.fieldErrors["name"])
                    ValidatedTextField(form.email, { model.update(form.copy(email = it)) }, "E-Mail-Adresse *", Modifier.fillMaxWidth(), state.fieldErrors["email"], KeyboardOptions(keyboardType = KeyboardType.Email))
                    // The subject passes no error, which matches validate: it never checks the
                    // subject, since the subject is optional.
                    ValidatedTextField(form.subject, { model.update(form.copy(subject = it)) }, "Betreff", Modifier.fillMaxWidth())
                    ValidatedTextField(form.message, { model.update(form.copy(message = it)) }, "Nachricht *", Modifier.fillMaxWidth(), state.fieldErrors["message"], singleLine = false)
                    // At most one of these is set at a time, because each path in the view model
                    // that sets the error or the thank-you clears the other first.
                    FormMessages(state.error, state.message)
                    // The button is disabled while sending is true, so a second tap cannot start
                    // another request while one is running.
                    Button(onClick = model::send, modifier = Modifier.fillMaxWidth(), enabled = !state.sending) {
                        Text(if (state.sending) "Wird gesendet..." else "Nachricht senden")
                    }
                }
            }
        }
    }
}
