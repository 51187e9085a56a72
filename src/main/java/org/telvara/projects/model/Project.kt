package org.telvara.projects.model

import com.google.gson.annotations.SerializedName

/** owner 1 means the signed-in user owns the project; access is their level (owner, design, write...). */
data class Project(
    val id: String = "",
    val name: String = "",
    val fingerprint: String = "",
    val description: String = "",
    val owner: Int = 0,
    val prefix: String = "",
    val access: String = "",
)

/** A project with its design: classes, their fields and options (by class, then field), views and class hierarchy. */
data class ProjectDetails(
    val project: Project = Project(),
    val classes: List<ProjectClass> = emptyList(),
    val fields: Map<String, List<ProjectField>> = emptyMap(),
    val options: Map<String, Map<String, List<FieldOption>>> = emptyMap(),
    val views: List<ProjectView> = emptyList(),
    val hierarchy: Map<String, List<String>> = emptyMap(),
)

data class ProjectObject(
    val id: String = "",
    val parent: String = "",
    @SerializedName("class") val objectClass: String = "",
    val number: Int = 0,
    val readable: String = "",
    val rank: Int = 0,
    val values: Map<String, Any?> = emptyMap(),
    val created: Long = 0,
    val updated: Long = 0,
) {
    fun stringValue(fieldId: String): String = when (val v = values[fieldId]) {
        null -> ""
        is List<*> -> v.joinToString(",")
        is Double -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
        else -> v.toString()
    }

    /** A multi-valued field arrives as a list or as comma-separated text. */
    fun listValue(fieldId: String): List<String> = when (val v = values[fieldId]) {
        null -> emptyList()
        is List<*> -> v.mapNotNull { it?.toString() }
        else -> v.toString().split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }
}

/** viewtype is "board" or "list"; columns, rows and border name fields; sort and direction order the objects. */
data class ProjectView(
    val id: String = "",
    val name: String = "",
    val rank: Int? = null,
    val viewtype: String = "board",
    val columns: String = "",
    val rows: String = "",
    val border: String = "",
    val classes: List<String> = emptyList(),
    val fields: String = "",
    val sort: String = "",
    val direction: String = "",
)

/** title is the id of the field that names an object of this class. */
data class ProjectClass(
    val id: String = "",
    val name: String = "",
    val title: String = "",
)

/** fieldtype: text, markdown, number, date, enumerated, user, checkbox, checklist. */
data class ProjectField(
    val id: String = "",
    val name: String = "",
    val fieldtype: String = "text",
    val rank: Int = 0,
    val rows: Int = 1,
    val card: Boolean = false,
    val multi: Boolean = false,
    val required: Boolean = false,
)

data class FieldOption(
    val id: String = "",
    val name: String = "",
    val colour: String = "",
    val rank: Int = 0,
    val category: String = "",
)

data class Activity(
    val id: String = "",
    val action: String = "",
    val field: String = "",
    val oldvalue: String = "",
    val newvalue: String = "",
    val name: String = "",
    val user: String = "",
    val created: Long = 0,
)

data class Person(val id: String = "", val name: String = "")

/** status is open, merged or closed. */
data class MergeRequest(
    val id: String = "",
    val title: String = "",
    val source: String = "",
    val target: String = "",
    val status: String = "open",
    val draft: Boolean = false,
    val author: String = "",
    val name: String = "",
    val created: Long = 0,
)

data class Branch(val name: String = "", val head: String = "")

data class Group(val id: String = "", val name: String = "")

data class Link(val id: String = "", val target: String = "", val linktype: String = "")

data class Template(val id: String = "", val name: String = "", val description: String = "")
