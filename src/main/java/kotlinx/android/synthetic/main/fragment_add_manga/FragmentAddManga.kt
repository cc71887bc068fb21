// The views of layout fragment_add_manga that AddMangaFragment reaches by id, in place of the
// Kotlin Android Extensions plugin (Gradle only) that generated these accessors.
package kotlinx.android.synthetic.main.fragment_add_manga

import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.trithuc.supermangapro.R

/**
 * view!! throws NullPointerException while the fragment has no view, so these are read only
 * between onCreateView and onDestroyView.
 */
val Fragment.img_manga_cover: ImageView get() = view!!.findViewById(R.id.img_manga_cover)
/**
 * Looked up again on every read.
 */
val Fragment.btn_create_manga: Button get() = view!!.findViewById(R.id.btn_create_manga)
