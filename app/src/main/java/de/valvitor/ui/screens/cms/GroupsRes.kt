/*
 * Returns the repository's newsletter-group Result directly, with no mapping or error handling.
 */
package de.valvitor.ui.screens.cms

import de.valvitor.data.NewsletterGroupsResponse

private suspend fun CmsViewModel.fetchGroupsRes(): Result<NewsletterGroupsResponse> = repository.newsletterGroups()
