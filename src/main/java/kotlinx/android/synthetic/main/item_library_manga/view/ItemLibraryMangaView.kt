// The views of layout item_library_manga reached through the row's view (itemView.tv_title), in
// place of the Kotlin Android Extensions plugin (Gradle only) that generated these accessors.
package kotlinx.android.synthetic.main.item_library_manga.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.trithuc.supermangapro.R

/**
 * Each read walks the row's view tree again, as nothing is cached, and it finds only views inside
 * the row it is called on.
 */
val View.tv_title: TextView get() = findViewById(R.id.tv_title)
val View.tv_rating: TextView get() = findViewById(R.id.tv_rating)
val View.tv_info_1: TextView get() = findViewById(R.id.tv_info_1)
val View.tv_info_2: TextView get() = findViewById(R.id.tv_info_2)
val View.iv_thumb: ImageView get() = findViewById(R.id.iv_thumb)
val View.iv_more: ImageView get() = findViewById(R.id.iv_more)
/**
 * cb_edit must be a CheckBox or a subclass in item_library_manga, or the cast at the read fails.
 */
val View.cb_edit: CheckBox get() = findViewById(R.id.cb_edit)
