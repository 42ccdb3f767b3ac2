/*
 * Returns the repository's Vereinsmeisterschaften list Result directly, with no filtering or
 * mapping.
 */
package de.valvitor.ui.screens.cms

import de.valvitor.repositories.MeisterschaftResult

private suspend fun CmsViewModel.fetchMeisterschaftenRes(): Result<List<MeisterschaftResult>> = repository.vereinsmeisterschaften()
