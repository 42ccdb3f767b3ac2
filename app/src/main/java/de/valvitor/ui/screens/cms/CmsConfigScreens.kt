/*
 * CMS pages that edit the club configuration. The dashboard lists the pages the signed-in roles
 * allow, and each editing page goes through CmsConfigPage. That page keeps a local draft of the
 * ConfigResponse from CmsViewModel and hands it to a page-specific editor, which adds list items
 * and builds changed copies with data-class copy calls. Each copy replaces the draft, and the
 * model receives nothing until Save sends the whole draft. When the model state brings a new
 * config, the draft is dropped and rebuilt from it. The Inhalte page can switch to the news screen
 * instead of its page texts.
 */
package de.valvitor.ui.screens.cms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.BoardMemberDto
import de.valvitor.data.ConfigResponse
import de.valvitor.data.HomepageConfigDto
import de.valvitor.data.SatzungDto
import de.valvitor.data.SeitenDto
import de.valvitor.data.TrainerDto
import de.valvitor.data.TrainingTimeDto
import de.valvitor.ui.components.FormMessages
import de.valvitor.ui.components.NativeRichTextEditor
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.navigation.NavigationViewModel
import de.valvitor.ui.screens.home.defaultHomepageSections
import de.valvitor.ui.screens.home.homeSectionLabels

/** The CMS overview: one entry per page the signed-in roles may use. */
@Composable
fun CmsDashboardScreen(navController: NavController, showBack: Boolean) {
    // Permissions come from the navigation state; every entry except Newsletter and
    // Kontaktanfragen requires the admin flag.
    val navigation by hiltViewModel<NavigationViewModel>().state.collectAsState()
    val admin = navigation.isAdmin
    // Each triple holds the label, the route and whether it is allowed; the filter keeps the
    // allowed ones in this order.
    val entries = listOf(
        Triple("Startseite", Destinations.CmsStartseite.route, admin),
        Triple("Inhalte", Destinations.CmsInhalte.route, admin),
        Triple("Vereinsmeisterschaften", Destinations.CmsVereinsmeisterschaften.route, admin),
        Triple("Sportbetrieb", Destinations.CmsSportbetrieb.route, admin),
        Triple("Mitgliederverwaltung", Destinations.CmsMitgliederverwaltung.route, admin),
        Triple("Newsletter", Destinations.CmsNewsletter.route, navigation.canAccessNewsletter),
        Triple("Kontaktanfragen", Destinations.CmsContactRequests.route, navigation.canAccessContactRequests),
        Triple("Einstellungen", Destinations.CmsEinstellungen.route, admin),
        Triple("Benutzer", Destinations.CmsBenutzer.route, admin),
        Triple("Reset-Diagnose", Destinations.CmsPasswordResetDiagnostics.route, admin),
    ).filter { it.third }
    CmsPage(navController, showBack, "CMS", "Inhalte und Verwaltung des Vereins") {
        // With no allowed entry, only the hint card is shown.
        if (entries.isEmpty()) item { EmptyCard("Keine Berechtigung für das CMS.") }
        entries.forEach { (label, route) ->
            item { OutlinedButton(onClick = { navController.navigate(route) }, modifier = Modifier.fillMaxWidth()) { Text(label) } }
        }
    }
}

/** Which homepage sections the server's layout shows, and in which order. */
@Composable
fun CmsStartseiteScreen(navController: NavController, showBack: Boolean, model: CmsViewModel = hiltViewModel()) {
    CmsConfigPage(navController, showBack, "Startseite", "Standard-Startseite für alle Besucher", CmsLabels.startseiteLoadingItem, model) { config, update ->
        val sections = config.homepage?.sections ?: defaultHomepageSections
        // Moves an entry by removing it and inserting it again: with sections a, b, c, move(2, 1)
        // removes c and inserts it at 1, giving a, c, b. The buttons below allow only neighbours
        // inside the list, so both indices stay valid.
        val move = { from: Int, to: Int ->
            update(config.copy(homepage = HomepageConfigDto(sections.toMutableList().apply { add(to, removeAt(from)) })))
        }
        item { CmsCard(CmsLabels.inactiveHint) }
        itemsIndexed(sections) { index, section ->
            CmsCard {
                Row(
                    Modifier.fillMaxWidth().toggleable(section.enabled, role = Role.Checkbox) { enabled ->
                        update(config.copy(homepage = HomepageConfigDto(sections.map { if (it === section) it.copy(enabled = enabled) else it })))
                    },
                ) {
                    // Falls back to the raw id for a section that has no label.
                    Text(homeSectionLabels[section.id] ?: section.id, Modifier.weight(1f))
                    Checkbox(checked = section.enabled, onCheckedChange = null)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { move(index, index - 1) }, enabled = index > 0, content = CmsLabels.upButton)
                    OutlinedButton(onClick = { move(index, index + 1) }, enabled = index < sections.lastIndex, content = CmsLabels.downButton)
                }
            }
        }
    }
}

/** The club pages' contents, and the news management of [CmsNewsScreen]. */
@Composable
fun CmsInhalteScreen(navController: NavController, showBack: Boolean, model: CmsViewModel = hiltViewModel()) {
    // Saved with rememberSaveable, so the chosen tab survives rotation and a recreated activity.
    var showNews by rememberSaveable { mutableStateOf(false) }
    val switch: @Composable () -> Unit = {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = { showNews = false }) { Text("Seiten") }
            TextButton(onClick = { showNews = true }) { Text("News") }
        }
    }
    // The news tab replaces the whole config page and returns early, with the Seiten and News
    // switch composed again above the news screen.
    if (showNews) {
        Column { switch(); CmsNewsScreen(navController, showBack, model) }
        return
    }
    CmsConfigPage(navController, showBack, "Inhalte", "Texte der Vereinsseiten und News", CmsLabels.inhalteLoadingItem, model) { config, update ->
        val pages = config.seiten ?: SeitenDto()
        item { switch() }
        item { NativeRichTextEditor(pages.ueberUns.orEmpty(), { update(config.copy(seiten = pages.copy(ueberUns = it))) }, "Über uns") }
        item { NativeRichTextEditor(pages.geschichte.orEmpty(), { update(config.copy(seiten = pages.copy(geschichte = it))) }, "Geschichte") }
        // When the statute is missing, a default SatzungDto is edited, and each change writes the
        // whole statute object into the draft.
        val satzung = pages.satzung ?: SatzungDto()
        item { NativeRichTextEditor(satzung.content, { update(config.copy(seiten = pages.copy(satzung = satzung.copy(content = it)))) }, "Satzung") }
        item { CmsField(satzung.pdfUrl, { Text("PDF der Satzung (Adresse)") }) { update(config.copy(seiten = pages.copy(satzung = satzung.copy(pdfUrl = it)))) } }
    }
}

/** Training venue, times and trainers, as the training pages show them. */
@Composable
fun CmsSportbetriebScreen(navController: NavController, showBack: Boolean, model: CmsViewModel = hiltViewModel()) {
    CmsConfigPage(navController, showBack, "Sportbetrieb", "Trainingsort, Trainingszeiten und Trainer", CmsLabels.sportbetriebLoadingItem, model) { config, update ->
        val training = config.training
        // The address of the training venue: each field copies the venue with one value changed
        // and nests the copy back through training and config.
        val place = training.ort
        item {
            CmsCard {
                CmsField(place.name, CmsLabels.nameLabel) { update(config.copy(training = training.copy(ort = place.copy(name = it)))) }
                CmsField(place.strasse, CmsLabels.streetLabel) { update(config.copy(training = training.copy(ort = place.copy(strasse = it)))) }
                CmsField(place.plz, CmsLabels.zipLabel) { update(config.copy(training = training.copy(ort = place.copy(plz = it)))) }
                CmsField(place.ort, CmsLabels.cityLabel) { update(config.copy(training = training.copy(ort = place.copy(ort = it)))) }
            }
        }
        item { SectionTitle("Trainingszeiten") }
        // Each change copies the list and replaces the entry at its index, so the index must still
        // match the draft the rows were built from.
        itemsIndexed(training.zeiten) { index, time ->
            val change = { changed: TrainingTimeDto ->
                update(config.copy(training = training.copy(zeiten = training.zeiten.toMutableList().also { it[index] = changed })))
            }
            CmsCard {
                CmsField(time.tag, CmsLabels.dayLabel) { change(time.copy(tag = it)) }
                CmsField(time.von, CmsLabels.fromLabel) { change(time.copy(von = it)) }
                CmsField(time.bis, CmsLabels.toLabel) { change(time.copy(bis = it)) }
                CmsField(time.gruppe, CmsLabels.groupLabel) { change(time.copy(gruppe = it)) }
                // A blank extra info is stored as null instead of an empty string; the trainer's
                // extra field below does the same.
                CmsField(time.info.orEmpty(), CmsLabels.extraInfoLabel) { change(time.copy(info = it.ifBlank { null })) }
                TextButton(onClick = {
                    update(config.copy(training = training.copy(zeiten = training.zeiten.filterIndexed { i, _ -> i != index })))
                }, content = CmsLabels.removeButton)
            }
        }
        item {
            // Appends a TrainingTimeDto with its default values, which then shows as a new card.
            OutlinedButton(onClick = { update(config.copy(training = training.copy(zeiten = training.zeiten + TrainingTimeDto()))) }, content = CmsLabels.addTrainingTimeButton)
        }
        item { SectionTitle("Trainer") }
        // The trainers follow the same pattern as the training times: replace by index, remove by
        // filtering the index, and append a default entry.
        itemsIndexed(config.trainer) { index, trainer ->
            val change = { changed: TrainerDto -> update(config.copy(trainer = config.trainer.toMutableList().also { it[index] = changed })) }
            CmsCard {
                CmsField(trainer.name, CmsLabels.trainerNameLabel) { change(trainer.copy(name = it)) }
                CmsField(trainer.lizenz, CmsLabels.licenseLabel) { change(trainer.copy(lizenz = it)) }
                CmsField(trainer.schwerpunkt, CmsLabels.focusLabel) { change(trainer.copy(schwerpunkt = it)) }
                CmsField(trainer.zusatz.orEmpty(), CmsLabels.extraLabel) { change(trainer.copy(zusatz = it.ifBlank { null })) }
                TextButton(onClick = { update(config.copy(trainer = config.trainer.filterIndexed { i, _ -> i != index })) }, content = CmsLabels.removeTrainerButton)
            }
        }
        item { OutlinedButton(onClick = { update(config.copy(trainer = config.trainer + TrainerDto())) }, content = CmsLabels.addTrainerButton) }
    }
}

/** The club's address, the board and who answers for the website (Impressum and Vorstand read them). */
@Composable
fun CmsEinstellungenScreen(navController: NavController, showBack: Boolean, model: CmsViewModel = hiltViewModel()) {
    CmsConfigPage(navController, showBack, "Einstellungen", "Verein, Vorstand und Website-Kontakt", CmsLabels.einstellungenLoadingItem, model) { config, update ->
        val club = config.verein
        item {
            CmsCard {
                SectionTitle("Verein")
                CmsField(club.name, CmsLabels.clubNameLabel) { update(config.copy(verein = club.copy(name = it))) }
                CmsField(club.strasse, CmsLabels.clubStreetLabel) { update(config.copy(verein = club.copy(strasse = it))) }
                CmsField(club.plz, CmsLabels.clubZipLabel) { update(config.copy(verein = club.copy(plz = it))) }
                CmsField(club.ort, CmsLabels.clubCityLabel) { update(config.copy(verein = club.copy(ort = it))) }
            }
        }
        // Each board role is paired with a setter that copies the board with only that person
        // replaced, so one PersonCard serves every role; the nested pairs are destructured as role
        // and setter, then person.
        val board = config.vorstand
        listOf(
            "Vorsitzender" to { p: BoardMemberDto -> board.copy(vorsitzender = p) } to board.vorsitzender,
            "Stellvertreter" to { p: BoardMemberDto -> board.copy(stellvertreter = p) } to board.stellvertreter,
            "Kassenwart" to { p: BoardMemberDto -> board.copy(kassenwart = p) } to board.kassenwart,
            "Schriftführer" to { p: BoardMemberDto -> board.copy(schriftfuehrer = p) } to board.schriftfuehrer,
            "Sportwart" to { p: BoardMemberDto -> board.copy(sportwart = p) } to board.sportwart,
            "Jugendwart" to { p: BoardMemberDto -> board.copy(jugendwart = p) } to board.jugendwart,
        ).forEach { (roleAndSetter, person) ->
            val (role, setter) = roleAndSetter
            item { PersonCard(role, person) { update(config.copy(vorstand = setter(it))) } }
        }
        item {
            // The person responsible for the website uses the same card but is written into
            // config.website instead of the board.
            PersonCard("Verantwortlich für die Website", config.website.verantwortlicher) {
                update(config.copy(website = config.website.copy(verantwortlicher = it)))
            }
        }
    }
}

/**
 * Edits one person's first name, last name and email: each field copies the person with one value
 * changed and hands the copy to onChange, which puts it into the config.
 */
@Composable
private fun PersonCard(title: String, person: BoardMemberDto, onChange: (BoardMemberDto) -> Unit) {
    CmsCard {
        SectionTitle(title)
        CmsField(person.vorname, CmsLabels.firstNameLabel) { onChange(person.copy(vorname = it)) }
        CmsField(person.nachname, CmsLabels.lastNameLabel) { onChange(person.copy(nachname = it)) }
        CmsField(person.email, CmsLabels.emailLabel) { onChange(person.copy(email = it)) }
    }
}

/**
 * A page that edits a copy of the club config and saves the whole of it; the editor adds its
 * items for the current copy and hands changes to the given function.
 */
@Composable
private fun CmsConfigPage(
    navController: NavController,
    showBack: Boolean,
    title: String,
    subtitle: String,
    loadingItem: @Composable LazyItemScope.() -> Unit,
    model: CmsViewModel,
    editor: LazyListScope.(ConfigResponse, (ConfigResponse) -> Unit) -> Unit,
) {
    val state by model.state.collectAsState()
    // Keyed on state.config: every new config object from the model, for example after loading or
    // saving, replaces the draft and discards unsaved edits.
    var draft by remember(state.config) { mutableStateOf(state.config) }
    CmsPage(navController, showBack, title, subtitle) {
        item { FormMessages(state.error, state.successMessage) }
        // Read once per build of the list, so the editor and the save button work on the same
        // draft.
        val config = draft
        // Without a config (no permission, no connection) only the error above shows.
        if (state.loading) {
            item(content = loadingItem)
        } else if (config != null) {
            // Each change from the editor replaces the whole draft, and the page recomposes with
            // the new copy.
            editor(config) { draft = it }
            // Sends the draft as it stood when the list was built; disabled while the state marks
            // a save in progress.
            item { Button(onClick = { model.saveConfig(config) }, enabled = !state.saving, content = CmsLabels.saveButton) }
        }
    }
}

/**
 * A single-line, full-width field used by all config editors; the label is a composable, so
 * callers can pass the shared labels from CmsLabels.
 */
@Composable
internal fun CmsField(value: String, label: @Composable () -> Unit, onValueChange: (String) -> Unit) {
    OutlinedTextField(value = value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth(), label = label, singleLine = true)
}
