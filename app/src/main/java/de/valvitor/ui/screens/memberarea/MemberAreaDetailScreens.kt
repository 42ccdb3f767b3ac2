/*
 * Builds the member area's sub-pages: the member directory with its editor and bulk import, the
 * news list, and a static API info page. Each page is a lazy list framed by DetailPage and fed
 * from a Hilt view model's state flow. The directory also reads roles from the login view model to
 * decide which controls appear. Entries are edited in a local MemberSaveRequest held in remembered
 * state and reach the view model only on save.
 */
package de.valvitor.ui.screens.memberarea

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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.ApiService.MemberSaveRequest
import de.valvitor.data.MemberDto
import de.valvitor.ui.components.RichText
import de.valvitor.ui.screens.login.LoginViewModel
import de.valvitor.ui.screens.memberarea.MemberAreaDetailTexts as Texts
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900

/** Directory with local search; admin and vorstand also edit, delete and import, trainers mark team players. */
@Composable
fun MembersScreen(
    navController: NavController,
    showBackButton: Boolean,
    model: MembersViewModel = hiltViewModel(),
    loginModel: LoginViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsState()
    // Roles come from the login state, so the role-based controls follow that state whenever it
    // changes.
    val roles = loginModel.state.collectAsState().value.roles
    val canEdit = roles.any { it == "admin" || it == "vorstand" }
    // Trainers may mark team players but cannot add, edit, delete or import.
    val canMarkPlayers = canEdit || "trainer" in roles
    // Null means no editor is open. A non-null value is the draft being edited: either a new
    // request or a copy of an existing member.
    var editing by remember { mutableStateOf<MemberSaveRequest?>(null) }
    var importText by remember { mutableStateOf("") }
    // The search is local, trimmed and case-insensitive, and matches only name or e-mail; an empty
    // query shows everyone. For example, " AB " matches any name or e-mail containing "ab".
    val query = state.query.trim()
    val shown = state.members.filter { query.isEmpty() || it.name.contains(query, true) || it.email.contains(query, true) }
    DetailPage(navController, showBackButton, "Mitglieder", "Kontaktdaten der Vereinsmitglieder") {
        item { OutlinedTextField(state.query, model::updateQuery, Modifier.fillMaxWidth(), label = Texts.searchLabel, singleLine = true) }
        if (canEdit) item { Button(onClick = { editing = MemberSaveRequest() }) { Text("Mitglied hinzufügen") } }
        // The editor is its own item above the list, so it stays visible during loading or errors.
        // Each field change replaces editing with a copy, which recomposes the editor. onSave
        // passes that latest draft and closes the editor as soon as the call returns.
        editing?.let { member ->
            item { MemberEditor(member, { editing = it }, onSave = { model.saveMember(member); editing = null }, onCancel = { editing = null }) }
        }
        when {
            state.loading -> item(content = Texts.membersLoadingItem)
            state.error != null -> item {
                Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
                TextButton(onClick = model::load, content = Texts.reloadLabel)
            }
            // Empty covers both no members loaded and nothing matching the search. The items below
            // are keyed by id, so ids must be unique within the list.
            shown.isEmpty() -> item(content = Texts.noMembersItem)
            else -> items(shown, key = { it.id }) { member ->
                MemberCard(member) {
                    // The checkbox shows the value from state and asks the model to toggle by id,
                    // ignoring the new value the checkbox reports. Users who cannot mark players
                    // only see the label when the flag is set.
                    if (canMarkPlayers) CheckRow("Mannschaftsspieler", member.mannschaftsspieler) { model.toggleMannschaftsspieler(member.id) }
                    else if (member.mannschaftsspieler) Text("Mannschaftsspieler", color = accent500)
                    if (canEdit) Row {
                        // Edit copies every field of the member into a new draft, so changes stay
                        // local until saved.
                        TextButton(onClick = { editing = MemberSaveRequest(member.id, member.name, member.email, member.phone, member.address, member.birthDate, member.mannschaftsspieler) }, content = Texts.editLabel)
                        TextButton(onClick = { model.deleteMember(member.id) }, content = Texts.deleteLabel)
                    }
                }
            }
        }
        // Import expects one member per non-blank line, with semicolon-separated fields that are
        // trimmed and paired with the keys in order. zip stops at the shorter list, so "N;m"
        // yields only name and email, and fields after the fifth are dropped. The text is cleared
        // right after the maps are handed over.
        if (canEdit) item {
            // One member per line: Name;E-Mail;Telefon;Adresse;Geburtsdatum
            OutlinedTextField(importText, { importText = it }, Modifier.fillMaxWidth(), label = { Text("Import: Name;E-Mail;Telefon;Adresse;Geburtsdatum je Zeile") })
            Button(onClick = {
                val keys = listOf("name", "email", "phone", "address", "birthDate")
                model.bulkImport(importText.lines().filter { it.isNotBlank() }.map { line -> keys.zip(line.split(";").map { it.trim() }).toMap() })
                importText = ""
            }, enabled = importText.isNotBlank()) { Text("Importieren") }
        }
    }
}

/**
 * Stateless form: each field reports a copy of the whole request through onChange, and the caller
 * owns the draft. Save stays disabled while the name is blank, including whitespace only.
 */
@Composable
private fun MemberEditor(member: MemberSaveRequest, onChange: (MemberSaveRequest) -> Unit, onSave: () -> Unit, onCancel: () -> Unit) {
    Card {
        OutlinedTextField(member.name, { onChange(member.copy(name = it)) }, Modifier.fillMaxWidth(), label = { Text("Name") })
        OutlinedTextField(member.email, { onChange(member.copy(email = it)) }, Modifier.fillMaxWidth(), label = { Text("E-Mail") })
        OutlinedTextField(member.phone, { onChange(member.copy(phone = it)) }, Modifier.fillMaxWidth(), label = { Text("Telefon") })
        OutlinedTextField(member.address, { onChange(member.copy(address = it)) }, Modifier.fillMaxWidth(), label = { Text("Adresse") })
        OutlinedTextField(member.birthDate, { onChange(member.copy(birthDate = it)) }, Modifier.fillMaxWidth(), label = { Text("Geburtsdatum (JJJJ-MM-TT)") })
        CheckRow("Mannschaftsspieler", member.mannschaftsspieler) { onChange(member.copy(mannschaftsspieler = it)) }
        Row {
            Button(onClick = onSave, enabled = member.name.isNotBlank()) { Text("Speichern") }
            TextButton(onClick = onCancel) { Text("Abbrechen") }
        }
    }
}

/** Hidden fields come back empty from the server and are left out. */
@Composable
private fun MemberCard(member: MemberDto, actions: @Composable ColumnScope.() -> Unit) {
    Card {
        Text(member.name, color = accent900, fontWeight = FontWeight.SemiBold)
        // Shown in the order e-mail, phone, address, birth date; the actions slot follows, so
        // member controls sit at the bottom of the card.
        listOf(member.email, member.phone, member.address, member.birthDate).filter { it.isNotBlank() }.forEach { Text(it, color = accent500) }
        actions()
    }
}

/**
 * Each news card shows a title, an optional meta line and the content rendered by RichText.
 */
@Composable
fun MemberNewsScreen(navController: NavController, showBackButton: Boolean, model: MemberNewsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    DetailPage(navController, showBackButton, "News", "Neuigkeiten und Ankündigungen") {
        when {
            state.loading -> item(content = Texts.newsLoadingItem)
            state.error != null -> item {
                Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
                TextButton(onClick = model::load, content = Texts.reloadLabel)
            }
            state.news.isEmpty() -> item(content = Texts.noNewsItem)
            else -> items(state.news) { news ->
                Card {
                    Text(news.title, color = accent900, style = MaterialTheme.typography.titleLarge)
                    // Only the first ten characters of created are shown. Author and that value
                    // are joined with " · ", and the line is dropped when both are null.
                    listOfNotNull(news.author, news.created?.take(10)).takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(" · "), color = accent500) }
                    RichText(news.content)
                }
            }
        }
    }
}

/**
 * Holds only a static info item, with no view model or loading state.
 */
@Composable
fun MemberApiScreen(navController: NavController, showBackButton: Boolean) {
    DetailPage(navController, showBackButton, "API-Dokumentation", "Zugriff der Android-App auf die Vereins-API") {
        item(content = Texts.tokenInfoItem)
    }
}

/** The member-area sub-pages: back link to Intern, title and subtitle, then the page's items. */
@Composable
private fun DetailPage(navController: NavController, showBackButton: Boolean, title: String, subtitle: String, content: LazyListScope.() -> Unit) {
    // Same frame as the Mannschaften pages, but with 20 dp side padding and 14 dp spacing. Here
    // the subtitle is required and always shown.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            // The back link pops the back stack and appears only when showBackButton is true.
            if (showBackButton) TextButton(onClick = { navController.popBackStack() }, content = Texts.backLinkLabel)
            Text(title, color = accent900, style = MaterialTheme.typography.displayLarge)
            Text(subtitle, color = accent500, modifier = Modifier.padding(top = 8.dp))
        }
        content()
    }
}

@Composable
private fun Card(content: @Composable ColumnScope.() -> Unit) {
    // Shared card: white, 12 dp corners, 16 dp inner padding and 6 dp between children.
    Surface(shape = RoundedCornerShape(12.dp), color = Color.White, shadowElevation = 2.dp) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
    }
}

@Composable
private fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Only the checkbox reacts to taps; the label beside it is plain text.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(label, color = accent900)
    }
}
