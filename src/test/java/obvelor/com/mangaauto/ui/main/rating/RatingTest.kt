/*
 * Drives the rating dialog in Robolectric. Each test opens the dialog either from the Profile tab
 * or as the back-press prompt, sets stars on its rating bar and taps a button. It then checks the
 * Firestore "rating" collection, the latest toast, the next started activity and the stored
 * don't-show-again flag. The helpers share the lateinit main activity, which rateFromProfile or
 * the exit test must assign before assertClosedForGood reads it.
 */
package obvelor.com.mangaauto.ui.main.rating

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import com.google.firebase.firestore.FirebaseFirestore
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.MainTabs
import testsupport.TestConfig

/** The rating dialog, opened from the Profile tab's "rate us" row or as the exit prompt. */
@RunWith(RobolectricTestRunner::class)
class RatingTest {
    @get:Rule
    val siteRule = SiteRule()
    /**
     * A getter rather than a stored value, so siteRule.site is read each time a test uses it,
     * after the rule has run.
     */
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned by rateFromProfile or by the exit-prompt test; assertClosedForGood throws if
     * neither has run first, because the property is lateinit.
     */
    private lateinit var main: MainActivity

    /** Opens the dialog from the Profile tab as a user would. */
    private fun rateFromProfile(): RatingDialog {
        val profile = MainTabs.open(app, site.baseUrl(), MainTabs.PROFILE)
        main = profile.requireActivity() as MainActivity
        profile.requireView().findViewById<View>(R.id.btn_rate_us).performClick()
        // The dialog lives in the Profile fragment's child fragment manager under the tag
        // "RatingDialog". Waiting for its view means the rate, shown and findViewById helpers can
        // call requireView without failing.
        AppRun.waitFor { profile.childFragmentManager.findFragmentByTag("RatingDialog")?.view != null }
        return profile.childFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog
    }

    /** The dialog is gone, prompts are off for good, and the main screen stays. */
    private fun assertClosedForGood(dialog: RatingDialog) {
        // The flag is read through a new AppManager built on the application context, not through
        // anything the dialog holds.
        assertTrue(AppManager(app).isDontShowAgain())
        assertFalse(dialog.isAdded)
        assertFalse(main.isFinishing)
    }

    /**
     * The btn_rate_us id names a button in the Profile view and one in the dialog; requireView
     * scopes the lookup to the dialog, so this clicks the dialog's submit.
     */
    private fun RatingDialog.rate(stars: Float) {
        requireView().findViewById<RatingBar>(R.id.ratingbar_rate_us).rating = stars
        requireView().findViewById<View>(R.id.btn_rate_us).performClick()
        // The condition is always true, so only what AppRun.waitFor does before testing it matters
        // here.
        AppRun.waitFor { true }
    }

    private fun RatingDialog.shown(id: Int) = requireView().findViewById<View>(id).isShown

    /**
     * result!! assumes Firestore's get task has already finished. Each document is turned into its
     * field map so that a whole list of maps can be compared.
     */
    private fun cloudRatings() = FirebaseFirestore.getInstance().collection("rating").get().result!!.map { it.data }

    @Test
    fun aLowRatingIsStoredInTheCloudAndProfileStaysOpen() {
        val dialog = rateFromProfile()
        // At two stars the first click only reveals the feedback container. The text is then typed
        // and the second click, at the same rating, submits.
        dialog.rate(2f)
        assertTrue(dialog.shown(R.id.main_feedback_container))
        dialog.requireView().findViewById<EditText>(R.id.edt_rate_us).setText("Pages load slowly")
        dialog.rate(2f)

        // The rating arrives as the Double 2.0, because Firestore returns stored floating-point
        // numbers as doubles.
        assertEquals(listOf(mapOf("user" to "anonymous", "rate" to 2.0, "feedback" to "Pages load slowly")), cloudRatings())
        assertEquals(app.getString(R.string.string_thank_you), ShadowToast.getTextOfLatestToast())
        assertClosedForGood(dialog)
    }

    @Test
    fun aHighRatingsCloseOpensTheStorePage() {
        val dialog = rateFromProfile()
        dialog.rate(5f)
        // At five stars the submit container replaces the rate button. Closing, not rating again,
        // is what leads to the store.
        assertTrue(dialog.shown(R.id.rating_submit_container))
        assertFalse(dialog.shown(R.id.btn_rate_us))
        dialog.requireView().findViewById<View>(R.id.btn_close).performClick()
        AppRun.waitFor { true }

        // The store intent is read from the main activity's record of started activities. The
        // empty cloudRatings below shows that a high rating is not written to Firestore.
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        assertTrue(cloudRatings().isEmpty())
        assertClosedForGood(dialog)
    }

    @Test
    fun withoutAStoreAppCloseOpensTheStoresWebPage() {
        val dialog = rateFromProfile()
        dialog.rate(5f)
        // a device with a browser and no store app
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // Only an https ACTION_VIEW handler is registered. With checkActivities on, starting an
        // intent that no activity resolves fails, so the market: link cannot open and the https
        // page is the one recorded.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        shadowOf(app).checkActivities(true)
        dialog.requireView().findViewById<View>(R.id.btn_close).performClick()
        AppRun.waitFor { true }

        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun laterOnTheExitPromptLeavesTheApp() {
        // A launch count of 3 is what this test expects to make back press show the rating prompt
        // instead of leaving at once.
        AppManager(app).setLaunchCount(3)
        TestConfig.write(app, site.baseUrl())
        main = AppRun.launchToNextScreen(app) as MainActivity
        // The prompt shown on back press sits in the activity's own fragment manager, not in a
        // child manager as it does from Profile.
        main.onBackPressed()
        AppRun.waitFor { main.supportFragmentManager.findFragmentByTag("RatingDialog")?.view != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog
        dialog.rate(4f)
        dialog.requireView().findViewById<View>(R.id.btn_later).performClick()
        AppRun.waitFor { true }

        // Later finishes the activity without starting anything. Unlike submitting or closing, it
        // leaves the don't-show-again flag off.
        assertTrue(main.isFinishing)
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(AppManager(app).isDontShowAgain())
    }
}
