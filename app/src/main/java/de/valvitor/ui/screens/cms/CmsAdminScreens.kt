/*
 * Admin pages of the CMS that read the shared state of CmsViewModel and send each change back
 * through the model: contact requests with a reply dialog, user accounts with a role dialog, and
 * the password reset diagnostics with search, a filter and a plain-text export. Each list page
 * puts FormMessages first and, while the state is loading, shows only a loading item. Each dialog
 * is driven by a local nullable selection: setting it opens the dialog, and confirming, cancelling
 * or dismissing clears it. The member administration hands everything to MembersScreen.
 */
package de.valvitor.ui.screens.cms

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.CmsUserDto
import de.valvitor.data.ContactRequestDto
import de.valvitor.ui.screens.memberarea.MembersScreen
import de.valvitor.ui.components.FormMessages
import de.valvitor.ui.screens.cms.CmsLabels as Labels

/** The contact requests, newest first: answer one (it is then done) or switch its status. */
@Composable
fun CmsContactRequestsScreen(navController: NavController, showBack: Boolean, model: CmsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    // The request being answered; while it is non-null, the reply dialog below is shown.
    var replyTo by remember { mutableStateOf<ContactRequestDto?>(null) }
    // The reply draft, cleared each time a reply is started so that text written for an earlier
    // request does not carry over.
    var reply by remember { mutableStateOf("") }
    CmsPage(navController, showBack, "Kontaktanfragen", "Nachrichten aus dem Kontaktformular") {
        item { FormMessages(state.error, state.successMessage) }
        if (state.loading) {
            item(content = Labels.contactRequestsLoadingItem)
            // Leaves only the list builder, so while loading the list holds just the messages and
            // the loading item, and the dialog below is still composed.
            return@CmsPage
        }
        if (state.contactRequests.isEmpty()) item(content = Labels.emptyContactRequests)
        state.contactRequests.forEach { request ->
            item {
                CmsCard {
                    Text("${request.name} <${request.email}>")
                    if (request.subject.isNotBlank()) Text(request.subject)
                    Text(request.message)
                    // createdAt is optional; when it is null the let yields null and orEmpty adds
                    // nothing, so the line ends right after the status.
                    Text("Status: ${request.status}" + request.createdAt?.let { " · $it" }.orEmpty())
                    request.reply?.let { Text("Antwort: $it") }
                    Row {
                        TextButton(onClick = { replyTo = request; reply = "" }, content = Labels.replyButton)
                        TextButton(onClick = { model.toggleContactRequestStatus(request.id) }, content = Labels.toggleStatusButton)
                    }
                }
            }
        }
    }
    // Composed outside CmsPage so that the dialog lies over the list. Send stays disabled for a
    // blank reply, and one click both sends the reply and closes the dialog, so any result the
    // model puts into the state appears in the messages item.
    replyTo?.let { request ->
        AlertDialog(
            onDismissRequest = { replyTo = null },
            confirmButton = { Button(onClick = { model.replyToContactRequest(request.id, reply); replyTo = null }, enabled = reply.isNotBlank(), content = Labels.sendButton) },
            dismissButton = { TextButton(onClick = { replyTo = null }, content = Labels.cancelReplyButton) },
            title = { Text("An ${request.name}") },
            text = { OutlinedTextField(reply, { reply = it }, Modifier.fillMaxWidth(), label = Labels.replyLabel, minLines = 3) },
        )
    }
}

/**
 * The roles the dialog offers, in this order; saving filters this list, so roles are sent in this
 * order and a role that is not in the list is not sent.
 */
private val knownRoles = listOf("admin", "vorstand", "newsletter", "trainer")

/** The accounts: activate registered ones, switch active ones off, change roles, send the invitation again. */
@Composable
fun CmsBenutzerScreen(navController: NavController, showBack: Boolean, model: CmsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    // The account whose roles are being edited; while it is non-null, the role dialog is shown.
    var rolesOf by remember { mutableStateOf<CmsUserDto?>(null) }
    // A working copy of the roles, seeded from the account when the dialog opens, so ticking boxes
    // changes nothing until Save.
    var roles by remember { mutableStateOf(emptySet<String>()) }
    CmsPage(navController, showBack, "Benutzer", "Konten freischalten und Rollen vergeben") {
        item { FormMessages(state.error, state.successMessage) }
        if (state.loading) {
            item(content = Labels.usersLoadingItem)
            return@CmsPage
        }
        if (state.users.isEmpty()) item(content = Labels.emptyUsers)
        state.users.forEach { user ->
            item {
                CmsCard {
                    Text("${user.name} <${user.email}>")
                    // The roles are added only when there are any: an active account with admin
                    // and trainer reads "Aktiv · admin, trainer", and one without roles reads just
                    // "Aktiv".
                    Text((if (user.active) "Aktiv" else "Nicht freigeschaltet") + user.roles.joinToString(prefix = " · ").takeIf { user.roles.isNotEmpty() }.orEmpty())
                    Row {
                        if (user.active) TextButton(onClick = { model.setUserActive(user.id, false) }) { Text("Deaktivieren") }
                        else TextButton(onClick = { model.setUserActive(user.id, true) }, content = Labels.activateButton)
                        TextButton(onClick = { rolesOf = user; roles = user.roles.toSet() }, content = Labels.rolesButton)
                        TextButton(onClick = { model.resendInvite(user.id) }) { Text("Einladung senden") }
                    }
                }
            }
        }
    }
    rolesOf?.let { user ->
        AlertDialog(
            onDismissRequest = { rolesOf = null },
            confirmButton = { Button(onClick = { model.updateUserRoles(user.id, knownRoles.filter { it in roles }); rolesOf = null }, content = Labels.saveButton) },
            dismissButton = { TextButton(onClick = { rolesOf = null }, content = Labels.cancelRolesButton) },
            title = Labels.editRolesLabel,
            text = {
                Column {
                    knownRoles.forEach { role ->
                        Row(Modifier.fillMaxWidth().toggleable(role in roles, role = Role.Checkbox) { roles = if (it) roles + role else roles - role }) {
                            Checkbox(checked = role in roles, onCheckedChange = null)
                            Text(role)
                        }
                    }
                }
            },
        )
    }
}

/** Who asked for a new password and whether it worked, filtered by address or name and by failures. */
@Composable
fun CmsPasswordResetDiagnosticsScreen(navController: NavController, showBack: Boolean, model: CmsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    // Keyed on the searched address: when the model reports a new search, the field resets to that
    // address, and until then typed text lives only here until a load sends it.
    var term by remember(state.passwordResetSearchedEmail) { mutableStateOf(state.passwordResetSearchedEmail) }
    val context = LocalContext.current
    CmsPage(navController, showBack, "Reset-Diagnose", "Passwort-Zurücksetzungen der letzten ${state.passwordResetRetentionHours} Stunden") {
        item {
            CmsCard {
                CmsField(term, Labels.emailOrNameLabel) { term = it }
                // Toggling reloads at once with the current term; the tick comes from the model
                // state, so it changes only after the model updates it.
                Row(Modifier.toggleable(state.passwordResetFailedOnly, role = Role.Checkbox) { model.loadPasswordResetDiagnostics(term, it) }) {
                    Checkbox(checked = state.passwordResetFailedOnly, onCheckedChange = null)
                    Text("Nur fehlgeschlagene")
                }
                Row {
                    Button(onClick = { model.loadPasswordResetDiagnostics(term, state.passwordResetFailedOnly) }, content = Labels.refreshButton)
                    // Builds one semicolon-separated line per loaded attempt, with time, address,
                    // ok or fehlgeschlagen, and the reason or nothing, and hands the text to the
                    // system share chooser; with no attempts loaded, the shared text is empty.
                    TextButton(onClick = {
                        val report = state.passwordResetAttempts.joinToString("\n") { "${it.requestedAt};${it.email};${if (it.success) "ok" else "fehlgeschlagen"};${it.reason.orEmpty()}" }
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, report)
                        context.startActivity(Intent.createChooser(send, "Reset-Diagnose teilen"))
                    }, content = Labels.exportButton)
                }
            }
        }
        // Only the error is passed here, so this page shows no success message.
        item { FormMessages(state.error, null) }
        if (state.loading) {
            item(content = Labels.diagnosticsLoadingItem)
            return@CmsPage
        }
        // Accounts that the model found for the search; the line is left out when there are none.
        if (state.passwordResetMatchingUsers.isNotEmpty()) {
            item { Text("Passende Konten: " + state.passwordResetMatchingUsers.joinToString { "${it.name} <${it.email}>" }) }
        }
        if (state.passwordResetAttempts.isEmpty()) item(content = Labels.emptyDiagnostics)
        state.passwordResetAttempts.forEach { attempt ->
            item {
                CmsCard {
                    Text(attempt.email)
                    // The if-else is the right operand of the first +, so a success reads time
                    // plus " · erfolgreich", and a failure reads time plus " · fehlgeschlagen"
                    // plus ": reason" only when a reason is set.
                    Text(attempt.requestedAt + if (attempt.success) " · erfolgreich" else " · fehlgeschlagen" + attempt.reason?.let { ": $it" }.orEmpty())
                    // Narrows the search to this attempt's address and keeps the failure filter;
                    // the new searched address then resets the search field above.
                    TextButton(onClick = { model.loadPasswordResetDiagnostics(attempt.email, state.passwordResetFailedOnly) }, content = Labels.addressLogsButton)
                }
            }
        }
    }
}

/** The member administration is the member directory with its board actions (edit, delete, import, team players). */
@Composable
fun CmsMitgliederverwaltungScreen(navController: NavController, showBack: Boolean) = MembersScreen(navController, showBack)
