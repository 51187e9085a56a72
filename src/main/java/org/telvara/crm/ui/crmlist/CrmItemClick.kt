package org.telvara.crm.ui.crmlist

import org.telvara.crm.model.Crm

// Opens a CRM by its fingerprint, falling back to its id when no fingerprint is set.
internal class CrmItemClick(private val crm: Crm, private val onCrmClick: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        // Only an empty fingerprint falls back to id; a whitespace fingerprint passes through.
        onCrmClick(crm.fingerprint.ifEmpty { crm.id })
    }
}
