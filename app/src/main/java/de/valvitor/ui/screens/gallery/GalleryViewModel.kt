/*
 * Exposes the gallery's images, the loading and upload flags, an error, a success message and the
 * upload permission as separate StateFlows. Nothing loads on creation; the screen must call load.
 * load first reads the login status to decide the permission, then fetches the images. upload runs
 * the repository call on the IO dispatcher and calls load again when it succeeds.
 */
package de.valvitor.ui.screens.gallery

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.GalleryImage
import de.valvitor.repositories.GalleryRepository
import de.valvitor.repositories.LoginRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class GalleryViewModel @Inject constructor(
    private val repository: GalleryRepository,
    private val loginRepository: LoginRepository,
) : ViewModel() {
    /**
     * Replaced only when a fetch succeeds, so after a failed fetch the last list stays on screen.
     */
    private val _images = MutableStateFlow<List<GalleryImage>>(emptyList())
    val images: StateFlow<List<GalleryImage>> = _images
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading
    /**
     * Shared by load and upload, so whichever call finishes last decides the text shown.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error
    private val _uploading = MutableStateFlow(false)
    val uploading: StateFlow<Boolean> = _uploading
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message
    private val _canUpload = MutableStateFlow(false)
    val canUpload: StateFlow<Boolean> = _canUpload

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            // The roles that see the gallery even without images (admin, vorstand, newsletter)
            // are the ones the server lets upload.
            val status = loginRepository.status().getOrNull()
            // Roles from the status and from its user are combined. For example, empty status
            // roles and user roles ["newsletter"] give true. A failed status call gives null and
            // so false.
            _canUpload.value = status != null && (status.roles + (status.user?.roles ?: emptyList())).any { it in UPLOAD_ROLES }
            repository.fetchImages()
                .onSuccess { _images.value = it.images; _error.value = null }
                .onFailure { _error.value = it.message ?: "Die Bilder konnten nicht geladen werden." }
            // This runs after either outcome, because onSuccess and onFailure handle the Result
            // without throwing.
            _loading.value = false
        }
    }

    fun upload(uri: Uri, title: String, description: String, isPublic: Boolean) {
        viewModelScope.launch {
            // Old feedback is cleared before the upload, so a previous message or error does not
            // stay on screen during it.
            _uploading.value = true
            _error.value = null
            _message.value = null
            // Reading and scaling the picked image stays off the main thread.
            withContext(Dispatchers.IO) { repository.uploadImage(uri, title, description, isPublic) }
                // The list is loaded again, so the new image shows at once.
                .onSuccess { _message.value = "Das Bild wurde hochgeladen."; load() }
                .onFailure { _error.value = it.message ?: "Fehler beim Hochladen des Bildes" }
            // load starts its own coroutine, so uploading turns false here before the reloaded
            // list arrives.
            _uploading.value = false
        }
    }

    private companion object {
        /**
         * The role names are matched as exact strings, so the comparison is case-sensitive.
         */
        val UPLOAD_ROLES = setOf("admin", "vorstand", "newsletter")
    }
}
