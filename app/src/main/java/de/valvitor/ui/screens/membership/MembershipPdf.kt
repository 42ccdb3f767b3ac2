package de.valvitor.ui.screens.membership

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.charset.Charset

/**
 * The membership application as a one-page A4 PDF with the form's entries and lines to sign. The
 * PDF is written directly (PDF 1.4, the standard fonts Helvetica with WinAnsiEncoding), as plain
 * text needs no more.
 */
object MembershipPdf {
    private fun lines(form: MembershipFormState): List<String> = listOf(
        "Beitrittserklärung Harheimer TC",
        "",
        "Vorname: ${form.vorname.trim()}",
        "Nachname: ${form.nachname.trim()}",
        "Straße und Hausnummer: ${form.strasse.trim()}",
        "PLZ und Wohnort: ${form.plz.trim()} ${form.ort.trim()}",
        "Geburtsdatum: ${form.geburtsdatum.trim()}",
        "E-Mail: ${form.email.trim()}",
        "Telefon (Mobil): ${form.telefon.trim()}",
        "Mitgliedschaftsart: ${if (form.art == "passiv") "Passives Mitglied" else "Aktives Mitglied"}",
        "",
        "SEPA-Lastschriftmandat: erteilt",
        "Kontoinhaber: ${form.kontoinhaber.trim()}",
        "IBAN: ${form.iban.trim()}",
        "BIC: ${form.bic.trim()}",
        "Kreditinstitut: ${form.bank.trim()}",
        "",
        "Ich willige in die erforderliche Verarbeitung und Veröffentlichung gemäß Antrag ein.",
        "Ich erkenne die Vereinssatzung an.",
        "",
        "",
        "______________________________          ______________________________",
        "Ort, Datum                                           Unterschrift",
    )

    fun write(form: MembershipFormState, file: File) {
        val winAnsi = Charset.forName("windows-1252")
        // The heading in bold, then one line every 18 points; backslashes and parentheses are escaped in PDF strings.
        val content = lines(form).mapIndexed { index, line ->
            val move = when (index) { 0 -> "/F2 16 Tf 56 780 Td"; 1 -> "/F1 11 Tf 0 -30 Td"; else -> "0 -18 Td" }
            "$move (${line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj"
        }.joinToString("\n", "BT\n", "\nET")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
            "<< /Length ${content.toByteArray(winAnsi).size} >>\nstream\n$content\nendstream",
        )
        val out = ByteArrayOutputStream()
        fun put(text: String) = out.write(text.toByteArray(winAnsi))
        put("%PDF-1.4\n")
        // The cross-reference table lists each object's byte offset in entries of 20 bytes.
        val offsets = objects.mapIndexed { index, body -> out.size().also { put("${index + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.size()
        put("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n" + offsets.joinToString("") { "${it.toString().padStart(10, '0')} 00000 n \n" })
        put("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        file.writeBytes(out.toByteArray())
    }
}
