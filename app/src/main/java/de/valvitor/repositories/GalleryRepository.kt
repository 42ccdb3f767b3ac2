/*
 * Reads gallery pages from the API, turns image records into media URLs, and uploads a picked
 * image after shrinking it to JPEG. The read methods call galerieList and return non-2xx statuses
 * and thrown errors as failed Results. An upload runs these steps in order: check the title, read
 * and decode the Uri, scale the longer side down to at most 2000 px, write a quality-85 JPEG to
 * the cache, send it as multipart, and delete the file. Image URLs use a base from a system
 * property, with a built-in fallback host.
 */
package de.valvitor.repositories

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import de.valvitor.data.ApiService
import de.valvitor.data.GalleryImageDto
import de.valvitor.data.GalleryListResponse
import de.valvitor.data.GalleryPaginationDto
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class GalleryRepository @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val context: Context
) {
    /**
     * Requests only one item from page 1. The result is true if that page lists any image, and a
     * missing body gives false, not a failure.
     */
    suspend fun hasPublicImages(): Result<Boolean> = runCatching {
        val response = api.galerieList(page = 1, perPage = 1)
        if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code()}")
        val body = response.body()
        (body?.images ?: emptyList()).isNotEmpty()
    }

    /** The first page with the categories (albums) of the images the caller may see. */
    suspend fun list(): Result<GalleryListResponse> = runCatching {
        // Uses the same one-item request as hasPublicImages, but a null body fails with an error
        // instead of giving an empty result.
        val response = api.galerieList(page = 1, perPage = 1)
        if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code()}")
        response.body() ?: error("Leere Antwort")
    }

    /**
     * Unlike the runCatching methods, this catches only Exception. A null body gives an empty
     * image list and a default pagination object.
     */
    suspend fun fetchImages(page: Int = 1, perPage: Int = 60): Result<GalleryPage> = try {
        val response = api.galerieList(page = page, perPage = perPage)
        if (response.isSuccessful) {
            val body = response.body()
            val images = (body?.images ?: emptyList()).map { it.toGalleryImage() }
            val pagination = body?.pagination ?: GalleryPaginationDto()
            Result.success(GalleryPage(images = images, pagination = pagination))
        } else Result.failure(Exception("HTTP ${response.code()}"))
    } catch (exception: Exception) {
        Result.failure(exception)
    }

    suspend fun uploadImage(
        uri: Uri,
        title: String,
        description: String,
        isPublic: Boolean
    ): Result<Unit> = runCatching {
        // The title is trimmed before the check, so "   " fails with IllegalArgumentException
        // before any file is read.
        val cleanTitle = title.trim()
        if (cleanTitle.isBlank()) {
            throw IllegalArgumentException("Bitte einen Titel eintragen.")
        }

        val preparedFile = prepareCompressedUploadFile(uri)
        val requestBody = preparedFile.asRequestBody("image/jpeg".toMediaType())
        val imagePart = MultipartBody.Part.createFormData("image", preparedFile.name, requestBody)

        // The cached JPEG is removed once the request ends, whatever the HTTP status or failure.
        val response = try {
            api.uploadGalleryImage(
                image = imagePart,
                title = cleanTitle.toRequestBody("text/plain".toMediaType()),
                description = description.trim().toRequestBody("text/plain".toMediaType()),
                isPublic = isPublic.toString().toRequestBody("text/plain".toMediaType())
            )
        } finally {
            preparedFile.delete()
        }
        // The status is checked only after the file is deleted. A 2xx response with a null body
        // counts as success, while a body with success false fails with its message or a fixed
        // text.
        if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code()}")
        val body = response.body()
        if (body != null && !body.success) {
            throw IllegalStateException(body.message ?: "Fehler beim Hochladen des Bildes")
        }
    }

    /**
     * Trimming the trailing slash keeps exactly one slash before the path. For id 7 the image path
     * is "/api/media/galerie/7", and the preview adds "?preview=true".
     */
    private fun GalleryImageDto.toGalleryImage(): GalleryImage {
        val base = (System.getProperty("valvitor.imageBaseUrl") ?: "https://app.example/").trimEnd('/')
        return GalleryImage(
            id = id,
            title = title,
            description = description,
            isPublic = isPublic,
            uploadedAt = uploadedAt,
            previewUrl = "$base/api/media/galerie/$id?preview=true",
            imageUrl = "$base/api/media/galerie/$id"
        )
    }

    // Reads the picked image, scales it down if needed and writes it as JPEG into the cache directory.
    private fun prepareCompressedUploadFile(uri: Uri): File {
        // The whole file is read into memory. A null stream or bytes that cannot be decoded throw
        // IllegalStateException, which uploadImage's runCatching turns into a failure.
        val bytes = context.contentResolver.openInputStream(uri)?.use { stream ->
            stream.readBytes()
        } ?: throw IllegalStateException("Bilddatei konnte nicht gelesen werden.")
        val original = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalStateException("Bilddatei konnte nicht verarbeitet werden.")

        val scaled = bitmapScaleInside(original, MAX_UPLOAD_DIMENSION)
        // The name comes from the current time in milliseconds, so two uploads in the same
        // millisecond share a path.
        val outputFile = File(context.cacheDir, "gallery_upload_${System.currentTimeMillis()}.jpg")
        FileOutputStream(outputFile).use { output ->
            scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)
        }
        // When no scaling happened, both names refer to one bitmap, so it is recycled only once,
        // on the next step.
        if (scaled !== original) {
            scaled.recycle()
        }
        original.recycle()
        return outputFile
    }

    /**
     * A bitmap at or under the limit is returned as the same object. A 4000×3000 image gets ratio
     * 0.5 and becomes 2000×1500. A 5000×1 image gets a height of 0.4, which truncates to 0 and is
     * raised to 1.
     */
    private fun bitmapScaleInside(bitmap: Bitmap, maxDimension: Int): Bitmap {
        val largestSide = maxOf(bitmap.width, bitmap.height)
        if (largestSide <= maxDimension) return bitmap

        val ratio = maxDimension.toFloat() / largestSide.toFloat()
        val width = (bitmap.width * ratio).toInt().coerceAtLeast(1)
        val height = (bitmap.height * ratio).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    private companion object {
        const val MAX_UPLOAD_DIMENSION = 2000
        const val JPEG_QUALITY = 85
    }
}
