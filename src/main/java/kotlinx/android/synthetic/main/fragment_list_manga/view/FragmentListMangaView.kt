// The views of layout fragment_list_manga reached through one of its views (view.vTxtError), in
// place of the Kotlin Android Extensions plugin (Gradle only) that generated these accessors.
package kotlinx.android.synthetic.main.fragment_list_manga.view

import android.view.View
import android.widget.TextView
import com.trithuc.supermangapro.R

/**
 * findViewById on a View searches only that view and its descendants, so the receiver must contain
 * vTxtError.
 */
val View.vTxtError: TextView get() = findViewById(R.id.vTxtError)
