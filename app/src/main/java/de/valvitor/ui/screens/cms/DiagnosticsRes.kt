package de.valvitor.ui.screens.cms

import de.valvitor.data.PasswordResetDiagnosticsResponse

private suspend fun CmsViewModel.fetchDiagnosticsRes(): Result<PasswordResetDiagnosticsResponse> {
    // A blank search term is sent as no filter
    val searchTerm = _state.value.passwordResetSearchedEmail.takeIf { it.isNotBlank() }
    val failedOnly = _state.value.passwordResetFailedOnly
    // Both filters are read from the current state each time this runs.
    return repository.passwordResetDiagnostics(searchTerm, failedOnly)
}
