package org.telvara.crm.model

import com.google.gson.annotations.SerializedName
import org.telvara.crm.api.CrmInfoResponse

/** A CRM as listed; the fingerprint, where it has one, is the id other places name it by. */
data class Crm(
    val id: String = "",
    val name: String = "",
    val fingerprint: String = "",
    val prefix: String = "",
)

/** A class of objects; [title] is the id of the field that names its objects. */
data class CrmClass(
    val id: String = "",
    val name: String = "",
    val title: String = "",
)

/** A field of a class; [card] fields show on cards and rows, [filter] fields in the filter panel. */
data class CrmField(
    val id: String = "",
    val name: String = "",
    val fieldtype: String = "text",
    val rank: Int = 0,
    val rows: Int = 1,
    @SerializedName("readonly") val isReadonly: Boolean = false,
    @SerializedName("multi") val isMulti: Boolean = false,
    @SerializedName("required") val isRequired: Boolean = false,
    val card: Boolean = false,
    val filter: Boolean = false,
)

typealias CrmFieldDef = CrmField

/** A board or list view: [columns], [rows] and [border] are field ids, [classes] the classes it shows. */
data class CrmView(
    val id: String = "",
    val name: String = "",
    val rank: Int = 0,
    val viewtype: String = "board",
    val columns: String = "",
    val rows: String = "",
    val border: String = "",
    val classes: List<String> = emptyList(),
)

data class FieldOption(
    val id: String = "",
    val name: String = "",
    val colour: String = "",
    val rank: Int = 0,
    val category: String = "",
)

/** An object; [values] holds each field's value by field id, a list for multi-valued fields. */
data class CrmObject(
    val id: String = "",
    val parent: String = "",
    @SerializedName("class") val objectClass: String = "",
    val number: Int = 0,
    val readable: String = "",
    val rank: Int = 0,
    val values: Map<String, Any?> = emptyMap(),
) {
    val name: String get() = readable

    fun stringValue(fieldId: String): String = when (val v = values[fieldId]) {
        null -> ""
        // Gson reads every JSON number as a Double.
        is Double -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
        is List<*> -> v.firstOrNull()?.toString().orEmpty()
        else -> v.toString()
    }

    fun listValue(fieldId: String): List<String> = when (val v = values[fieldId]) {
        is List<*> -> v.mapNotNull { it?.toString() }
        null -> emptyList()
        else -> stringValue(fieldId).takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList()
    }
}

typealias CrmDetails = CrmInfoResponse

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

data class Person(
    val id: String = "",
    val name: String = "",
)

/** A link between two objects, seen from one of them: [target] is the other object. */
data class Link(
    val linktype: String = "",
    val target: String = "",
    val readable: String = "",
)

data class Template(
    val id: String = "",
    val name: String = "",
)

data class ChecklistItem(val text: String, val checked: Boolean)
