/*
 * Shows a gallery of images from GalleryViewModel, topped by an upload form that appears only when
 * the model allows uploads. The model's state flows feed the screen, and each emission recomposes
 * it. Picked file, title, description and public flag stay local in remember until submit passes
 * them to model.upload. A LaunchedEffect asks the model to load when the screen first composes.
 * The image area shows a spinner while loading, then either an empty-state text or the grid.
 */
package de.valvitor.ui.screens.gallery

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.valvitor.R
import de.valvitor.ui.components.FormMessages
import de.valvitor.ui.components.ImageGrid

@Composable
fun GalleryScreen(model: GalleryViewModel = hiltViewModel()) {
    // collectAsState is called without an initial value, so each of these is read as a StateFlow's
    // current value.
    val images by model.images.collectAsState()
    val loading by model.loading.collectAsState()
    val err by model.error.collectAsState()
    val uploading by model.uploading.collectAsState()
    val msg by model.message.collectAsState()
    val canUpload by model.canUpload.collectAsState()

    // These use remember, not rememberSaveable, so the form survives recomposition but resets when
    // the screen leaves composition or the activity is recreated.
    var picked by remember { mutableStateOf<Uri?>(null) }
    var title by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var isPublic by remember { mutableStateOf(false) }
    var showUpload by remember { mutableStateOf(false) }

    val ctx = LocalContext.current
    // GetContent gives null when the user cancels the picker, which clears any earlier pick and
    // disables submit again.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> picked = uri }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text(text = stringResource(id = R.string.gallery_title), modifier = Modifier.semantics { heading() })
        Spacer(Modifier.height(12.dp))

        // The whole upload card, with its toggle and form, is composed only while canUpload is
        // true.
        if (canUpload) {
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = stringResource(id = R.string.gallery_upload_title), modifier = Modifier.weight(1f))
                        OutlinedButton(onClick = { showUpload = !showUpload }) {
                            Text(if (showUpload) stringResource(id = R.string.gallery_upload_hide) else stringResource(id = R.string.gallery_upload_show))
                        }
                    }
                    if (showUpload) {
                        Spacer(Modifier.height(12.dp))
                        OutlinedButton(onClick = { launcher.launch("image/*") }, enabled = !uploading, modifier = Modifier.semantics { contentDescription = ctx.getString(R.string.gallery_upload_choose_file) }) {
                            // Falls back to the choose-file text when nothing is picked or the Uri
                            // has no last path segment.
                            Text(picked?.lastPathSegment ?: stringResource(id = R.string.gallery_upload_choose_file))
                        }
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(), enabled = !uploading, label = { Text("Titel") }, singleLine = true)
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value = desc, onValueChange = { desc = it }, modifier = Modifier.fillMaxWidth(), enabled = !uploading, label = { Text("Beschreibung") }, minLines = 2)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = isPublic, onCheckedChange = { isPublic = it }, enabled = !uploading)
                            Text(stringResource(id = R.string.gallery_upload_public))
                        }
                        // Submit needs a picked file, a non-blank title and no upload in progress;
                        // let skips the call if picked is null. Fields are not cleared here after
                        // a submit.
                        Button(onClick = { picked?.let { model.upload(it, title, desc, isPublic) } }, enabled = picked != null && title.isNotBlank() && !uploading) {
                            Text(if (uploading) stringResource(id = R.string.gallery_uploading) else stringResource(id = R.string.gallery_upload_submit))
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        FormMessages(error = err, message = msg)
        Spacer(Modifier.height(8.dp))
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Loading wins over emptiness: loading true with no images shows the spinner. The grid
            // gets a fixed 520dp height because the scrolling Column gives its children unbounded
            // height.
            if (loading) CircularProgressIndicator() else if (images.isEmpty()) Text(text = stringResource(id = R.string.gallery_empty)) else ImageGrid(images, Modifier.height(520.dp))
        }
    }
    // The Unit key makes load run once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) { model.load() }
}
