/*
 * Returns the repository's users Result directly, adding no mapping or error handling.
 */
package de.valvitor.ui.screens.cms

import de.valvitor.data.CmsUsersResponse

private suspend fun CmsViewModel.fetchUsersRes(): Result<CmsUsersResponse> = repository.users()
