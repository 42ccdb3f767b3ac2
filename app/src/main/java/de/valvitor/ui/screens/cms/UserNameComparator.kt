/*
 * Orders users by lowercased name, so names differing only in case compare equal.
 */
package de.valvitor.ui.screens.cms

import de.valvitor.data.CmsUserDto

class UserNameComparator : Comparator<CmsUserDto> {
    override fun compare(a: CmsUserDto, b: CmsUserDto): Int {
        return compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
