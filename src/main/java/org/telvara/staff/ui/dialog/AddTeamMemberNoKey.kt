/*
 * Ignores the given item and always yields null as its key.
 */
package org.telvara.staff.ui.dialog

private object AddTeamMemberNoKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
