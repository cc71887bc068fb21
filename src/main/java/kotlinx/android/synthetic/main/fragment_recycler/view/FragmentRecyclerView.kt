// The views of layout fragment_recycler reached through one of its views
// (exception_layout.error_msg_txt), in place of the Kotlin Android Extensions plugin (Gradle only)
// that generated these accessors.
package kotlinx.android.synthetic.main.fragment_recycler.view

import android.view.View
import android.widget.TextView
import com.trithuc.supermangapro.R

/**
 * Searches only the receiver and its descendants, so it is called on exception_layout or another
 * view that holds error_msg_txt.
 */
val View.error_msg_txt: TextView get() = findViewById(R.id.error_msg_txt)
