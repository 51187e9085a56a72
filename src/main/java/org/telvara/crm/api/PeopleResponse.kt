package org.telvara.crm.api

import org.telvara.crm.model.Person

// --- People ---

data class PeopleResponse(
    val people: List<Person> = emptyList()
)
