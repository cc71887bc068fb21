/*
 * Hosts FakeHomeFragment in the content_view container and requests a MangaViewModel through
 * getViewModel. When the config enables ads, AdManager is initialized 2000 ms after creation,
 * posted on the thread that runs onCreate.
 */
package obvelor.com.mangaauto.ui.fake.main

import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import app.ads.AdManager
import app.ext.getViewModel
import app.ext.replaceFragmentById
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.Config

class FakeHomeActivity : AppCompatActivity() {

    private fun initViewModel() {
        getViewModel(MangaViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter)
        replaceFragmentById(FakeHomeFragment(), containerId = R.id.content_view)
        initViewModel()

        if (Config.getInstance().IsShowAds) {

            Handler().postDelayed({
                showInterstitialAd()
            }, 2000)
        }
    }

    private fun showInterstitialAd() {
        AdManager.getInstance().initialize(this)
    }
}
