/*
 * Builds the navigation UI state from three repository calls and exposes it as a read-only
 * StateFlow. Loading starts in init, and the teams, gallery and auth queries run concurrently
 * before being combined into one NavigationUiState assigned in a single step. Each failure falls
 * back to a default: an empty team list, no gallery, or a default auth response. refreshSession
 * re-queries only the auth status and copies it onto the existing state.
 */
package de.valvitor.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.AuthStatusResponse
import de.valvitor.repositories.GalleryRepository
import de.valvitor.repositories.LoginRepository
import de.valvitor.repositories.MannschaftenRepository
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NavigationViewModel @Inject constructor(
    private val mannschaftenRepository: MannschaftenRepository,
    private val galleryRepository: GalleryRepository,
    private val loginRepository: LoginRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(NavigationUiState())
    val state: StateFlow<NavigationUiState> = _state

    init {
        loadNavigationData()
    }

    fun loadNavigationData() {
        viewModelScope.launch {
            // Launch concurrent loads
            val teamsDef = async { runCatching { mannschaftenRepository.getMannschaften() }.getOrDefault(emptyList()) }
            // The gallery counts as present only when the call succeeded and categories is
            // non-null and non-empty; a null result, null categories or a thrown exception all
            // yield false.
            val galleryDef = async {
                runCatching {
                    val result = galleryRepository.list()
                    result.isSuccess && !(result.getOrNull()?.categories?.isNullOrEmpty() ?: true)
                }.getOrElse { false }
            }
            val authDef = async {
                loginRepository.status()
                    .getOrElse { AuthStatusResponse() }
            }
            val statusRes = authDef.await()
            val teams = teamsDef.await()
            val gallery = galleryDef.await()
            // Top-level roles and the user's roles are merged, and toSet removes duplicates, so
            // ["admin"] plus ["admin","editor"] gives {admin, editor}.
            val rolesSet = (statusRes.roles + (statusRes.user?.roles ?: emptyList())).toSet()
            _state.value = NavigationUiState(
                teams = teams,
                hasGalleryImages = gallery,
                loggedIn = statusRes.isLoggedIn,
                roles = rolesSet,
            )
        }
    }

    fun refreshSession() {
        viewModelScope.launch {
            val statusRes = loginRepository.status().getOrDefault(AuthStatusResponse())
            val rolesSet = (statusRes.roles + (statusRes.user?.roles ?: emptyList())).toSet()
            // copy keeps the existing teams and hasGalleryImages and replaces only the login
            // fields.
            _state.value = _state.value.copy(loggedIn = statusRes.isLoggedIn, roles = rolesSet)
        }
    }
}
