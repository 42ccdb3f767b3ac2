/*
 * Renders one row of a CMS news list as a composable function object that takes a LazyItemScope
 * and an index and is bound to the screen's shared MutableState holders. It reads the item at the
 * index and derives its checked flag from the selection set. It then wires the NewsListItem
 * callbacks: selection toggles add or remove the id, edit passes the item to editNewsHandler along
 * with the form states, and delete writes the id into deletingIds.
 */
package de.valvitor.ui.screens.cms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import de.valvitor.data.NewsDto
import java.time.format.DateTimeFormatter

private class CmsNewsItemContent(
    private val items: List<NewsDto>,
    private val dtFormatter: DateTimeFormatter,
    private val selection: MutableState<Set<Int>>,
    private val editing: MutableState<NewsDto?>,
    private val title: MutableState<String>,
    private val content: MutableState<String>,
    private val isPublic: MutableState<Boolean>,
    private val isHidden: MutableState<Boolean>,
    private val expiresAt: MutableState<String>,
    private val dialogOpen: MutableState<Boolean>,
    private val deletingIds: MutableState<List<Int>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val n = items[index]
        val newsId = n.id
        // An item with a null id is never shown as checked, and its selection changes are ignored
        // below.
        val checked = newsId?.let { id -> selection.value.contains(id) } ?: false
        // The lambda captures only the selection holder, so it is remembered without keys.
        val onSelectedChange = remember {
            { id: Int?, isSelected: Boolean ->
                if (id != null) {
                    selection.value = if (isSelected) selection.value + id else selection.value - id
                }
            }
        }
        val onEdit = remember(dtFormatter, n) {
            editNewsHandler(
                dto = n,
                editing = editing,
                title = title,
                content = content,
                isPublic = isPublic,
                isHidden = isHidden,
                dtFormatter = dtFormatter,
                expiresAt = expiresAt,
                dialogOpen = dialogOpen
            )
        }
        // The Int argument is ignored and n.id is used instead; a null id does nothing, otherwise
        // deletingIds holds exactly that one id.
        val onDelete: (Int) -> Unit = remember(n) { { _: Int -> n.id?.let { deletingIds.value = listOf(it) } } }
        NewsListItem(
            dto = n,
            isSelected = checked,
            onSelectionChange = onSelectedChange,
            onEdit = onEdit,
            onDelete = onDelete
        )
    }
}
