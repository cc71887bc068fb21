// The views of layout activity_list_manga that ListMangaActivity reaches by id, in place of the
// Kotlin Android Extensions plugin (Gradle only) that generated these accessors.
package kotlinx.android.synthetic.main.activity_list_manga

import android.app.Activity
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.trithuc.supermangapro.R

/**
 * Each read calls findViewById anew, as nothing is cached, and finds the view only after
 * setContentView has put activity_list_manga in place.
 */
val Activity.vFrameFragment: FrameLayout get() = findViewById(R.id.vFrameFragment)
val Activity.vToolbar: Toolbar get() = findViewById(R.id.vToolbar)
