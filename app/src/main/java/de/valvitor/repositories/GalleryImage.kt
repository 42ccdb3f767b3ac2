package de.valvitor.repositories

import de.valvitor.data.GalleryPaginationDto

/** A gallery image with the addresses of its thumbnail (previewUrl) and full size (imageUrl). */
data class GalleryImage(
    val id: String,
    val title: String?,
    val description: String?,
    val isPublic: Boolean,
    val uploadedAt: String?,
    val previewUrl: String,
    val imageUrl: String,
)

data class GalleryPage(
    val images: List<GalleryImage>,
    val pagination: GalleryPaginationDto,
)
