package org.telvara.android.model

/** One access rule on an entity: who ([subject], shown as [name]) may do [operation], granted or denied. */
data class AccessRule(
    val subject: String = "",
    val name: String? = null,
    val operation: String = "",
    val grant: Boolean = true,
)
