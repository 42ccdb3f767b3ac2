package de.valvitor.ui.screens.cms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.NewsletterCreateRequest
import de.valvitor.data.NewsletterDto
import de.valvitor.data.NewsletterGroupDto
import de.valvitor.ui.components.FormMessages
import de.valvitor.ui.components.NativeRichTextEditor
import de.valvitor.ui.screens.cms.CmsLabels as Labels

/** Newsletters (write, edit, send, delete) and the groups they go to (create, edit, delete). */
@Composable
fun CmsNewsletterScreen(navController: NavController, showBack: Boolean, model: CmsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    // The newsletter or group in the open form; one with a blank id is new.
    var newsletter by remember { mutableStateOf<NewsletterDto?>(null) }
    var group by remember { mutableStateOf<NewsletterGroupDto?>(null) }
    CmsPage(navController, showBack, "Newsletter", "Newsletter schreiben und versenden, Gruppen pflegen") {
        item { FormMessages(state.error, state.successMessage) }
        if (state.loading) {
            item(content = Labels.newslettersLoadingItem)
            return@CmsPage
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { newsletter = NewsletterDto() }, content = Labels.createNewsletterButton)
                Button(onClick = { group = NewsletterGroupDto() }, content = Labels.createGroupButton)
            }
        }
        item(content = Labels.newsletterTitle)
        if (state.newsletters.isEmpty()) item(content = Labels.emptyNewsletters)
        state.newsletters.forEach { item ->
            item {
                CmsCard {
                    Text(item.subject)
                    Text(listOfNotNull(item.status, item.sentAt?.let { "versendet am $it" }).joinToString(" · "))
                    Row {
                        TextButton(onClick = { newsletter = item }, content = Labels.editNewsletterButton)
                        TextButton(onClick = { model.deleteNewsletter(item.id) }, content = Labels.deleteNewsletterButton)
                        TextButton(onClick = { model.sendNewsletter(item.id) }, enabled = !state.saving, content = Labels.sendMailButton)
                    }
                }
            }
        }
        item(content = Labels.groupsTitle)
        if (state.newsletterGroups.isEmpty()) item(content = Labels.emptyGroups)
        state.newsletterGroups.forEach { item ->
            item {
                CmsCard {
                    Text(item.name)
                    if (item.description.isNotBlank()) Text(item.description)
                    Text("ID: ${item.id}")
                    Row {
                        TextButton(onClick = { group = item }, content = Labels.editGroupButton)
                        TextButton(onClick = { model.deleteNewsletterGroup(item.id) }, content = Labels.deleteGroupButton)
                    }
                }
            }
        }
    }
    newsletter?.let { draft ->
        AlertDialog(
            onDismissRequest = { newsletter = null },
            confirmButton = {
                Button(onClick = {
                    val groupId = draft.groupId?.ifBlank { null }
                    if (draft.id.isBlank()) model.saveNewsletter(NewsletterCreateRequest(draft.subject, draft.content, groupId))
                    else model.updateNewsletter(draft.id, mapOf("subject" to draft.subject, "content" to draft.content, "groupId" to groupId))
                    newsletter = null
                }, content = Labels.saveButton)
            },
            dismissButton = { TextButton(onClick = { newsletter = null }, content = Labels.cancelNewsletterButton) },
            title = { Text(if (draft.id.isBlank()) "Newsletter erstellen" else "Newsletter bearbeiten") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    CmsField(draft.subject, { Text("Betreff *") }) { newsletter = draft.copy(subject = it) }
                    NativeRichTextEditor(draft.content, { newsletter = draft.copy(content = it) }, "Inhalt")
                    CmsField(draft.groupId.orEmpty(), Labels.targetGroupIdLabel) { newsletter = draft.copy(groupId = it) }
                }
            },
        )
    }
    group?.let { draft ->
        AlertDialog(
            onDismissRequest = { group = null },
            confirmButton = {
                Button(onClick = {
                    val payload = mapOf("name" to draft.name, "description" to draft.description, "targetAudience" to draft.targetAudience?.ifBlank { null })
                    if (draft.id.isBlank()) model.createNewsletterGroup(payload) else model.updateNewsletterGroup(draft.id, payload)
                    group = null
                }, content = Labels.saveButton)
            },
            dismissButton = { TextButton(onClick = { group = null }, content = Labels.cancelGroupButton) },
            text = {
                Column {
                    CmsField(draft.name, Labels.nameRequiredLabel) { group = draft.copy(name = it) }
                    CmsField(draft.description, Labels.descriptionLabel) { group = draft.copy(description = it) }
                    CmsField(draft.targetAudience.orEmpty(), Labels.targetGroupOptionalLabel) { group = draft.copy(targetAudience = it) }
                }
            },
        )
    }
}
