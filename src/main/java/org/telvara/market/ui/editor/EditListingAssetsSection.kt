/*
 * Shows the listing's digital-asset manager from the editor state and forwards upload, delete,
 * reorder and external-add actions to the view model.
 */
package org.telvara.market.ui.editor

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun ColumnScope.EditListingAssetsSection(
    viewModel: EditListingViewModel,
    context: Context,
    state: State<EditUiState>,
) {
    DigitalAssetsManager(
        assets = state.value.assets,
        onUpload = { uris -> uploadAssets(viewModel, context, uris) },
        onDelete = viewModel::deleteAsset,
        onReorder = viewModel::reorderAssets,
        onAddExternal = viewModel::addExternalAsset,
        isUploading = state.value.isUploadingAsset,
    )
}

private fun uploadAssets(viewModel: EditListingViewModel, context: Context, uris: List<Uri>) {
    // Hands over the content resolver along with the app cache directory, so the view model gets
    // both with the picked URIs.
    viewModel.uploadAsset(uris, context.contentResolver, context.cacheDir)
}
