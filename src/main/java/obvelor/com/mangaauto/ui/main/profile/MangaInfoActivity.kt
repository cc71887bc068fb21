/*
 * Shows an app information screen with a toolbar whose up arrow goes back, a fixed version label
 * and, when the shared configuration holds a non-blank update message, that message.
 */
package obvelor.com.mangaauto.ui.main.profile

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.Config

class MangaInfoActivity : AppCompatActivity() {

    /**
     * Receives the toolbar navigation click and routes it to the normal back handling; the view
     * argument is not used.
     */
    private fun onNavigateUpClicked(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_info)

        setSupportActionBar(findViewById<Toolbar>(R.id.manga_info_toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        findViewById<Toolbar>(R.id.manga_info_toolbar).setNavigationOnClickListener { view: View -> onNavigateUpClicked(view) }
        findViewById<Toolbar>(R.id.manga_info_toolbar).setTitle(getString(R.string.application_information))
        supportActionBar?.setTitle(getString(R.string.application_information))

        findViewById<TextView>(R.id.version_name).setText("1.0.18")
        // When the message is blank or only whitespace, update_msg keeps whatever text the layout
        // gives it.
        if (!Config.getInstance().NewUpdate.isBlank()) {
            findViewById<TextView>(R.id.update_msg).setText(Config.getInstance().NewUpdate)
        }

    }
}
