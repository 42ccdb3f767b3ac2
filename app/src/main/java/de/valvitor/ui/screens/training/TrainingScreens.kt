/*
 * Renders three scrollable Compose screens (training times, trainers and beginner info) that all
 * read the same view model's state flow. Each screen wraps its items in the shared Page layout,
 * which adds an optional back button and a title as the first list item. It then emits exactly one
 * of a spinner, an error panel whose retry calls the model's refresh, or the loaded content. The
 * training and beginner screens group schedule entries by their group field and emit one lazy item
 * per group. Buttons move between screens by navigating to Destinations routes.
 */
package de.valvitor.ui.screens.training

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.TrainerDto
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.screens.training.TrainingScreensContents.anfaengerButtonLabel
import de.valvitor.ui.screens.training.TrainingScreensContents.anfaengerGroupsHeader
import de.valvitor.ui.screens.training.TrainingScreensContents.anfaengerHeader
import de.valvitor.ui.screens.training.TrainingScreensContents.anfaengerIntro
import de.valvitor.ui.screens.training.TrainingScreensContents.backButtonLabel
import de.valvitor.ui.screens.training.TrainingScreensContents.contactButtonLabel
import de.valvitor.ui.screens.training.TrainingScreensContents.outlinedContactButtonLabel
import de.valvitor.ui.screens.training.TrainingScreensContents.retryButtonLabel
import de.valvitor.ui.screens.training.TrainingScreensContents.trainersHeader
import de.valvitor.ui.screens.training.TrainingScreensContents.trainingTimesHeader
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600

@Composable
fun TrainingScreen(navController: NavController, showBack: Boolean, model: TrainingViewModel = hiltViewModel()) {
    // The delegated state recomposes the screen on every emission. Because of the delegate, later
    // null checks on state.error don't smart-cast, which is why orEmpty is used below.
    val state by model.state.collectAsState()
    Page(navController, showBack, "Trainingszeiten") {
        // Loading takes priority over an error. If neither is set and config is null, the let is
        // skipped and only the title row is shown.
        if (state.loading) item { Loading() }
        else if (state.error != null) item { ErrorPanel(state.error.orEmpty(), model::refresh) }
        else state.config?.let { config ->
            item { ContentCard("Trainingsort") {
                Text(config.training.ort.name, color = accent900, fontWeight = FontWeight.SemiBold)
                Text(config.training.ort.strasse, color = accent700)
                Text("${config.training.ort.plz} ${config.training.ort.ort}", color = accent700)
            } }
            item { trainingTimesHeader() }
            // groupBy keeps groups in the order they first appear, and keeps source order inside
            // each group. For example, entries with groups A, B, A give [A to (1st, 3rd), B to
            // (2nd)], which is two list items.
            val groups = config.training.zeiten.groupBy { it.gruppe }.entries.toList()
            // The index-based items overload hands the whole grouped list plus the current index
            // to TrainingItemContent.
            items(groups.size) { TrainingItemContent(groups, it) }
            item {
                Surface(shape = RoundedCornerShape(8.dp), color = primary100) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("Interessiert?", color = accent900, style = MaterialTheme.typography.titleLarge)
                        Text("Komm einfach zum Schnuppertraining vorbei oder kontaktiere uns für weitere Informationen.", color = accent700)
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Opens the beginner screen, which uses the same view model type.
                            Button(
                                onClick = { navController.navigate(Destinations.Anfaenger.route) },
                                colors = ButtonDefaults.buttonColors(containerColor = primary600)
                            ) { anfaengerButtonLabel() }
                            OutlinedButton(onClick = { navController.navigate(Destinations.Contact.route) }) { outlinedContactButtonLabel() }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TrainerScreen(navController: NavController, showBack: Boolean, model: TrainingViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    Page(navController, showBack, "Unsere Trainer") {
        // This header is emitted before the state check, so it shows during loading and on error
        // too.
        item { trainersHeader() }
        if (state.loading) item { Loading() }
        else if (state.error != null) item { ErrorPanel(state.error.orEmpty(), model::refresh) }
        else state.config?.trainer.orEmpty().let { trainers -> items(trainers) { TrainerCard(it) } }
    }
}

@Composable
fun AnfaengerScreen(navController: NavController, showBack: Boolean, model: TrainingViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    Page(navController, showBack, "Tischtennis für Anfänger") {
        // The header and intro sit above the state branch, so they stay visible while loading or
        // failing.
        item { anfaengerHeader() }
        item { anfaengerIntro() }
        if (state.loading) item { Loading() }
        else if (state.error != null) item { ErrorPanel(state.error.orEmpty(), model::refresh) }
        else {
            // Safe calls turn a missing config or schedule into an empty list. The groups header
            // and contact button still render, with zero group rows between them.
            val groups = state.config?.training?.zeiten.orEmpty().groupBy { it.gruppe }.entries.toList()
            item { anfaengerGroupsHeader() }
            items(groups.size) { AnfaengerItemContent(groups, it) }
            item {
                Button(
                    onClick = { navController.navigate(Destinations.Contact.route) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = primary600)
                ) { contactButtonLabel() }
            }
        }
    }
}

/**
 * Owns the single LazyColumn for a screen. The content lambda appends its items after the title
 * item, inside the shared padding and 16dp spacing.
 */
@Composable
private fun Page(
    navController: NavController,
    showBack: Boolean,
    title: String,
    content: LazyListScope.() -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The back button and title share one item, so they scroll together and count as a single
        // entry in the spacing.
        item {
            // Pops the back stack rather than navigating to a fixed route. The caller decides
            // through showBack whether the button appears at all.
            if (showBack) TextButton(onClick = { navController.popBackStack() }) { backButtonLabel() }
            Text(title, modifier = Modifier.padding(top = 18.dp), color = accent900, style = MaterialTheme.typography.displayLarge)
        }
        content()
    }
}

/**
 * A white, elevated card with a title and arbitrary composable body. TrainingScreen uses it for
 * the location, and TrainerCard uses it for each trainer.
 */
@Composable
internal fun ContentCard(title: String, content: @Composable () -> Unit) {
    Surface(shape = RoundedCornerShape(8.dp), color = Color.White, shadowElevation = 2.dp) {
        Column(modifier = Modifier.fillMaxWidth().padding(17.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = accent900, style = MaterialTheme.typography.titleLarge)
            content()
        }
    }
}

@Composable
internal fun TrainerCard(dto: TrainerDto) {
    // The license string serves as the card title, and the trainer's name appears below it.
    ContentCard(dto.lizenz) {
        Text(dto.name, color = accent700, fontWeight = FontWeight.SemiBold)
        Text("Schwerpunkt: ${dto.schwerpunkt}", color = accent500)
        // The extra line appears only when zusatz is non-null and not blank, so a value of only
        // spaces is skipped.
        dto.zusatz?.takeIf { it.isNotBlank() }?.let { Text(it, color = accent500) }
    }
}

@Composable
internal fun Loading() {
    // Full width with centered alignment keeps the spinner horizontally centered within the list
    // item.
    Column(modifier = Modifier.fillMaxWidth().padding(30.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = primary600)
    }
}

@Composable
private fun ErrorPanel(message: String, onRetry: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(message, color = accent700)
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = primary600)) { retryButtonLabel() }
    }
}
