/*
 * Renders the member login screen from the state flow of LoginViewModel and passes typed input and
 * button taps back to that model. Inside a white card, one of three views is shown: a spinner
 * while a stored session is checked, the email, password and passkey form while signed out, or the
 * user name and roles with a logout button. A LaunchedEffect watches the session flags and moves
 * to the member area after a sign-in made on this screen. Password reset and registration are
 * opened through the NavController passed in.
 */
package de.valvitor.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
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
import de.valvitor.ui.theme.primary600

/**
 * model defaults to the Hilt view model of the current navigation entry, so its state outlives
 * recomposition; with showBackButton false no Zurück button is drawn.
 */
@Composable
fun LoginScreen(
    navController: NavController,
    showBackButton: Boolean = true,
    model: LoginViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on each new state, and the by delegate always reads the
    // latest value.
    val state by model.state.collectAsState()
    // The Context is read during composition because passkeyLogin needs it and a CompositionLocal
    // cannot be read inside the onClick lambda.
    val context = LocalContext.current
    // Leave the login screen once a sign-in on this screen succeeded; a restored session stays
    // here and shows the signed-in view with "Abmelden".
    LaunchedEffect(state.isLoggedIn, state.isCheckingSession) {
        // Only the two flags are effect keys, so a change of successMessage alone does not re-run
        // this check. A restored session has isLoggedIn true, isCheckingSession false and
        // successMessage null, so it does not navigate.
        if (state.isLoggedIn && !state.isCheckingSession && state.successMessage != null) {
            // launchSingleTop avoids stacking a second MemberArea, and popUpTo with inclusive
            // removes Login, so Back from the member area does not return here.
            navController.navigate(Destinations.MemberArea.route) { launchSingleTop = true; popUpTo(Destinations.Login.route) { inclusive = true } }
        }
    }
    // Three list items: the header, the login card and the notice item at the end.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            if (showBackButton) {
                // Returns to whichever screen opened the login.
                TextButton(onClick = { navController.popBackStack() }) { Text("Zurück") }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp)
            ) {
                Text("Mitglieder-Login", modifier = Modifier.fillMaxWidth(), style = MaterialTheme.typography.displayLarge, color = accent900, textAlign = TextAlign.Center)
                Text(
                    "Melden Sie sich an, um auf den Mitgliederbereich zuzugreifen.",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 9.dp),
                    color = accent500,
                    textAlign = TextAlign.Center,
                )
            }
        }
        item {
            Surface(shape = RoundedCornerShape(12.dp), color = Color.White, shadowElevation = 3.dp) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // isCheckingSession is checked before isLoggedIn, so the form and the signed-in view
                    // both stay hidden while a stored session is being checked.
                    if (state.isCheckingSession) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = primary600)
                        Text("Sitzung wird geprüft...", color = accent500)
                    } else if (!state.isLoggedIn) {
                        // Field errors are looked up by the keys "email" and "password"; a missing
                        // key gives null, and the field then shows no error.
                        ValidatedTextField(state.email, onValueChange = model::setEmail, label = "E-Mail-Adresse", error = state.fieldErrors["email"], keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true)
                        ValidatedTextField(state.password, onValueChange = model::setPassword, label = "Passwort", error = state.fieldErrors["password"], visualTransformation = PasswordVisualTransformation(), singleLine = true)
                        // Disabled while a request runs, so repeated taps cannot start a second
                        // login.
                        Button(onClick = model::login, modifier = Modifier.fillMaxWidth(), enabled = !state.isLoading) {
                            if (state.isLoading) CircularProgressIndicator(modifier = Modifier.size(18.dp).padding(end = 4.dp), color = Color.White, strokeWidth = 2.dp)
                            Text(if (state.isLoading) "Anmeldung läuft..." else "Anmelden")
                        }
                        // The passkey sign-in shares isLoading with the password button, so
                        // neither can start while the other runs; the two navigation links below
                        // stay enabled.
                        OutlinedButton(onClick = { model.passkeyLogin(context) }, modifier = Modifier.fillMaxWidth(), enabled = !state.isLoading) { Text("Mit Passkey anmelden") }
                        TextButton(onClick = { navController.navigate(Destinations.PasswordReset.route) }, modifier = Modifier.fillMaxWidth()) { Text("Passwort vergessen") }
                        TextButton(onClick = { navController.navigate(Destinations.Register.route) }, modifier = Modifier.fillMaxWidth()) { Text("Neuanmeldung starten") }
                    } else {
                        // Shown for a restored session; after a sign-in here MemberArea replaces
                        // this screen.
                        Text("Angemeldet", style = MaterialTheme.typography.titleLarge, color = Color(0xFF166534))
                        // orEmpty shows a blank line when no user name is known.
                        Text(state.userName.orEmpty(), color = accent900)
                        // Roles appear as one comma-separated line, for example "Admin, Mitglied",
                        // and only when the list is not empty.
                        if (state.roles.isNotEmpty()) Text(state.roles.joinToString(", "), color = accent500)
                        OutlinedButton(onClick = model::logout, modifier = Modifier.fillMaxWidth()) { Text("Abmelden") }
                    }
                    // Both messages sit outside the three-way branch, so they also show under the
                    // spinner and the signed-in view.
                    state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    state.successMessage?.let { Text(it, color = Color(0xFF166534)) }
                }
            }
        }
        // The content of the last list item is taken from
        // LoginScreenContents.membersOnlyNoticeItem instead of an inline lambda.
        item(content = LoginScreenContents.membersOnlyNoticeItem)
    }
}
