/*
 * Fills a new Point from the default display through the window service: x is the width and y the
 * height, in pixels for the current rotation.
 */
package obvelor.com.mangaauto.utils.view

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object ScreenUtils {

    /**
     * The size of the default display in pixels.
     */
    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        wm.defaultDisplay.getSize(size)
        return size
    }
}
