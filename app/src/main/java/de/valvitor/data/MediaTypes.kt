/*
 * Holds one parsed JSON media type in UTF-8 for reuse.
 */
package de.valvitor.data

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

object MediaTypes {
    val json: MediaType = "application/json; charset=utf-8".toMediaType()
}
