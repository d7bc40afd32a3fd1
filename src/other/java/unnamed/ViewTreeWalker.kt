/*
 * Yields the view first. For a ViewGroup it then yields everything
 * VisualRectTrackerChildDoublePriority produces over a ChildrenProvider built for that group.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

private class ViewTreeWalker(
    private val view: View
) {
    suspend fun walk(scope: SequenceScope<View>) {
        scope.yield(view)

        if (view !is ViewGroup) {
            return
        }

        val elements = VisualRectTrackerChildDoublePriority(ChildrenProvider(view, 8))
        scope.yieldAll(elements)
    }
}
