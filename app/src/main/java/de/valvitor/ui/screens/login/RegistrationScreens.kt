/*
 * Builds the password-reset and registration screens in Compose. Each screen reads its view
 * model's state flow through collectAsState and sends every edit straight back to the model, so
 * the fields always show what the model currently holds. Both screens pass their fields as a
 * lambda to AuthFormPage, which puts a header item and a white card item into a scrolling list and
 * runs that lambda inside the card's Column. MessageLines and AuthNotice draw the status lines and
 * the info box near the foot of each card. Both the back button and the explicit back links
 * navigate to the login route.
 */
package de.valvitor.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.ui.components.ValidatedTextField
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary900

@Composable
fun PasswordResetScreen(
    navController: NavController,
    showBackButton: Boolean = true,
    model: PasswordResetViewModel = hiltViewModel()
) {
    // The delegated value is read during composition, so each new state the model emits recomposes
    // the whole form.
    val uiState by model.state.collectAsState()

    AuthFormPage(
        title = "Passwort zurücksetzen",
        subtitle = "Geben Sie Ihre E-Mail-Adresse ein, um Ihr Passwort zurückzusetzen.",
        onBack = { navController.navigate(Destinations.Login.route) },
        showBackButton = showBackButton
    ) {
        // The map lookup yields null when fieldErrors has no "email" key, which is the case passed
        // on for a field without an error.
        ValidatedTextField(
            value = uiState.email,
            onValueChange = model::setEmail,
            label = "E-Mail-Adresse",
            error = uiState.fieldErrors["email"],
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            autoFocus = true
        )

        // Both lines can appear at once if the state carries an error and a success message
        // together; the error is drawn first.
        MessageLines(error = uiState.errorMessage, message = uiState.successMessage)

        // Disabling the button while isLoading is true keeps repeated taps from calling submit
        // again during a request.
        Button(
            onClick = model::submit,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading
        ) {
            Text(if (uiState.isLoading) "Wird gesendet..." else "Passwort zurücksetzen")
        }

        TextButton(
            onClick = { navController.navigate(Destinations.Login.route) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Zurück zur Anmeldung")
        }
        AuthNotice("Sie erhalten eine E-Mail mit einem temporären Passwort, sofern ein Konto vorhanden ist.")
    }
}

@Composable
fun RegisterScreen(
    navController: NavController,
    showBackButton: Boolean = true,
    model: RegisterViewModel = hiltViewModel()
) {
    val uiState by model.state.collectAsState()
    // form is the snapshot from this composition; every onValueChange below copies it with one
    // field replaced, so update always receives the complete form, and the next edit starts from
    // the new value only after the emitted state recomposes the screen.
    val form = uiState.form

    AuthFormPage(
        title = "Registrierung",
        subtitle = "Beantragen Sie einen Zugang zum Mitgliederbereich.",
        onBack = { navController.navigate(Destinations.Login.route) },
        showBackButton = showBackButton
    ) {
        ValidatedTextField(
            value = form.name,
            onValueChange = { model.update(form.copy(name = it)) },
            label = "Name *",
            error = uiState.fieldErrors["name"]
        )
        ValidatedTextField(
            value = form.email,
            onValueChange = { model.update(form.copy(email = it)) },
            label = "E-Mail-Adresse *",
            error = uiState.fieldErrors["email"],
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        // Phone gets no fieldErrors lookup, so this screen never shows a validation message under
        // it.
        ValidatedTextField(
            value = form.phone,
            onValueChange = { model.update(form.copy(phone = it)) },
            label = "Telefon",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )
        // The birth date stays free text here; the label only states the expected year-month-day
        // layout, and no parsing happens in this screen.
        ValidatedTextField(
            value = form.birthDate,
            onValueChange = { model.update(form.copy(birthDate = it)) },
            label = "Geburtsdatum * (JJJJ-MM-TT)",
            error = uiState.fieldErrors["birthDate"]
        )
        ValidatedTextField(
            value = form.password,
            onValueChange = { model.update(form.copy(password = it)) },
            label = "Passwort *",
            error = uiState.fieldErrors["password"],
            visualTransformation = PasswordVisualTransformation()
        )
        ValidatedTextField(
            value = form.passwordRepeat,
            onValueChange = { model.update(form.copy(passwordRepeat = it)) },
            label = "Passwort wiederholen *",
            error = uiState.fieldErrors["passwordRepeat"],
            visualTransformation = PasswordVisualTransformation()
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = form.showBirthday,
                onCheckedChange = { model.update(form.copy(showBirthday = it)) }
            )
            Text("Geburtstag im Mitgliederbereich anzeigen")
        }
        // Registration takes its error text from uiState.message, while the reset screen reads
        // errorMessage.
        MessageLines(error = uiState.message, message = uiState.successMessage)
        Button(
            onClick = model::submit,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading
        ) {
            Text(if (uiState.isLoading) "Wird gesendet..." else "Registrierung beantragen")
        }
        AuthNotice("Ihre Registrierung muss vor der Anmeldung vom Vorstand freigegeben werden.")
    }
}

@Composable
private fun AuthFormPage(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    showBackButton: Boolean,
    content: @Composable ColumnScope.() -> Unit
) {
    // The list holds exactly two items, the header and the card, spaced 16 dp apart on a light
    // grey background that fills the screen.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Back button, title and subtitle share one item, so they scroll as a single block; the
        // button is left out entirely when showBackButton is false.
        item {
            if (showBackButton) {
                TextButton(onClick = onBack) {
                    Text("Zurück")
                }
            }
            Text(
                title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 22.dp),
                color = accent900,
                style = MaterialTheme.typography.displayLarge,
                textAlign = TextAlign.Center
            )
            Text(
                subtitle,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 9.dp, bottom = 14.dp),
                color = accent500,
                textAlign = TextAlign.Center
            )
        }
        item {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
                shadowElevation = 3.dp
            ) {
                // Passing content as the Column's content gives the caller's lambda its
                // ColumnScope receiver, and every child it emits is spaced 15 dp apart inside the
                // 20 dp padded card.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(15.dp),
                    content = content
                )
            }
        }
    }
}

@Composable
private fun MessageLines(error: String?, message: String?) {
    // Each line is drawn only when its value is non-null; an empty string still produces a Text
    // with nothing in it.
    if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
    // Success text uses a fixed green instead of a theme color, so it does not follow the color
    // scheme.
    if (message != null) Text(message, color = Color(0xFF166534))
}

@Composable
private fun AuthNotice(text: String) {
    // The notice is a full-width tinted box with centred text, placed as the card's last child by
    // both screens.
    Surface(color = primary100, shape = RoundedCornerShape(8.dp)) {
        Text(
            text,
            modifier = Modifier.fillMaxWidth().padding(13.dp),
            color = primary900,
            textAlign = TextAlign.Center
        )
    }
}
