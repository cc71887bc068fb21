// Stands in for ReadMoreTextView (com.borjabravo:readmoretextview 2.1): a TextView that shows a
// text longer than 240 characters cut short with "... Read more"; tapping that shows it whole,
// with "Read less" to cut it short again.
package com.borjabravo.readmoretextview

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/**
 * No XML attribute is read in this stub. The library's trimLength, trimCollapsedText and the like
 * have no effect here, so the cut is always at 240 characters.
 */
class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var fullText: CharSequence? = null
    private var expanded = false

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        fullText = text
        super.setText(displayedText(), type)
    }

    private fun displayedText(): CharSequence? {
        val text = fullText
        if (text == null || text.length <= TRIM_LENGTH) return text
        val shown = SpannableStringBuilder(if (expanded) text else text.subSequence(0, TRIM_LENGTH))
        val link = if (expanded) " Read less" else "... Read more"
        shown.append(link)
        shown.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                expanded = !expanded
                super@ReadMoreTextView.setText(displayedText(), BufferType.SPANNABLE)
            }
        }, shown.length - link.length, shown.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return shown
    }

    private companion object {
        const val TRIM_LENGTH = 240
    }
}
