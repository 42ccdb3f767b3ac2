/*
 * Provides fixed German texts and placeholder content as ready-made composable lambdas that CMS
 * screens hand to Compose slot parameters instead of writing inline lambdas. The receiver type of
 * each value decides where it fits: LazyItemScope values go into lazy list item slots, RowScope
 * values into button content slots, and receiverless values into label slots such as a text
 * field's label. Loading placeholders draw a CircularProgressIndicator tinted primary600, while
 * empty states delegate to EmptyCard and section headings to SectionTitle. @JvmField turns every
 * property of the object into a static field without a getter.
 */
package de.valvitor.ui.screens.cms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.valvitor.ui.theme.primary600

/**
 * Hält die Compose-Lambdas der CMS-Screens als Singletons.
 * Dadurch müssen diese Lambdas nicht bei jeder Recomposition neu erzeugt werden und bleiben stabil.
 */
internal object CmsLabels {
    /**
     * The LazyItemScope receiver lets a screen pass this directly as the content of
     * LazyListScope.item. The other loading items below have identical content and differ only in
     * which field a screen refers to.
     */
    @JvmField
    val startseiteLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    /**
     * Has no receiver, so it fits any slot typed as a plain composable rather than a list item or
     * a button row.
     */
    @JvmField
    val inactiveHint: @Composable () -> Unit =
        @Composable {
            // fillMaxWidth comes before padding, so the text block spans the full available width
            // and the 14 dp inset is taken from inside that width rather than added around it.
            Text(
                text = "Deaktivierte Elemente bleiben in der Konfiguration erhalten, " +
                    "werden aber auf der Startseite nicht angezeigt.",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                color = primary600,
            )
        }

    @JvmField
    val inhalteLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    @JvmField
    val meisterschaftenLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    /**
     * The RowScope receiver matches the content parameter of Material 3 buttons, so this and the
     * other button texts can be passed as button content unchanged.
     */
    @JvmField
    val addResultButton: @Composable RowScope.() -> Unit = {
        Text(
            "Ergebnis hinzufügen",
        )
    }

    @JvmField
    val allYearsButton: @Composable RowScope.() -> Unit = { Text("Alle Jahre") }

    /**
     * Empty-state list item whose message is passed to EmptyCard, which does the rendering. The
     * other empty values below work the same way, each with its own text.
     */
    @JvmField
    val emptyChampionships: @Composable LazyItemScope.() -> Unit = {
        EmptyCard("Keine Vereinsmeisterschaften gefunden.")
    }

    @JvmField
    val editRemarkButton: @Composable RowScope.() -> Unit = { Text("Bemerkung bearbeiten") }

    @JvmField
    val addYearRemarkButton: @Composable RowScope.() -> Unit = { Text("Jahresbemerkung hinzufügen") }

    @JvmField
    val editButton: @Composable RowScope.() -> Unit = { Text("Bearbeiten") }

    @JvmField
    val deleteButton: @Composable RowScope.() -> Unit = { Text("Löschen") }

    @JvmField
    val yearLabel: @Composable () -> Unit = { Text("Jahr") }

    @JvmField
    val categoryLabel: @Composable () -> Unit = { Text("Kategorie") }

    @JvmField
    val placeLabel: @Composable () -> Unit = { Text("Platz") }

    @JvmField
    val player1Label: @Composable () -> Unit = { Text("Spieler 1") }

    @JvmField
    val player2Label: @Composable () -> Unit = { Text("Spieler 2") }

    @JvmField
    val remarkLabel: @Composable () -> Unit = { Text("Bemerkung") }

    @JvmField
    val imageFile1Label: @Composable () -> Unit = { Text("Bilddatei Spieler 1") }

    @JvmField
    val imageFile2Label: @Composable () -> Unit = { Text("Bilddatei Spieler 2") }

    @JvmField
    val saveButton: @Composable RowScope.() -> Unit = { Text("Speichern") }

    /**
     * cancelButton, cancelRemarkButton, cancelNewsletterButton, cancelGroupButton,
     * cancelRolesButton and cancelReplyButton all render "Abbrechen" but are distinct fields, so
     * editing one text changes only the places that use that field.
     */
    @JvmField
    val cancelButton: @Composable RowScope.() -> Unit = { Text("Abbrechen") }

    @JvmField
    val yearRemarkLabel: @Composable () -> Unit = { Text("Jahresbemerkung") }

    /**
     * Shows the same text as yearLabel but is a separate object, so either can be reworded without
     * touching the other.
     */
    @JvmField
    val remarkYearLabel: @Composable () -> Unit = { Text("Jahr") }

    @JvmField
    val remarkTextLabel: @Composable () -> Unit = { Text("Bemerkung") }

    @JvmField
    val saveRemarkButton: @Composable RowScope.() -> Unit = { Text("Speichern") }

    @JvmField
    val cancelRemarkButton: @Composable RowScope.() -> Unit = { Text("Abbrechen") }

    @JvmField
    val sportbetriebLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    @JvmField
    val nameLabel: @Composable () -> Unit = { Text("Name") }

    /**
     * clubStreetLabel, clubZipLabel and clubCityLabel further down repeat these address texts as
     * independent fields.
     */
    @JvmField
    val streetLabel: @Composable () -> Unit = { Text("Straße") }

    @JvmField
    val zipLabel: @Composable () -> Unit = { Text("PLZ") }

    @JvmField
    val cityLabel: @Composable () -> Unit = { Text("Ort") }

    @JvmField
    val addTrainingTimeButton: @Composable RowScope.() -> Unit = {
        Text("Trainingszeit hinzufügen")
    }

    @JvmField
    val addTrainerButton: @Composable RowScope.() -> Unit = { Text("Trainer hinzufügen") }

    @JvmField
    val contactRequestsLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    @JvmField
    val emptyContactRequests: @Composable LazyItemScope.() -> Unit = {
        EmptyCard("Keine Kontaktanfragen gefunden.")
    }

    @JvmField
    val newslettersLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    @JvmField
    val createNewsletterButton: @Composable RowScope.() -> Unit = { Text("Newsletter erstellen") }

    @JvmField
    val createGroupButton: @Composable RowScope.() -> Unit = { Text("Gruppe erstellen") }

    /**
     * SectionTitle is wrapped with a LazyItemScope receiver so the heading is placed as an
     * ordinary list item and scrolls together with the entries around it.
     */
    @JvmField
    val newsletterTitle: @Composable LazyItemScope.() -> Unit = { SectionTitle("Newsletter") }

    @JvmField
    val emptyNewsletters: @Composable LazyItemScope.() -> Unit = {
        EmptyCard("Keine Newsletter gefunden.")
    }

    @JvmField
    val groupsTitle: @Composable LazyItemScope.() -> Unit = { SectionTitle("Gruppen") }

    @JvmField
    val emptyGroups: @Composable LazyItemScope.() -> Unit = { EmptyCard("Keine Gruppen gefunden.") }

    /**
     * Asks for a group ID as the target, whereas targetGroupOptionalLabel further down presents
     * the target as optional. Both are display texts only and enforce nothing.
     */
    @JvmField
    val targetGroupIdLabel: @Composable () -> Unit = { Text("Zielgruppe (Gruppen-ID)") }

    @JvmField
    val cancelNewsletterButton: @Composable RowScope.() -> Unit = { Text("Abbrechen") }

    /**
     * The asterisk is part of the displayed text only; no check for an empty name happens here.
     */
    @JvmField
    val nameRequiredLabel: @Composable () -> Unit = { Text("Name *") }

    @JvmField
    val descriptionLabel: @Composable () -> Unit = { Text("Beschreibung") }

    @JvmField
    val targetGroupOptionalLabel: @Composable () -> Unit = { Text("Zielgruppe (optional)") }

    @JvmField
    val cancelGroupButton: @Composable RowScope.() -> Unit = { Text("Abbrechen") }

    @JvmField
    val einstellungenLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    @JvmField
    val clubNameLabel: @Composable () -> Unit = { Text("Vereinsname") }

    @JvmField
    val clubStreetLabel: @Composable () -> Unit = { Text("Straße") }

    @JvmField
    val clubZipLabel: @Composable () -> Unit = { Text("PLZ") }

    @JvmField
    val clubCityLabel: @Composable () -> Unit = { Text("Ort") }

    @JvmField
    val firstNameLabel: @Composable () -> Unit = { Text("Vorname") }

    @JvmField
    val lastNameLabel: @Composable () -> Unit = { Text("Nachname") }

    @JvmField
    val emailLabel: @Composable () -> Unit = { Text("E-Mail") }

    @JvmField
    val emailOrNameLabel: @Composable () -> Unit = { Text("E-Mail oder Name") }

    /**
     * Same spinner as the other loading items, kept as its own field for the diagnostics list.
     */
    @JvmField
    val diagnosticsLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    @JvmField
    val refreshButton: @Composable RowScope.() -> Unit = { Text("Aktualisieren") }

    @JvmField
    val exportButton: @Composable RowScope.() -> Unit = { Text("Export/Teilen") }

    @JvmField
    val emptyDiagnostics: @Composable LazyItemScope.() -> Unit = {
        EmptyCard("Keine Diagnosevorgänge gefunden.")
    }

    @JvmField
    val upButton: @Composable RowScope.() -> Unit = { Text("Hoch") }

    @JvmField
    val downButton: @Composable RowScope.() -> Unit = { Text("Runter") }

    /**
     * Sets primary600 and SemiBold on the Text itself, which overrides the content color the
     * surrounding button would otherwise supply. The leading "<" and the two spaces are literal
     * characters, not an icon.
     */
    @JvmField
    val backToCmsButton: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                "<  CMS",
                color = primary600,
                fontWeight = FontWeight.SemiBold,
            )
        }

    @JvmField
    val usersLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    // Benutzerverwaltung.
    @JvmField
    val emptyUsers: @Composable LazyItemScope.() -> Unit = {
        EmptyCard("Keine Benutzer gefunden oder keine Berechtigung.")
    }

    @JvmField
    val activateButton: @Composable RowScope.() -> Unit = { Text("Freischalten") }

    @JvmField
    val rolesButton: @Composable RowScope.() -> Unit = { Text("Rollen") }

    @JvmField
    val editRolesLabel: @Composable () -> Unit = { Text("Rollen bearbeiten") }

    @JvmField
    val cancelRolesButton: @Composable RowScope.() -> Unit = { Text("Abbrechen") }

    @JvmField
    val replyButton: @Composable RowScope.() -> Unit = { Text("Antworten") }

    @JvmField
    val toggleStatusButton: @Composable RowScope.() -> Unit = { Text("Status umschalten") }

    /**
     * Draws nothing, so any button given this content shows no text from this lambda.
     */
    @JvmField
    val emptyButton: @Composable RowScope.() -> Unit = { }

    @JvmField
    val replyLabel: @Composable () -> Unit = { Text("Antwort") }

    @JvmField
    val sendButton: @Composable RowScope.() -> Unit = { Text("Senden") }

    @JvmField
    val cancelReplyButton: @Composable RowScope.() -> Unit = { Text("Abbrechen") }

    /**
     * editNewsletterButton, deleteNewsletterButton, editGroupButton and deleteGroupButton repeat
     * the texts of editButton and deleteButton as separate fields.
     */
    @JvmField
    val editNewsletterButton: @Composable RowScope.() -> Unit = { Text("Bearbeiten") }

    @JvmField
    val deleteNewsletterButton: @Composable RowScope.() -> Unit = { Text("Löschen") }

    @JvmField
    val sendMailButton: @Composable RowScope.() -> Unit = { Text("Versenden") }

    @JvmField
    val editGroupButton: @Composable RowScope.() -> Unit = { Text("Bearbeiten") }

    @JvmField
    val deleteGroupButton: @Composable RowScope.() -> Unit = { Text("Löschen") }

    @JvmField
    val addressLogsButton: @Composable RowScope.() -> Unit = { Text("Logs dieser Adresse") }

    /**
     * dayLabel, fromLabel and toLabel are plain receiverless labels, usable for text-field label
     * slots like the other labels here.
     */
    @JvmField
    val dayLabel: @Composable () -> Unit = { Text("Tag") }

    @JvmField
    val fromLabel: @Composable () -> Unit = { Text("Von") }

    @JvmField
    val toLabel: @Composable () -> Unit = { Text("Bis") }

    @JvmField
    val groupLabel: @Composable () -> Unit = { Text("Gruppe") }

    @JvmField
    val extraInfoLabel: @Composable () -> Unit = { Text("Zusatzinfo") }

    @JvmField
    val removeButton: @Composable RowScope.() -> Unit = { Text("Entfernen") }

    /**
     * Repeats the "Name" text of nameLabel and is a separate field, so it can be reworded without
     * touching nameLabel.
     */
    @JvmField
    val trainerNameLabel: @Composable () -> Unit = { Text("Name") }

    @JvmField
    val licenseLabel: @Composable () -> Unit = { Text("Lizenz") }

    @JvmField
    val focusLabel: @Composable () -> Unit = { Text("Schwerpunkt") }

    @JvmField
    val extraLabel: @Composable () -> Unit = { Text("Zusatz") }

    /**
     * Repeats the "Entfernen" text of removeButton and is a separate field, so either can change
     * without affecting the other.
     */
    @JvmField
    val removeTrainerButton: @Composable RowScope.() -> Unit = { Text("Entfernen") }
}
