/*
 * Shows the listing's photo manager from the editor state and forwards upload, remove and reorder
 * actions to the view model.
 */
package org.telvara.market.ui.editor

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun ColumnScope.EditListingPhotosSection(
    viewModel: EditListingViewModel,
    context: Context,
    state: State<EditUiState>,
) {
    // Unlike the other arguments, baseUrl comes from the view model rather than the observed
    // state.
    PhotoManager(
        photos = state.value.photos,
        onUpload = { uris -> uploadPhotos(viewModel, context, uris) },
        onDelete = viewModel::removePhoto,
        onReorder = viewModel::reorderPhotos,
        baseUrl = viewModel.photoBaseURL,
        isUploading = state.value.isUploadingPhoto,
    )
}

private fun uploadPhotos(viewModel: EditListingViewModel, context: Context, uris: List<Uri>) {
    // Passes the URIs with the content resolver and cache directory taken from the context.
    viewModel.uploadPhoto(uris, context.contentResolver, context.cacheDir)
}
