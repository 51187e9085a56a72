/*
 * Stores a complete argument set for boardViewContent as fields and replays it on each invoke. The
 * Composer and Int given to invoke are appended after the stored values. Because every field is
 * fixed at construction, each call passes identical values, including `$$changed`, `$$changed1`
 * and `$$default`.
 */
package org.telvara.projects.ui.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.projects.model.FieldOption
import org.telvara.projects.model.ProjectObject
import org.telvara.projects.ui.project.ProjectViewModel

// Holds the arguments of a board column call and passes them on, together with
// the composer and its flags, each time it is invoked.
class `BoardViewContentLambda`(
  val `$option`: FieldOption?,
  val `$items`: List<ProjectObject>,
  val `$model`: ProjectViewModel,
  val `$borderFieldId`: String?,
  val `$columnFieldId`: String?,
  val `$unassignedRow`: List<ProjectObject>,
  val `$rowFieldId`: String?,
  val `$childrenByParent`: Map<String, List<ProjectObject>>,
  val `$cardDragState`: DragState<ProjectObject>,
  val `$columnDragState`: DragState<FieldOption>,
  val `$content`: @Composable () -> Unit,
  val `$parentBoardView`: Boolean,
  val `$onObjectClick`: (String) -> Unit,
  val `$onRowClick`: (String) -> Unit,
  val `$onHeaderClick`: () -> Unit,
  val `$onAddClick`: () -> Unit,
  val `$$changed`: Int,
  val `$$changed1`: Int,
  val `$$default`: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(p1: Composer, p2: Int) {
    // Arguments are positional. borderFieldId, columnFieldId and rowFieldId are all String?, so
    // swapping two of them would still compile but send the wrong field. Any reordering must match
    // boardViewContent's parameter list exactly.
    boardViewContent(
      `$option`,
      `$items`,
      `$model`,
      `$borderFieldId`,
      `$columnFieldId`,
      `$unassignedRow`,
      `$rowFieldId`,
      `$childrenByParent`,
      `$cardDragState`,
      `$columnDragState`,
      `$content`,
      `$parentBoardView`,
      `$onObjectClick`,
      `$onRowClick`,
      `$onHeaderClick`,
      `$onAddClick`,
      `$$changed`,
      `$$changed1`,
      `$$default`,
      p1,
      p2,
    )
  }
}
