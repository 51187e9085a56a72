package org.telvara.people.ui.groups

// Default content type for lazy list items: none
val GroupDetailItemsKeyDefault: (Any?) -> Any? = { null }
