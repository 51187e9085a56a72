package org.telvara.projects.ui.project

import org.telvara.android.api.MochiError
import org.telvara.projects.model.Person
import org.telvara.projects.model.ProjectDetails
import org.telvara.projects.model.ProjectObject

/** Every field has a default, so ProjectUiState() is an empty starting state. */
data class ProjectUiState(
    val projectDetails: ProjectDetails? = null,
    val objects: List<ProjectObject> = emptyList(),
    val watched: Set<String> = emptySet(),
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
)
