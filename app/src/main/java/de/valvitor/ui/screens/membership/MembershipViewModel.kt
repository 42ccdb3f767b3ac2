/*
 * Holds a membership application in a StateFlow, checks it and writes it as a PDF into the app
 * cache, then hands back a content URI for a viewer. The screen passes each edited form to update,
 * and createForm validates it. Only a form with no errors starts a coroutine that writes the file
 * on the IO dispatcher and exposes it through FileProvider. Field errors stay empty until a
 * createForm call fails its check; after that, update checks the form again on every edit.
 * sending, error, message and pdfUri report how the last createForm ended.
 */
package de.valvitor.ui.screens.membership

import android.content.Context
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import de.valvitor.ui.components.isValidEmail
import de.valvitor.ui.components.isValidIsoDate
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** art is "aktiv" or "passiv". */
data class MembershipFormState(
    val vorname: String = "",
    val nachname: String = "",
    val strasse: String = "",
    val plz: String = "",
    val ort: String = "",
    val geburtsdatum: String = "",
    val email: String = "",
    val telefon: String = "",
    val art: String = "aktiv",
    val lastschrift: Boolean = false,
    val kontoinhaber: String = "",
    val iban: String = "",
    val bic: String = "",
    val bank: String = "",
    val datenschutz: Boolean = false,
    val satzung: Boolean = false,
)

/** pdfUri is the content URI of the last created form, for a PDF viewer. */
data class MembershipUiState(
    val form: MembershipFormState = MembershipFormState(),
    val fieldErrors: Map<String, String> = emptyMap(),
    val sending: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val pdfUri: String? = null,
)

/** The membership application: checks the form and creates it as a PDF on the device to print and sign. */
@HiltViewModel
class MembershipViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
) : ViewModel() {
    /**
     * The one source of screen state. Every method replaces the whole value through copy, and
     * state exposes the same flow read-only.
     */
    private val _state = MutableStateFlow(MembershipUiState())
    val state: StateFlow<MembershipUiState> = _state

    fun update(form: MembershipFormState) {
        // Once a submit has marked fields, each edit checks them again, so a mended field loses its error.
        val current = _state.value
        // An empty map means no check has failed yet, so typing shows no markers before the first
        // createForm. For example, after a failed submit with a blank vorname, entering a name
        // removes only that key.
        val errors = if (current.fieldErrors.isEmpty()) emptyMap() else validate(form)
        // The general error stays only while some field still fails. With no field errors, an edit
        // clears it, and this includes a message left by a failed PDF write.
        _state.value = current.copy(form = form, fieldErrors = errors, error = current.error.takeIf { errors.isNotEmpty() })
    }

    fun createForm() {
        val form = _state.value.form
        val errors = validate(form)
        if (errors.isNotEmpty()) {
            // A failed check marks the fields and sets the banner, but starts no coroutine and
            // leaves an earlier pdfUri as it was.
            _state.value = _state.value.copy(fieldErrors = errors, error = "Bitte prüfen Sie die markierten Felder.", message = null)
            return
        }
        viewModelScope.launch {
            // pdfUri is cleared before writing, so while sending is true it never points at the
            // file being rewritten.
            _state.value = _state.value.copy(sending = true, error = null, message = null, pdfUri = null)
            runCatching {
                withContext(Dispatchers.IO) {
                    // Every call writes to the same fixed path under cacheDir, so a new form
                    // replaces the last file; mkdirs creates the folder on first use. If
                    // getUriForFile throws for an authority or path that is not configured,
                    // runCatching turns that into the failure text.
                    val file = File(context.cacheDir, "formulare/Beitrittserklaerung.pdf").apply { parentFile?.mkdirs() }
                    MembershipPdf.write(form, file)
                    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file).toString()
                }
            }.onSuccess {
                _state.value = _state.value.copy(sending = false, pdfUri = it, message = "Das Beitrittsformular wurde erstellt. Bitte ausdrucken, unterschreiben und beim Vorstand abgeben.")
            }.onFailure {
                _state.value = _state.value.copy(sending = false, error = "Das Beitrittsformular konnte nicht erstellt werden.")
            }
        }
    }

    /**
     * Returns one message per failing field, keyed by the form field's name; an empty map means
     * the form passes. The SEPA mandate, kontoinhaber and iban are required. telefon, bic and bank
     * are not checked, and strasse, plz and ort only need to be non-blank.
     */
    private fun validate(form: MembershipFormState): Map<String, String> = buildMap {
        val required = "Bitte füllen Sie dieses Feld aus."
        if (form.vorname.isBlank()) put("vorname", required)
        if (form.nachname.isBlank()) put("nachname", required)
        if (form.strasse.isBlank()) put("strasse", required)
        if (form.plz.isBlank()) put("plz", required)
        if (form.ort.isBlank()) put("ort", required)
        // The date and the address are trimmed before checking, so surrounding spaces do not fail
        // them.
        if (!isValidIsoDate(form.geburtsdatum.trim())) put("geburtsdatum", "Bitte verwenden Sie das Format JJJJ-MM-TT.")
        if (!form.email.trim().isValidEmail()) put("email", "Bitte geben Sie eine gültige E-Mail-Adresse ein.")
        if (!form.lastschrift) put("lastschrift", "Bitte erteilen Sie das SEPA-Lastschriftmandat.")
        if (form.kontoinhaber.isBlank()) put("kontoinhaber", required)
        if (form.iban.isBlank()) put("iban", required)
        if (!form.datenschutz) put("datenschutz", "Bitte willigen Sie in die Datenverarbeitung ein.")
        if (!form.satzung) put("satzung", "Bitte erkennen Sie die Vereinssatzung an.")
    }
}
