// Stand-in for the club's server: a small multipart/form-data parser for the gallery upload.
package de.valvitor.stubs.server

class FormPart(val name: String, val filename: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

object Multipart {
    /** The parts by name; 400 when the body is no multipart/form-data with a boundary. */
    fun parse(contentType: String?, body: ByteArray): Map<String, FormPart> {
        if (contentType?.startsWith("multipart/form-data", ignoreCase = true) != true) badRequest("Ein Formular (multipart/form-data) wird erwartet.")
        val boundary = contentType.split(';').map { it.trim() }.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
            ?.substringAfter('=')?.trim('"') ?: badRequest("Der Formular-Trenner (boundary) fehlt.")
        val delimiter = "--$boundary".toByteArray()
        val separator = "\r\n--$boundary".toByteArray()
        val parts = mutableMapOf<String, FormPart>()
        var pos = indexOf(body, delimiter, 0)
        if (pos < 0) badRequest("Das Formular ist leer oder beschädigt.")
        pos += delimiter.size
        // Each part: CRLF, headers, empty line, content, then CRLF--boundary; "--" after it ends the body.
        while (!(pos + 1 < body.size && body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) {
            val headerStart = pos + 2
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
            if (headerEnd < 0) badRequest("Das Formular ist beschädigt.")
            val headers = String(body, headerStart, headerEnd - headerStart, Charsets.UTF_8).split("\r\n")
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':', "").trim() }
            val contentStart = headerEnd + 4
            val contentEnd = indexOf(body, separator, contentStart)
            if (contentEnd < 0) badRequest("Das Formular ist beschädigt.")
            val disposition = headers["content-disposition"].orEmpty()
            val name = attribute(disposition, "name")
            if (name != null) parts[name] = FormPart(name, attribute(disposition, "filename"), headers["content-type"], body.copyOfRange(contentStart, contentEnd))
            pos = contentEnd + separator.size
        }
        return parts
    }

    private fun attribute(header: String, key: String): String? =
        Regex("""(?:^|;)\s*$key="([^"]*)"""", RegexOption.IGNORE_CASE).find(header)?.groupValues?.get(1)

    private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..haystack.size - needle.size) {
            for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }
}
