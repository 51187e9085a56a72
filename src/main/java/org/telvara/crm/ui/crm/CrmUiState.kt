/*
 * Holds the CRM screen's whole state as one immutable data class value, so an update swaps in a
 * new instance made with copy().
 */
package org.telvara.crm.ui.crm

import org.telvara.android.api.MochiError
import org.telvara.crm.model.CrmDetails
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.Person

/**
 * Every property has a default, so CrmUiState() describes a screen with no details or objects
 * loaded, no error or dialog, no selection, search or filters, and no loading in progress.
 */
data class CrmUiState(
    val crmDetails: CrmDetails? = null,
    val objects: List<CrmObject> = emptyList(),
    val activeViewId: String? = null,
    val searchQuery: String = "",
    val watchedOnly: Boolean = false,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: MochiError? = null,
    val showCreateObjectDialog: Boolean = false,
    val createObjectParent: String? = null,
    val isCreatingObject: Boolean = false,
    val selectedObjectId: String? = null,
    val sortByView: Map<String, String> = emptyMap(),
    val sortDirByView: Map<String, String> = emptyMap(),
    val people: List<Person> = emptyList(),
    val watched: Set<String> = emptySet(),
    /** The filter panel's choices: an option id (or value) per field id. */
    val filters: Map<String, String> = emptyMap(),
    val failedCreates: Set<String> = emptySet(),
)
