package de.valvitor.ui.screens.cms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import de.valvitor.data.NewsDto
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The frame of every CMS page: on narrow screens ([showBack]) the "<  CMS" link back to the
 * overview, then title, subtitle and the page's items.
 */
@Composable
fun CmsPage(
    navController: NavController,
    showBack: Boolean,
    title: String,
    subtitle: String,
    content: LazyListScope.() -> Unit,
) {
    LazyColumn(
        Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            if (showBack && navController.currentDestination?.route != Destinations.Cms.route) {
                TextButton(onClick = { navController.navigate(Destinations.Cms.route) }, content = CmsLabels.backToCmsButton)
            }
            Text(title, color = accent900, style = MaterialTheme.typography.displayLarge)
            Text(subtitle, color = accent500, modifier = Modifier.padding(top = 8.dp))
        }
        content()
    }
}

/** A white card that says a list is empty. */
@Composable
fun EmptyCard(text: String) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = Color.White) {
        Text(text, Modifier.padding(16.dp), color = accent700)
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(text, Modifier.padding(top = 8.dp), color = accent900, style = MaterialTheme.typography.titleLarge)
}

/** A white card for one entry or one form of a CMS page. */
@Composable
internal fun CmsCard(content: @Composable () -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = Color.White, shadowElevation = 2.dp) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}

/**
 * The edit action of a news item: fills the editor with [dto] (its expiry as local time in
 * [dtFormatter]'s pattern, empty when it can't be read) and opens it.
 */
internal fun editNewsHandler(
    dto: NewsDto,
    editing: MutableState<NewsDto?>,
    title: MutableState<String>,
    content: MutableState<String>,
    isPublic: MutableState<Boolean>,
    isHidden: MutableState<Boolean>,
    dtFormatter: DateTimeFormatter,
    expiresAt: MutableState<String>,
    dialogOpen: MutableState<Boolean>,
): (NewsDto) -> Unit = {
    editing.value = dto
    title.value = dto.title
    content.value = dto.content
    isPublic.value = dto.isPublic
    isHidden.value = dto.isHidden
    expiresAt.value = dto.expiresAt?.let {
        runCatching { LocalDateTime.ofInstant(Instant.parse(it), ZoneId.systemDefault()).format(dtFormatter) }.getOrDefault("")
    } ?: ""
    dialogOpen.value = true
}
