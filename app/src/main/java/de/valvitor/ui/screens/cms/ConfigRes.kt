/*
 * Returns the repository's config Result directly, adding no mapping or error handling.
 */
package de.valvitor.ui.screens.cms

import de.valvitor.data.ConfigResponse

private suspend fun CmsViewModel.fetchConfigRes(): Result<ConfigResponse> = repository.config()
