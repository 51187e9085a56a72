/*
 * Wraps screen content in a modal navigation drawer whose sheet scrolls and lists the given items,
 * followed by a divider and the caller's trailing actions. Selection is by id: the item whose id
 * equals selectedId is highlighted, and a tap passes the whole item to onSelect. Opening and
 * closing go through the caller's drawerState.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * id is only compared with selectedId; label and icon are what the row shows.
 */
data class FeatureDrawerItem(val id: String, val label: String, val icon: ImageVector)

/** A feature's side drawer: its entities, the selected one marked, then the feature's own actions. */
@Composable
fun FeatureListDrawer(
    drawerState: DrawerState,
    items: List<FeatureDrawerItem>,
    selectedId: String,
    onSelect: (FeatureDrawerItem) -> Unit,
    trailing: @Composable ColumnScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(Modifier.verticalScroll(rememberScrollState())) {
                // Duplicate ids would mark more than one row as selected.
                items.forEach { item ->
                    NavigationDrawerItem(
                        label = { Text(item.label) },
                        icon = { Icon(item.icon, contentDescription = null) },
                        selected = item.id == selectedId,
                        onClick = { onSelect(item) },
                        modifier = Modifier.padding(horizontal = 12.dp),
                    )
                }
                // The divider shows even when trailing adds nothing.
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                trailing()
            }
        },
        content = content,
    )
}
