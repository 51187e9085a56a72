package org.telvara.people.ui.person

/** Events raised by the person view. */
sealed class PersonViewEvent {
    /** Request to message the given person. */
    data class Message(val personId: String, val personName: String) : PersonViewEvent()
}
