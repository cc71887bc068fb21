/*
 * Each touch goes first to a GestureDetector; when it does not consume the event, the normal image
 * view handling gets it. Confirmed single taps are sorted by x into thirds of the width and sent
 * to the listener, if one is set.
 */
package obvelor.com.mangaauto.utils.view.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * A page image that reports single taps on its left, middle or right third.
 */
class PhotoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var gesturePagerListener: GesturePagerListener? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claims the down event so this view receives the rest of the gesture; without it no tap
        // could be confirmed.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val listener = gesturePagerListener ?: return false
            when {
                // With width 300: x below 100 is left, above 200 right, and 100 to 200, both ends
                // included, middle.
                e.x < width / 3f -> listener.onSingleTapLeft()
                e.x > width * 2 / 3f -> listener.onSingleTapRight()
                else -> listener.onSingleTapMiddle()
            }
            return true
        }
    })

    fun setGesturePagerListener(listener: GesturePagerListener?) {
        gesturePagerListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }
}
