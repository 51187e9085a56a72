/*
 * Wraps the people list of Person entries, which defaults to an empty list.
 */
package org.telvara.projects.api

import org.telvara.projects.model.Person

data class PeopleResponse(val people: List<Person> = emptyList())
