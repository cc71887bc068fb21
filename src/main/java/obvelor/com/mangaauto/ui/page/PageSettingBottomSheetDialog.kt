/*
 * Bottom sheet of reader settings bound to a ChapterPageViewModel. A button reloads the current
 * chapter, a spinner switches the viewer mode, and a remove-ads entry calls the supplied callback.
 * The content is set in init, wrapped in a NestedScrollView, so the views already exist when
 * onCreate looks them up and attaches listeners.
 */
package obvelor.com.mangaauto.ui.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView

import com.google.android.material.bottomsheet.BottomSheetDialog

import com.trithuc.supermangapro.R

import app.ext.setOnDebouncedClick

import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.page.core.ChapterPageViewModel
import obvelor.com.mangaauto.utils.view.ItemSelectedAdapter

class PageSettingBottomSheetDialog(
    context: Context,
    val viewModel: ChapterPageViewModel,
    val onClickRemoveAds: () -> Unit
) : BottomSheetDialog(context) {

    init {
        // The scroll wrapper lets the settings layout scroll when it is taller than the sheet.
        val view = NestedScrollView(context)
        view.addView(
            LayoutInflater.from(context).inflate(R.layout.dialog_page_setting_bottom_sheet, null)
        )
        setContentView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatTextView>(R.id.btn_refresh_chap)?.setOnDebouncedClick {
            viewModel.refreshCurrentChapter()
        }
        findViewById<Spinner>(R.id.spinner_reading_mode)?.apply {
            // A null mode falls back to spinner position 0.
            setSelection(viewModel.viewerModeLiveData.value ?: 0)
            onItemSelectedListener = ItemSelectedAdapter {
                // the spinner also reports the mode it opens on: only a change reloads the pages
                if (it != viewModel.viewerModeLiveData.value) viewModel.setViewerMode(it)
            }
        }
        // remove ads button
        findViewById<View>(R.id.tv_remove_ads)?.let {
            // Visibility follows the config flag, but the click handler is attached either way.
            if (Config.getInstance().IsShowRemoveAds) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
            it.setOnDebouncedClick {
                onClickRemoveAds()
            }
        }
    }
}
