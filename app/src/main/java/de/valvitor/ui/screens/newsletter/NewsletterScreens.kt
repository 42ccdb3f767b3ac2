/*
 * Renders the newsletter subscribe, unsubscribe and confirm screens and the two fixed result
 * pages, in Jetpack Compose. The subscribe and unsubscribe screens read a NewsletterViewModel
 * state flow and pass it to the shared NewsletterFormScreen. Edits go back to the view model as
 * whole copied NewsletterFormState values, and submits go back through a callback. The confirm
 * screen starts confirmation from a navigation token and switches on loading, error and success.
 * Every result page draws inside the shared NewsletterStatusPage layout.
 */
package de.valvitor.ui.screens.newsletter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.NewsletterGroupDto
import de.valvitor.ui.components.ValidatedTextField
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.theme.accent100
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600

/**
 * Subscribe variant of the shared form. Every edit goes to viewModel.update and the button calls
 * viewModel.subscribe, with the name field shown by default.
 */
@Composable
fun NewsletterSubscribeScreen(
    navController: NavController,
    showBackButton: Boolean,
    viewModel: NewsletterViewModel = hiltViewModel(),
) {
    // collectAsState re-reads the view model's flow, so each new NewsletterUiState recomposes the
    // form with the latest groups, form values and errors.
    val state by viewModel.state.collectAsState()
    NewsletterFormScreen(
        navController = navController,
        showBackButton = showBackButton,
        heading = "Newsletter abonnieren",
        buttonText = "Newsletter abonnieren",
        state = state,
        onFormChange = viewModel::update,
        onSubmit = viewModel::subscribe,
    )
}

/**
 * Same form and view model type as the subscribe screen, but submitting calls unsubscribe and the
 * optional name field is hidden.
 */
@Composable
fun NewsletterUnsubscribeScreen(
    navController: NavController,
    showBackButton: Boolean,
    viewModel: NewsletterViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    NewsletterFormScreen(
        navController = navController,
        showBackButton = showBackButton,
        heading = "Newsletter abmelden",
        buttonText = "Newsletter abmelden",
        state = state,
        onFormChange = viewModel::update,
        onSubmit = viewModel::unsubscribe,
        showNameField = false,
    )
}

/**
 * Starts confirmation for the given token and shows a spinner, an error with a link to subscribe
 * again, or a success text, depending on NewsletterConfirmViewModel state.
 */
@Composable
fun NewsletterConfirmScreen(
    navController: NavController,
    showBackButton: Boolean,
    token: String?,
    viewModel: NewsletterConfirmViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // Keyed on token, so confirm runs once when the screen enters composition and again only if
    // the token value changes, not on every recomposition. A null token is turned into a String
    // before the call.
    LaunchedEffect(token) { viewModel.confirm(token.orEmpty()) }

    NewsletterStatusPage(navController, showBackButton, "Newsletter bestätigen") {
        // Branch order matters: loading wins over error, so an error is shown only once loading is
        // false. Any state that is neither loading nor in error falls through to the success text.
        when {
            state.loading -> {
                CircularProgressIndicator(color = primary600)
                Text("Newsletter-Anmeldung wird bestätigt...", color = accent700)
            }
            state.error != null -> {
                Text("Fehler", color = accent900, style = MaterialTheme.typography.titleLarge)
                Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                // navigate pushes the subscribe route on top of this page rather than popping back
                // to an earlier screen.
                Button(onClick = { navController.navigate(Destinations.NewsletterSubscribe.route) }) {
                    Text("Erneut anmelden")
                }
            }
            else -> {
                Text("Anmeldung bestätigt", color = accent900, style = MaterialTheme.typography.titleLarge)
                // A message from the view model replaces the default thank-you text. When message
                // is null, the fixed sentence is shown.
                Text(state.message ?: "Vielen Dank. Ihre Newsletter-Anmeldung wurde bestätigt.", color = accent700, textAlign = TextAlign.Center)
                Button(onClick = { navController.navigate(Destinations.Home.route) }) { Text("Zur Startseite") }
            }
        }
    }
}

/**
 * Fixed success page that reads no state. It only offers the way home, plus the optional back
 * button.
 */
@Composable
fun NewsletterConfirmedScreen(navController: NavController, showBackButton: Boolean) {
    NewsletterStatusPage(navController, showBackButton, "Newsletter bestätigt") {
        Text("Anmeldung bestätigt", color = accent900, style = MaterialTheme.typography.titleLarge)
        Text("Vielen Dank. Sie erhalten ab sofort unseren Newsletter.", color = accent700, textAlign = TextAlign.Center)
        Button(onClick = { navController.navigate(Destinations.Home.route) }) { Text("Zur Startseite") }
    }
}

/**
 * Fixed page shown after unsubscribing. Like the confirmed page, it holds no state.
 */
@Composable
fun NewsletterUnsubscribedScreen(navController: NavController, showBackButton: Boolean) {
    NewsletterStatusPage(navController, showBackButton, "Newsletter abgemeldet") {
        Text("Erfolgreich abgemeldet", color = accent900, style = MaterialTheme.typography.titleLarge)
        Text("Sie erhalten keine weiteren Newsletter dieser Auswahl.", color = accent700, textAlign = TextAlign.Center)
        Button(onClick = { navController.navigate(Destinations.Home.route) }) { Text("Zur Startseite") }
    }
}

/**
 * Shared stateless form. It draws from state only and reports each change by passing a modified
 * copy of state.form to onFormChange, so the caller owns all form data.
 */
@Composable
private fun NewsletterFormScreen(
    navController: NavController,
    showBackButton: Boolean,
    heading: String,
    buttonText: String,
    state: NewsletterUiState,
    onFormChange: (NewsletterFormState) -> Unit,
    onSubmit: () -> Unit,
    showNameField: Boolean = true,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            if (showBackButton) {
                TextButton(onClick = { navController.popBackStack() }) { Text("Zurück") }
            }
            Text(heading, color = accent900, style = MaterialTheme.typography.displayLarge)
            Text("Wählen Sie einen Newsletter und geben Sie Ihre E-Mail-Adresse ein.", color = accent500, modifier = Modifier.padding(top = 8.dp))
        }

        // While loading, the whole card is replaced by a spinner, so the groups, fields and button
        // are not shown at all.
        if (state.loading) {
            item {
                CircularProgressIndicator(color = primary600)
            }
        } else {
            item {
                Surface(shape = RoundedCornerShape(14.dp), color = Color.White, shadowElevation = 3.dp) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text("Newsletter auswählen", color = accent900, style = MaterialTheme.typography.titleLarge)
                        // Single choice: an option counts as selected when its id equals
                        // form.selectedGroupId. Tapping one writes its id into a form copy, so the
                        // previous selection clears. If two groups shared an id, both would show
                        // as selected.
                        state.groups.forEach { group ->
                            val selected = group.id == state.form.selectedGroupId
                            NewsletterGroupOption(group, selected) {
                                onFormChange(state.form.copy(selectedGroupId = group.id))
                            }
                        }
                        // Field errors are looked up by the fixed keys "selectedGroupId" and
                        // "email". The view model must use these exact strings, or its errors will
                        // not appear. The name field has no error slot.
                        state.fieldErrors["selectedGroupId"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }

                        ValidatedTextField(
                            value = state.form.email,
                            onValueChange = { onFormChange(state.form.copy(email = it)) },
                            label = "E-Mail-Adresse",
                            error = state.fieldErrors["email"],
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                            singleLine = true,
                        )
                        // When hidden, form.name is still carried along in every form copy that
                        // onFormChange receives, but it cannot be edited here.
                        if (showNameField) {
                            ValidatedTextField(
                                value = state.form.name,
                                onValueChange = { onFormChange(state.form.copy(name = it)) },
                                label = "Name (optional)",
                                singleLine = true,
                            )
                        }

                        // error and message are checked on their own, so both lines show if the
                        // state holds both.
                        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        state.message?.let { Text(it, color = Color(0xFF166534)) }

                        // Disabled while a submit is running, to stop double submits, and whenever
                        // no groups are loaded. For example, with groups empty and a valid email,
                        // the button still stays disabled.
                        Button(
                            onClick = onSubmit,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.submitting && state.groups.isNotEmpty(),
                        ) {
                            // The label follows submitting, so it switches back to buttonText as
                            // soon as the state clears the flag.
                            Text(if (state.submitting) "Wird verarbeitet..." else buttonText)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One selectable card per group. The whole surface is clickable, and its colour and mark show
 * whether it is selected.
 */
@Composable
private fun NewsletterGroupOption(group: NewsletterGroupDto, selected: Boolean, onClick: () -> Unit) {
    val container = if (selected) primary100 else accent100
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = container,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Text(if (selected) "✓" else "○", color = primary600)
                Text(group.name, color = accent900, fontWeight = FontWeight.SemiBold)
            }
            // A blank or whitespace-only description adds no text line, so the card shows only the
            // mark and name.
            if (group.description.isNotBlank()) Text(group.description, color = accent700)
        }
    }
}

/**
 * Common frame for the result pages: a header with an optional back button that pops the back
 * stack, then a card whose Column runs the caller's content in ColumnScope.
 */
@Composable
private fun NewsletterStatusPage(
    navController: NavController,
    showBackButton: Boolean,
    heading: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            if (showBackButton) TextButton(onClick = { navController.popBackStack() }) { Text("Zurück") }
            Text(heading, color = accent900, style = MaterialTheme.typography.displayLarge)
        }
        item {
            Surface(shape = RoundedCornerShape(14.dp), color = Color.White, shadowElevation = 3.dp) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                    content = content,
                )
            }
        }
        // Adds extra space after the card, on top of the list's 22dp vertical content padding.
        item {
            Spacer(Modifier.height(24.dp))
        }
    }
}
