/*
 * Returns the repository's news Result directly, adding no mapping or error handling.
 */
package de.valvitor.ui.screens.cms

import de.valvitor.data.NewsResponse

private suspend fun CmsViewModel.fetchNewsRes(): Result<NewsResponse> = repository.news()
