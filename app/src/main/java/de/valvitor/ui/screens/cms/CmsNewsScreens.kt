/*
 * Renders the news management screen: a list of news entries with checkboxes and bulk actions,
 * plus dialogs for creating or editing an entry, confirming deletion and showing success messages.
 * CmsNewsScreen reads CmsViewModel state and the roles from LoginViewModel, keeps the editor's
 * form fields in remembered local state, and passes a LazyListScope builder to CmsPage. Edits
 * start in onEdit, which copies a NewsDto into the form fields. Saving builds a NewsSaveRequest
 * and hands it to model.saveNews. Expiry times travel as UTC instant strings and are edited as
 * local date-time text; NewsListItem draws one entry with status badges and reports its actions
 * through callbacks.
 */
package de.valvitor.ui.screens.cms

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.NewsDto
import de.valvitor.data.NewsSaveRequest
import de.valvitor.ui.components.FormMessages
import de.valvitor.ui.components.NativeRichTextEditor
import de.valvitor.ui.screens.login.LoginViewModel
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale

@Composable
fun CmsNewsScreen(
    navController: NavController,
    showBack: Boolean,
    model: CmsViewModel = hiltViewModel()
) {
    val uiState by model.state.collectAsState()
    val scope = rememberCoroutineScope()

    // Ids of the checked entries. Entries with a null id are never added. The set is cleared only
    // after a confirmed delete, so it stays in place after the bulk public and hidden actions and
    // after reloads.
    val selectedIds = remember { mutableStateOf(setOf<Int>()) }
    val loginVm: LoginViewModel = hiltViewModel()
    val loginState by loginVm.state.collectAsState()
    // True when any role is exactly "admin" or "vorstand". It only gates the create button; the
    // edit and delete buttons on each entry are shown regardless.
    val isAdmin = loginState.roles.any { it == "admin" || it == "vorstand" }
    val ctx = LocalContext.current
    // Message popup
    val showDialog = remember { mutableStateOf(false) }
    // Keyed on the message text, so the popup opens each time the message changes to a non-blank
    // value. The same message arriving again does not reopen it after dismissal.
    LaunchedEffect(uiState.successMessage) {
        if (!uiState.successMessage.isNullOrBlank()) showDialog.value = true
    }

    // Editor/Dialog state
    val showEditor = remember { mutableStateOf(false) }
    // Null means no confirmation dialog. A list holds the ids to delete once the user confirms:
    // either a single entry's id or the current selection.
    val confirmDelete = remember { mutableStateOf<List<Int>?>(null) }

    val editing = remember { mutableStateOf<NewsDto?>(null) }
    val title = remember { mutableStateOf("") }
    val content = remember { mutableStateOf("") }
    val isPublic = remember { mutableStateOf(false) }
    val isHidden = remember { mutableStateOf(false) }
    val expiresAt = remember { mutableStateOf("") }

    // Text format of the expiry field. The pickers write it, onEdit produces it, and save parses
    // it back, so all three must use this same pattern.
    val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
    val displayFormatter = DateTimeFormatter.ofPattern("d. MMMM yyyy, HH:mm", Locale.GERMANY)

    // Fills the form from an existing entry. Keeping that entry in editing makes the save request
    // carry its id, so the save applies to that entry rather than creating a new one.
    val onEdit: (NewsDto) -> Unit = remember {
        { dto ->
            editing.value = dto; title.value = dto.title; content.value = dto.content; isPublic.value = dto.isPublic; isHidden.value = dto.isHidden
            // Convert UTC to local datetime for display
            expiresAt.value = dto.expiresAt?.let {
                // Converts the stored UTC instant to device-local time. For example, 10:00Z on a
                // device at UTC+2 shows as 12:00. An unparseable value leaves the field empty, so
                // a later save sends no expiry.
                try {
                    val utcInstant = Instant.parse(it)
                    val localDateTime = LocalDateTime.ofInstant(utcInstant, ZoneId.systemDefault())
                    localDateTime.format(dateTimeFormatter)
                } catch (_: Exception) { "" }
            } ?: ""
            showEditor.value = true
        }
    }

    val onDeleteSome: (List<Int>) -> Unit = remember { { ids -> confirmDelete.value = ids } }

    val listContent: LazyListScope.() -> Unit = remember(uiState, model, isAdmin, dateTimeFormatter) {
        {
            if (uiState.loading) { item(content = newsLoadingItem) }
            item { Button(onClick = { model.load() }, modifier = Modifier.fillMaxWidth(), content = reloadButtonText) }
            // Resets every form field and sets editing to null, so the request built on save has a
            // null id.
            item { if (isAdmin) { Button(onClick = { editing.value = null; title.value = ""; content.value = ""; isPublic.value = false; isHidden.value = false; expiresAt.value = ""; showEditor.value = true }, modifier = Modifier.fillMaxWidth(), content = createNewsButtonText) } }
            item { FormMessages(uiState.error, uiState.successMessage) }
            if (!uiState.loading && uiState.news.isEmpty()) { item(content = emptyNewsItem) }
            items(uiState.news) { n ->
                NewsListItem(dto = n, isSelected = n.id?.let { selectedIds.value.contains(it) } ?: false, onSelectionChange = { id, include ->
                    selectedIds.value = selectedIds.value.toMutableSet().also { s -> if (include) id?.let { s.add(it) } else id?.let { s.remove(it) } }
                }, onEdit = onEdit, onDelete = { id -> confirmDelete.value = listOf(id) })
            }
            // The bulk action row exists only while at least one entry is checked. Every button in
            // it acts on a snapshot list of the selected ids.
            if (selectedIds.value.isNotEmpty()) {
                item {
                    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { model.bulkSetPublic(selectedIds.value.toList(), true) }, content = markPublicText)
                        Button(onClick = { model.bulkSetPublic(selectedIds.value.toList(), false) }, content = markNonPublicText)
                        Button(onClick = { model.bulkSetHidden(selectedIds.value.toList(), true) }, content = hideText)
                        Button(onClick = { model.bulkSetHidden(selectedIds.value.toList(), false) }, content = showText)
                        Button(onClick = { onDeleteSome(selectedIds.value.toList()) }, content = deleteButtonText)
                    }
                }
            }
        }
    }

    CmsPage(navController, showBack, "News", "Interne und öffentliche News", listContent)

    // Confirm delete dialog
    if (confirmDelete.value != null) {
        // Confirming deletes the stored ids, closes the dialog and clears the whole selection,
        // even when only one entry's delete button was used.
        AlertDialog(onDismissRequest = { confirmDelete.value = null }, confirmButton = {
            Button(onClick = { confirmDelete.value?.let { model.bulkDelete(it) }; confirmDelete.value = null; selectedIds.value = emptySet() }, content = deleteText)
        }, dismissButton = { TextButton(onClick = { confirmDelete.value = null }, content = cancelTextButtonText) }, title = deleteDialogTitle, text = deleteDialogMessage)
    }

    // Editor dialog
    if (showEditor.value) {
        // The dialog closes right after saveNews is called, without waiting for the result. The
        // outcome then shows up as uiState.error or as the success popup.
        AlertDialog(onDismissRequest = { showEditor.value = false }, confirmButton = {
            Button(onClick = {
                // Convert local datetime to UTC ISO string
                val utcExpiresAt = expiresAt.value.takeIf { it.isNotBlank() }?.let {
                    // Interprets the field as device-local time and sends the UTC instant. For
                    // example, 12:00 at UTC+2 becomes an ISO string ending in 10:00Z. A blank or
                    // unparseable field sends null.
                    try {
                        val localDateTime = LocalDateTime.parse(it, dateTimeFormatter)
                        localDateTime.atZone(ZoneId.systemDefault()).toInstant().toString()
                    } catch (_: Exception) { null }
                }
                model.saveNews(NewsSaveRequest(editing.value?.id, title.value, content.value, isPublic.value, isHidden.value, utcExpiresAt))
                showEditor.value = false
            }, enabled = !uiState.saving) { Text(if (uiState.saving) "Speichert..." else "Speichern") }
        }, dismissButton = { TextButton(onClick = { showEditor.value = false }, content = cancelDialogButtonText) }, title = { Text(if (editing.value == null) "News erstellen" else "News bearbeiten") }, text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                OutlinedTextField(value = title.value, onValueChange = { title.value = it }, modifier = Modifier.fillMaxWidth(), label = titleLabel)

                NativeRichTextEditor(content.value, { content.value = it }, "Inhalt *")

                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isPublic.value, onCheckedChange = { isPublic.value = it })
                    Text("Öffentliche News (auf Startseite anzeigen)", modifier = Modifier.padding(start = 8.dp))
                }

                // The expiry and hidden controls are visible only while the public box is checked.
                // Their values stay in state and are still sent when public is unchecked.
                if (isPublic.value) {
                    // Show date/time picker for public news expiration
                    OutlinedTextField(
                        value = expiresAt.value,
                        onValueChange = { },
                        modifier = Modifier.fillMaxWidth().clickable {
                            // Both pickers start at the current date and time, not at the value
                            // already in the field. The date picker opens first, and its callback
                            // then opens the time picker.
                            val calendar = Calendar.getInstance()
                            val year = calendar.get(Calendar.YEAR)
                            val month = calendar.get(Calendar.MONTH)
                            val day = calendar.get(Calendar.DAY_OF_MONTH)
                            val datePickerDialog = DatePickerDialog(ctx, { _, selectedYear, selectedMonth, selectedDay ->
                                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                                val minute = calendar.get(Calendar.MINUTE)
                                // The final true selects 24-hour mode. The field is updated only
                                // after a time is picked, so cancelling the time picker leaves the
                                // previous value unchanged.
                                val timePickerDialog = TimePickerDialog(ctx, { _, selectedHour, selectedMinute ->
                                    val localDateTime = LocalDateTime.of(selectedYear, selectedMonth + 1, selectedDay, selectedHour, selectedMinute)
                                    expiresAt.value = localDateTime.format(dateTimeFormatter)
                                }, hour, minute, true)
                                timePickerDialog.show()
                            }, year, month, day)
                            datePickerDialog.show()
                        },
                        readOnly = true,
                        label = expiryLabel
                    )

                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = isHidden.value, onCheckedChange = { isHidden.value = it })
                        Text("News ausblenden", modifier = Modifier.padding(start = 8.dp))
                    }
                }

                // Repeats the view model's error inside the dialog, since the list's FormMessages
                // is hidden behind it.
                uiState.error?.let { Text(it, color = Color(0xFF842029)) }
            }
        })
    }

    // Outcome popup
    if (showDialog.value && !uiState.successMessage.isNullOrBlank()) {
        // Shown only while the flag is set and the message is non-blank. Dismissing it clears only
        // the flag, not the message.
        AlertDialog(onDismissRequest = { showDialog.value = false }, confirmButton = { Button(onClick = { showDialog.value = false }, content = okButtonText) }, title = successTitle, text = { Text(uiState.successMessage ?: "") })
    }
}

/**
 * Draws one entry with a checkbox, its title, its badges, author, created and updated text, and
 * edit and delete buttons. All actions go through the callbacks; the entry keeps no state of its
 * own.
 */
@Composable
internal fun NewsListItem(dto: NewsDto, isSelected: Boolean = false, onSelectionChange: (Int?, Boolean) -> Unit = { _, _ -> }, onEdit: (NewsDto) -> Unit, onDelete: (Int) -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Reports the entry's id, which may be null. The screen's handler then ignores
                    // the change.
                    Checkbox(checked = isSelected, onCheckedChange = { sel -> onSelectionChange(dto.id, sel) })
                    // Blank titles show a placeholder so that the row is never empty.
                    Text(text = if (dto.title.isBlank()) "(Ohne Titel)" else dto.title, modifier = Modifier.padding(start = 8.dp))
                    if (dto.isPublic) { Row(modifier = Modifier.padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically) { Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(Color(0xFF0EA5A6))); Text("Öffentlich", modifier = Modifier.padding(start = 6.dp)) } }
                    if (dto.isHidden) { Row(modifier = Modifier.padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically) { Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(Color.Gray)); Text("Ausgeblendet", modifier = Modifier.padding(start = 6.dp)) } }
                    // The entry counts as expired when its expiry instant is not after the current
                    // time. A missing or unparseable expiry counts as not expired.
                    val isExpired = dto.expiresAt?.let { exp -> runCatching { val dt = Instant.parse(exp); dt.isBefore(Instant.now()) || dt == Instant.now() }.getOrDefault(false) } ?: false
                    if (isExpired) { Row(modifier = Modifier.padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically) { Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(Color(0xFFB91C1C))); Text("Abgelaufen", modifier = Modifier.padding(start = 6.dp)) } }
                }
                Row(modifier = Modifier.padding(top = 4.dp)) {
                    Text(text = dto.author ?: "-", modifier = Modifier.padding(end = 12.dp))
                    Text(text = dto.created ?: "-")
                }
                // The update line appears only when an updated value exists and its text differs
                // from the created text.
                if (dto.updated != null && dto.updated != dto.created) { Text(text = "Aktualisiert: ${dto.updated}") }
            }
            Row {
                TextButton(onClick = { onEdit(dto) }, content = editTextButtonText)
                // Entries without an id cannot be deleted from here; the click does nothing.
                TextButton(onClick = { dto.id?.let { onDelete(it) } }, content = deleteTextButtonText)
            }
        }
    }
}
