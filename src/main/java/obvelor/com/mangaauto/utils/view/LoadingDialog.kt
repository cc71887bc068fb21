/*
 * The constructor drops the title and sets a bare ProgressBar on a transparent window;
 * show(cancelable) sets whether back cancels it, shows it and returns it for chaining.
 */
package obvelor.com.mangaauto.utils.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A modal progress dialog: a spinner over the screen while work runs.
 */
class LoadingDialog(activity: Activity) : Dialog(activity) {

    init {
        // requestWindowFeature must come before setContentView, as a window's features are fixed
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(activity))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Shows this dialog and returns it.
     */
    fun show(cancelable: Boolean): LoadingDialog {
        setCancelable(cancelable)
        show()
        return this
    }
}
