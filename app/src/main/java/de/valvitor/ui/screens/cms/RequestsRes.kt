/*
 * Returns the repository's contact-request list Result directly, with no filtering or mapping.
 */
package de.valvitor.ui.screens.cms

import de.valvitor.data.ContactRequestDto

private suspend fun CmsViewModel.fetchRequestsRes(): Result<List<ContactRequestDto>> = repository.contactRequests()
