/*
 * Returns the repository's newsletter-list Result directly, with no mapping or error handling.
 */
package de.valvitor.ui.screens.cms

import de.valvitor.data.NewsletterListResponse

private suspend fun CmsViewModel.fetchNewslettersRes(): Result<NewsletterListResponse> = repository.newsletters()
