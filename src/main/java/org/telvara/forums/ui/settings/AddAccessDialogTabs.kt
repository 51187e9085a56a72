/*
 * Draws three tabs, Users, Groups and Everyone, bound to indices 0 to 2 of the selectedTab state
 * that the caller passes in. Every click writes the new index and resets selectedSubject and
 * selectedName. This holds even for the tab already shown, so a pick never carries over to another
 * tab.
 */
package org.telvara.forums.ui.settings

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Switching tabs clears any subject picked on the previous tab.
internal class AddAccessDialogTabs(
    val selectedTab: MutableState<Int>,
    val selectedSubject: MutableState<String>,
    val selectedName: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        // Selection is read from the state on each composition, so any change to selectedTab made
        // elsewhere moves the highlight.
        val firstSelected = selectedTab.value == 0
        val selectFirst = {
            selectedTab.value = 0
            selectedSubject.value = ""
            selectedName.value = ""
        }
        Tab(selected = firstSelected, onClick = selectFirst, text = { Text("Users") })

        val secondSelected = selectedTab.value == 1
        val selectSecond = {
            selectedTab.value = 1
            selectedSubject.value = ""
            selectedName.value = ""
        }
        Tab(selected = secondSelected, onClick = selectSecond, text = { Text("Groups") })

        val thirdSelected = selectedTab.value == 2
        val selectThird = {
            selectedTab.value = 2
            selectedSubject.value = ""
            selectedName.value = ""
        }
        Tab(selected = thirdSelected, onClick = selectThird, text = { Text("Everyone") })
    }

}
