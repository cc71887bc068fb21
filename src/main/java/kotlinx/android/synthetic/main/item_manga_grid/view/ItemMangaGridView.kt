// The views of layout item_manga_grid reached through the row's view (itemView.txt_title), in
// place of the Kotlin Android Extensions plugin (Gradle only) that generated these accessors.
package kotlinx.android.synthetic.main.item_manga_grid.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.trithuc.supermangapro.R

/**
 * Since each lookup searches only the row's view, every grid row finds its own title and image.
 */
val View.txt_title: TextView get() = findViewById(R.id.txt_title)
val View.img: ImageView get() = findViewById(R.id.img)
