// Stands in for FlowLayoutManager (com.xiaofeng.android:flowlayoutmanager): a RecyclerView layout
// manager that places items side by side in rows, starting a new row when the next item does not
// fit. It lays out every item, for short lists that are measured to fit (no scrolling of its own).
package com.xiaofeng.flowlayoutmanager

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class FlowLayoutManager : RecyclerView.LayoutManager() {
    private var alignment = Alignment.LEFT

    fun setAlignment(alignment: Alignment): FlowLayoutManager {
        this.alignment = alignment
        requestLayout()
        return this
    }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val rowStart = when (alignment) {
            Alignment.LEFT -> paddingLeft
        }
        val rowEnd = if (widthMode == View.MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else width - paddingRight
        var left = rowStart
        var top = paddingTop
        var rowHeight = 0
        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val itemWidth = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
            val itemHeight = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
            // Rows break only when the width runs out. The library's manager can also cap the
            // number of items per row, which this stub cannot.
            if (left + itemWidth > rowEnd && left > rowStart) {
                left = rowStart
                top += rowHeight
                rowHeight = 0
            }
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight)
            left += itemWidth
            rowHeight = maxOf(rowHeight, itemHeight)
        }
    }
}
