/*
 * Binds one search result to the selection callback; invoking it reports that person's id and
 * name.
 */
package org.telvara.staff.ui.dialog

import org.telvara.staff.model.DirectorySearchResult

private class AddTeamMemberSelectPerson(
    private val onSelectPerson: (String?, String) -> Unit,
    private val person: DirectorySearchResult) : () -> Unit {
    override fun invoke() = onSelectPerson(person.id, person.name)
}
