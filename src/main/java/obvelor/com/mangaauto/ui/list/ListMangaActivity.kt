/*
 * Hosts one manga list screen. It reads the list URL, title and type from the launching intent,
 * places a MangaListFragment built from them in the frame, and shows the title in a toolbar whose
 * back arrow acts like the back button.
 */
package obvelor.com.mangaauto.ui.list

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.trithuc.supermangapro.R
import kotlinx.android.synthetic.main.activity_list_manga.*
import app.ext.replaceFragmentById

class ListMangaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_manga)

        // Missing extras fall back to an empty URL, an empty title and type 0, so the fragment is
        // still created.
        val url = intent.extras?.getString("url_rank") ?: ""
        val title = intent.extras?.getString("title") ?: ""
        val type = intent.extras?.getInt("type") ?: 0

        replaceFragmentById(MangaListFragment.newInstance(url, title, type), vFrameFragment.id)

        setSupportActionBar(vToolbar)
        supportActionBar?.apply {
            setTitle(title)
            setDisplayHomeAsUpEnabled(true)
            // set drawable back
            setHomeAsUpIndicator(R.drawable.ic_back)
            vToolbar.setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

}
