/*
 * Hosts a chapter screen for one HTManga taken from saved state or the launching intent, placing a
 * ChapterFragment2 in the container with that manga as its argument and, when Config enables ads,
 * starting them after a 200 ms delay. onNewIntent replaces the manga and forwards it to the
 * fragment, and onSaveInstanceState writes it under the same "manga" key that onCreate reads, so
 * recreation restores the latest one.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.ads.AdManager
import app.ext.getOrCreateFragmentById
import app.ext.replaceFragmentById
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.trithuc.supermangapro.R
import log.Logger
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTManga

class ChapterActivity: AppCompatActivity() {

    private lateinit var mFragment: ChapterFragment2

    private lateinit var manga: HTManga

    /**
     * Runs the ad setup only while AdManager reports it is not yet initialized, so a repeated
     * delayed call does nothing.
     */
    private fun initAds(activity: ChapterActivity) {
        if (!AdManager.getInstance().isInitialized) {
            AdManager.getInstance(MainApplication.getInstance()).initialize(activity)
            MobileAds.initialize(activity, activity.getString(R.string.admob_app_id))
            AdRequest.Builder()
                .addTestDevice("56BCC39F2B48D5BC68F205F5F7D7D509")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter)

        // Saved state wins over the intent so a recreated activity keeps a manga set by
        // onNewIntent; a missing value becomes an empty HTManga.
        manga = if (savedInstanceState != null) {
            savedInstanceState.getParcelable<HTManga>("manga") ?: HTManga()
        } else {
            intent.getParcelableExtra<HTManga>("manga") ?: HTManga()
        }

        if (Config.getInstance().IsShowAds) {
            val activity = this
            // Ads are set up shortly after the screen is created
            Handler().postDelayed({
                initAds(activity)
            }, 200)
        }

        // Reuses a fragment already registered for the container id, if any, then gives it fresh
        // arguments and replaces the container content with it.
        mFragment = (getOrCreateFragmentById(findViewById<FrameLayout>(R.id.flChapterContainer).id, ChapterFragment2::class.java) as ChapterFragment2).also {
            it.arguments = Bundle().also { bundle ->
                bundle.putParcelable("manga", manga)
            }
            replaceFragmentById(it, findViewById<FrameLayout>(R.id.flChapterContainer).id)
        }
    }

    override fun onDestroy() {
        // Resets the fragment before the superclass tears the activity down.
        mFragment.reset()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        intent?.let {
            Logger.verbose("onNewIntent")
            val newManga = it.getParcelableExtra<HTManga>("manga") ?: HTManga()
            Logger.verbose("new Manga : " + newManga.Title)
            // The new manga goes to the fragment only when it exists. The manga field takes it
            // too, so a later save stores the new one.
            manga = newManga
            if (::mFragment.isInitialized) {
                mFragment.refreshManga(newManga)
            }
        }
        super.onNewIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("manga", manga)
        super.onSaveInstanceState(outState)
    }
}
