/*
 * Orders results by rank parsed as an integer, ascending; a non-numeric rank becomes
 * Int.MAX_VALUE, so "x" sorts after "3".
 */
package de.valvitor.ui.screens.cms

import de.valvitor.repositories.MeisterschaftResult
import kotlin.comparisons.compareValues

internal class MeisterschaftRankComparator : Comparator<MeisterschaftResult> {
    override fun compare(first: MeisterschaftResult, second: MeisterschaftResult): Int {
        val ra = first.rank.toIntOrNull() ?: Int.MAX_VALUE
        val rb = second.rank.toIntOrNull() ?: Int.MAX_VALUE
        return compareValues(ra, rb)
    }
}
