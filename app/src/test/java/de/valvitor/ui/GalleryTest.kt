/*
 * Checks the gallery from two sides: a visitor sees only the public images and can open one full
 * size, while a board member uploads a picture through the system file picker. Images are found by
 * their content descriptions, which shown turns into a yes or no check. The upload test then
 * builds the app's network stack from NetworkModule with a bearer token and lists the images
 * through GalleryRepository. It fetches and decodes the image address the app would load, which
 * confirms that the stored bytes are the uploaded ones.
 */
package de.valvitor.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollTo
import de.valvitor.AppTest
import de.valvitor.di.NetworkModule
import de.valvitor.repositories.GalleryRepository
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GalleryTest : AppTest() {
    /**
     * True when at least one node has this description; used both to wait for an image and to
     * check that one is absent.
     */
    private fun shown(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aVisitorSeesThePublicImagesAndOpensOneFullSize() {
        waitForText("Galerie")
        clickText("Galerie")
        compose.waitUntil(10_000) { shown("Siegerehrung") }
        // Members-only images and the upload stay hidden from visitors.
        assertTrue(shown("Rundlauf beim Sommerfest"))
        assertFalse(shown("Grillabend der Mannschaften"))
        assertAbsent("Bild hochladen")

        compose.onNodeWithContentDescription("Siegerehrung").apply { performScrollTo() }.performClickAndWait()
        // The opened image is a second node with the same description, next to its thumbnail in
        // the list.
        assertEquals(2, compose.onAllNodesWithContentDescription("Siegerehrung").fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("Bild schließen").performClickAndWait()
        assertFalse(shown("Bild schließen"))
    }

    @Test
    fun theBoardUploadsAPhotoThatThenShowsInTheList() {
        signIn("vorstand@htc.example")
        clickText("Zurück")
        clickText("Galerie")
        waitForText("Bild hochladen")
        clickText("Einblenden")
        clickText("Datei auswählen")
        // The system picker answers with a small JPEG.
        val jpeg = File(compose.activity.cacheDir, "netzkante.jpg")
        // A 40 by 30 JPEG written to the cache directory becomes the picker's answer, and that
        // same size is checked after the download.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg)
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // receiveResult returns the file's URI to the activity for the request captured from the
        // GET_CONTENT picker.
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg)))
        waitForText("netzkante.jpg")
        typeInto("Titel", "Netzkante im Doppel")
        compose.onNode(hasClickAction() and hasText("Hochladen")).performClickAndWait()

        waitForText("Das Bild wurde hochgeladen.")
        compose.waitUntil(10_000) { shown("Netzkante im Doppel") }
        // Not public, yet listed for the signed-in board member, as are the other members-only images.
        assertTrue(shown("Grillabend der Mannschaften"))

        // The app's own address for the upload, as GalleryRepository builds it, gets its bytes back from the server.
        val token = accessToken("vorstand@htc.example")
        // The interceptor adds the board member's bearer token to every request made through the
        // app's Retrofit setup.
        val client = OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }.build()
        val api = NetworkModule.apiService(NetworkModule.retrofit(client, NetworkModule.moshi()))
        val upload = runBlocking { GalleryRepository(api, compose.activity).fetchImages() }.getOrThrow().images.first { it.title == "Netzkante im Doppel" }
        // The image itself is fetched with a plain client that sends no token.
        val image = OkHttpClient().newCall(Request.Builder().url(upload.imageUrl).build()).execute().use { ImageIO.read(it.body!!.byteStream()) }
        assertEquals(40 to 30, image.width to image.height)
    }

}
