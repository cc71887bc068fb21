/*
 * PhotoView splits its width into thirds and calls one of these per confirmed single tap.
 */
package obvelor.com.mangaauto.utils.view.photoview

/**
 * Single taps on a page, by the third of the width they fall in.
 */
interface GesturePagerListener {
    fun onSingleTapLeft()

    fun onSingleTapMiddle()

    fun onSingleTapRight()
}
