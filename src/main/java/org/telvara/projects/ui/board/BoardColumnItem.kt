/*
 * Renders one board card for a lazy-list index. Content reads the object at that index from items,
 * which must cover the index or the lookup throws. It then builds a remembered click handler that
 * reports the object's id and passes both, with the board settings held in the fields, to
 * BoardCard.
 */
package org.telvara.projects.ui.board

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.projects.model.FieldOption
import org.telvara.projects.model.ProjectObject
import org.telvara.projects.ui.project.ProjectViewModel

// Lazy list item that shows the card of the object at the given index.
class BoardColumnItem(
  private val items: List<ProjectObject>,
  private val viewModel: ProjectViewModel,
  private val borderFieldId: String?,
  private val childrenByParent: Map<String, List<ProjectObject>>,
  private val columnFieldId: String?,
  private val rowFieldId: String?,
  private val cardDragState: DragState?,
  private val unassignedRow: List<ProjectObject>,
  private val option: FieldOption,
  private val onObjectClick: (String) -> Unit,
) {
  @Composable
  fun LazyItemScope.Content(index: Int) {
    val obj: ProjectObject =
      items[index]
    // remember is keyed on onObjectClick and obj, so the same handler instance survives
    // recomposition until either changes; a different object at this index gets a new handler.
    val onClick: Function0<Unit> =
      remember(onObjectClick, obj) {
        ObjectClickAction2(
          onObjectClick,
          obj,
        )
      }
    // A null columnFieldId reaches BoardCard as an empty string, and siblings receives
    // unassignedRow, not items.
    BoardCard(
      obj,
      viewModel,
      borderFieldId,
      childrenByParent,
      columnFieldId.orEmpty(),
      rowFieldId,
      dragState = cardDragState,
      index = index,
      siblings = unassignedRow,
      optionId = option.id,
      onClick = onClick,
    )
  }
}
