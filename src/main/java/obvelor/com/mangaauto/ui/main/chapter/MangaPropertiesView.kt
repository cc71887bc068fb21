/*
 * Shows one label and value pair: the init block inflates manga_properties_view with this view as
 * its attached parent, and setProperty writes both texts, so calling it again replaces them.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.trithuc.supermangapro.R

class MangaPropertiesView(context: Context): RelativeLayout(context) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.manga_properties_view, this, true)
    }

    fun setProperty(label: String, content: String) {
        findViewById<TextView>(R.id.property_label).text = label
        findViewById<TextView>(R.id.property_value).text = content
    }
}
