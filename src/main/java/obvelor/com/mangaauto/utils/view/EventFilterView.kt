/*
 * Each change of color, selected text color or checked state builds a new rounded GradientDrawable
 * as the background and sets the text color, so the look follows the current values.
 */
package obvelor.com.mangaauto.utils.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatCheckedTextView

/**
 * A filter chip: outlined in its color when unchecked, filled with it when checked.
 */
class EventFilterView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.checkedTextViewStyle
) : AppCompatCheckedTextView(context, attrs, defStyleAttr) {

    /**
     * Gray outline and text, with white text when checked, until the setters change them.
     */
    private var color = Color.GRAY
    private var selectedTextColor = Color.WHITE

    init {
        gravity = Gravity.CENTER
        // 8 dp in pixels, truncated: at density 2.0 it is 16, so the horizontal padding is 32 and
        // the vertical 16.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(2 * padding, padding, 2 * padding, padding)
        updateState()
    }

    fun setColor(color: Int) {
        this.color = color
        updateState()
    }

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        updateState()
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        updateState()
    }

    /**
     * Sets the checked state, then runs onToggled.
     */
    fun toggle(checked: Boolean, onToggled: () -> Unit) {
        // Assigning isChecked runs the overridden setChecked, so the look is updated before
        // onToggled runs.
        isChecked = checked
        onToggled()
    }

    private fun updateState() {
        val density = resources.displayMetrics.density
        val background = GradientDrawable()
        background.cornerRadius = 16 * density
        background.setStroke((1 * density).toInt(), color)
        background.setColor(if (isChecked) color else Color.TRANSPARENT)
        setBackground(background)
        setTextColor(if (isChecked) selectedTextColor else color)
    }
}
