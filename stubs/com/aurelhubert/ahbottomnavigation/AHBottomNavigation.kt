// Stands in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation 2.3): a bottom bar of
// items, each an icon over its title. Tapping an item, or setting currentItem, asks the listener
// (position, wasSelected) and selects the item when it answers true. The selected item takes the
// accent colour and shows its title; the others take the inactive colour.
package com.aurelhubert.ahbottomnavigation

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import kotlin.properties.Delegates

class AHBottomNavigation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Only SHOW_WHEN_ACTIVE exists in this stub; the library's TitleState also has ALWAYS_SHOW and
     * ALWAYS_HIDE, among others.
     */
    enum class TitleState { SHOW_WHEN_ACTIVE }

    fun interface OnTabSelectedListener {
        fun onTabSelected(position: Int, wasSelected: Boolean): Boolean
    }

    private var tabSelectedListener: OnTabSelectedListener? = null

    var defaultBackgroundColor = Color.WHITE
        set(value) {
            field = value
            setBackgroundColor(value)
        }
    var accentColor by Delegates.observable(Color.BLACK) { _, _, _ -> updateItems() }
    var inactiveColor by Delegates.observable(Color.GRAY) { _, _, _ -> updateItems() }
    var isForceTint by Delegates.observable(false) { _, _, _ -> updateItems() }
    var titleState by Delegates.observable(TitleState.SHOW_WHEN_ACTIVE) { _, _, _ -> updateItems() }
    var currentItem = 0
        set(value) {
            if (tabSelectedListener?.onTabSelected(value, value == field) != false) {
                field = value
                updateItems()
            }
        }

    init {
        orientation = HORIZONTAL
        setBackgroundColor(defaultBackgroundColor)
    }

    fun addItem(item: AHBottomNavigationItem) {
        val position = childCount
        val itemView = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            addView(ImageView(context).apply { setImageDrawable(AppCompatResources.getDrawable(context, item.drawableRes)) })
            addView(TextView(context).apply {
                setText(item.titleRes)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            })
            setOnClickListener { currentItem = position }
        }
        addView(itemView, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        updateItems()
    }

    /** Colours the notification badges; the app shows none. */
    fun setNotificationBackgroundColor(color: Int) {
    }

    fun setOnTabSelectedListener(tabSelectedListener: OnTabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener
    }

    private fun updateItems() {
        for (position in 0 until childCount) {
            val itemView = getChildAt(position) as LinearLayout
            val selected = position == currentItem
            val color = if (selected) accentColor else inactiveColor
            val icon = itemView.getChildAt(0) as ImageView
            if (isForceTint) icon.setColorFilter(color) else icon.clearColorFilter()
            val title = itemView.getChildAt(1) as TextView
            title.setTextColor(color)
            title.visibility = when (titleState) {
                TitleState.SHOW_WHEN_ACTIVE -> if (selected) VISIBLE else GONE
            }
        }
    }
}
