/*
 * Renders gallery images as a fixed three-column lazy grid of square, cropped thumbnails and shows
 * the tapped image full-screen in a dialog. One remembered state value, selectedImage, links the
 * two parts. Each thumbnail's click handler writes its image into selectedImage, and a non-null
 * value makes the dialog appear. Dismissing the dialog or pressing its close button sets
 * selectedImage back to null. Thumbnails load previewUrl at a requested 300×300 size, while the
 * dialog loads the full imageUrl.
 */
package de.valvitor.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import coil.request.ImageRequest
import de.valvitor.R
import de.valvitor.repositories.GalleryImage

/**
 * Shows the images in a three-column grid; tapping one opens it in a full-screen dialog.
 * @param images List of gallery images.
 * @param modifier Modifier for styling.
 */
@Composable
fun ImageGrid(
    images: List<GalleryImage>,
    modifier: Modifier = Modifier) {
    // Null means no dialog. remember keeps the selection across recompositions, but it is not
    // restored after a configuration change.
    val selectedImage = remember { mutableStateOf<GalleryImage?>(null) }
    // Read once here because the semantics lambda further down is not composable and cannot read
    // LocalContext itself.
    val context = LocalContext.current

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier.padding(8.dp)
    ) {
        // Items are identified by position only, since no key is passed. When an image has no
        // title, its description falls back to the gallery_title string.
        items(images) { img ->
            val description = img.title ?: stringResource(id = R.string.gallery_title)
            Card {
                // The request is rebuilt whenever this item recomposes. size(300, 300) limits how
                // large Coil decodes the preview, and crossfade fades it in once loaded.
                val imageRequest = ImageRequest.Builder(context)
                    .data(img.previewUrl)
                    .size(300, 300)
                    .crossfade(true)
                    .build()

                // aspectRatio(1f) makes each cell square and Crop fills it. Tapping stores this
                // img in selectedImage, which opens the dialog below.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = description,
                    modifier = Modifier
                        .aspectRatio(1f)
                        .semantics(mergeDescendants = false) { contentDescription = description }
                        .clickable(onClick = { selectedImage.value = img }),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }

    // The dialog is composed only while an image is selected. Both onDismissRequest and the close
    // button clear the selection to close it.
    if (selectedImage.value != null) {
            Dialog(onDismissRequest = { selectedImage.value = null }) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    Box(
                        contentAlignment = Alignment.Center
                    ) {
                        // Uses a safe call because the value is read again from state here. The
                        // fallback matches the grid's description.
                        val title = selectedImage.value?.title ?: stringResource(id = R.string.gallery_title)
                        // Loads the full imageUrl with Fit, so the whole image stays visible,
                        // unlike the cropped thumbnails.
                        AsyncImage(
                            model = selectedImage.value?.imageUrl,
                            contentDescription = title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit
                        )
                        // Button to close the dialog
                        Button(
                            onClick = { selectedImage.value = null },
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .semantics(mergeDescendants = false) {
                                    // context.getString is needed because stringResource is
                                    // composable and cannot be called inside a semantics block.
                                    contentDescription =
                                        context.getString(R.string.gallery_close_image)
                                },
                            colors = ButtonDefaults.buttonColors()
                        ) {
                            // Button content is a RowScope lambda, which is why CloseButtonLabel
                            // is typed with a RowScope receiver.
                            CloseButtonLabel()
                        }
                    }
                }
            }
    }
}

/**
 * Held as a top-level val so the same lambda instance is reused; its text comes from the
 * gallery_upload_hide string.
 */
private val CloseButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.gallery_upload_hide)) }
