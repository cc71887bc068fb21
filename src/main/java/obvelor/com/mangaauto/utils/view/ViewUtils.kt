/*
 * Builds a throwaway Canvas to read its bitmap limits; were both 16384, the result would be
 * min(16384, 16384, 2048) = 2048.
 */
package obvelor.com.mangaauto.utils.view

import android.graphics.Canvas

object ViewUtils {

    private const val TILE_SIZE_LIMIT = 2048

    /**
     * The largest tile a page is drawn in: what a canvas can hold, at most TILE_SIZE_LIMIT.
     */
    @JvmStatic
    fun getMaxTileSize(): Int {
        val canvas = Canvas()
        return minOf(canvas.maximumBitmapWidth, canvas.maximumBitmapHeight, TILE_SIZE_LIMIT)
    }
}
