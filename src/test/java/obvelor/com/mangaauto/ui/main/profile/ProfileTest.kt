/*
 * Robolectric tests open the main screen on the Profile tab and check what its buttons do.
 * openProfile stores the hosting MainActivity in main, and started and the result handling read
 * Robolectric's record of started activities from it, so openProfile must run first in each test.
 * Sign-in and the folder picker are run by building their activity from the recorded intent and
 * handing its result back to main with receiveResult. The other buttons are checked through the
 * intents they start or the dialog and screen they show.
 */
package obvelor.com.mangaauto.ui.main.profile

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.data.favorite.FavoriteManager
import com.calvevia.smangapro.ui.filemanager.ListFileActivity
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.KickoffActivity
import com.google.firebase.auth.FirebaseAuth
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.ui.main.MainActivity
import obvelor.com.mangaauto.ui.main.item.binding.MangaListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.MainTabs

/** The Profile tab of the main screen, reached from the launcher through the bottom bar. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val siteRule = SiteRule()
    /**
     * This is a getter, so each use reads the rule's current site.
     */
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by openProfile; reading it earlier throws.
     */
    private lateinit var main: MainActivity

    private fun openProfile(): View {
        val profile = MainTabs.open(app, site.baseUrl(), MainTabs.PROFILE)
        main = profile.requireActivity() as MainActivity
        return profile.requireView()
    }

    /**
     * Reads the text of the TextView with this id inside the view.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Clicks [id] and gives the intent of the activity the click started. */
    private fun View.started(id: Int): Intent {
        findViewById<View>(id).performClick()
        // The condition is already true, so the wait serves only to let queued work run before the
        // started intent is read.
        AppRun.waitFor { true }
        return shadowOf(main).nextStartedActivity
    }

    private fun signInIntent() = AuthUI.getInstance().createSignInIntentBuilder()
        .setAvailableProviders(listOf(AuthUI.IdpConfig.EmailBuilder().build())).build()

    @Test
    fun signInShowsTheUserAndSyncsFavouritesSignOutShowsTheGuest() {
        // a favourite kept in the cloud by an earlier session of the same account
        Robolectric.buildActivity(KickoffActivity::class.java, signInIntent()).setup()
        // The favourite is stored in the cloud while signed in, and then the user signs out, so
        // the later sign-in has an earlier cloud favourite to bring down.
        FavoriteManager.get().addFavorite(HTManga(0, site.mangaTitle("lantern-cafe"), site.mangaUrl("lantern-cafe"), null, null))
        FirebaseAuth.getInstance().signOut()
        val profile = openProfile()
        // When signed out, the name field shows the sign_in text and the sign-out button stays
        // hidden.
        assertEquals(app.getString(R.string.sign_in), profile.text(R.id.tvProfileName))
        assertFalse(profile.findViewById<View>(R.id.btn_sign_out).isShown)

        profile.findViewById<View>(R.id.avatar).performClick()
        // The avatar starts sign-in for a result; KickoffActivity runs on that intent, and its
        // result code and intent go back to main as if the sign-in screen had returned.
        val signIn = shadowOf(main).nextStartedActivityForResult
        val kickoff = Robolectric.buildActivity(KickoffActivity::class.java, signIn.intent).setup().get()
        shadowOf(main).receiveResult(signIn.intent, shadowOf(kickoff).resultCode, shadowOf(kickoff).resultIntent)
        AppRun.waitFor { profile.findViewById<View>(R.id.btn_sign_out).isShown }
        // Once signed in, the name field is expected to read Local user.
        assertEquals("Local user", profile.text(R.id.tvProfileName))
        // A MangaListViewModel is injected from the app component only to reach the same manga
        // repository the app uses.
        val mangas = MangaListViewModel().also { MainApplication.getInstance().appComponent.injectMangaListViewModel(it) }.mangaRepository
        // Signing in must bring the cloud favourite into the local favourites.
        AppRun.waitFor { mangas.observeFavoriteMangas().blockingFirst().map { it.Title } == listOf("Lantern Cafe") }

        profile.findViewById<View>(R.id.btn_sign_out).performClick()
        // Sign-out asks for confirmation, and its positive button confirms it; afterwards
        // FirebaseAuth must hold no current user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { !profile.findViewById<View>(R.id.btn_sign_out).isShown }
        assertEquals(app.getString(R.string.sign_in), profile.text(R.id.tvProfileName))
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun theFolderPickersChoiceBecomesTheDownloadFolder() {
        // Both storage permissions are granted before the picker button is used.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = openProfile()
        profile.findViewById<View>(R.id.btn_select_download_folder).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        // The picker must be started with SelectMode 1; the default of 0 would show a missing
        // extra.
        assertEquals(1, pick.intent.getIntExtra("SelectMode", 0))

        // in the picker: open the first storage listed, then confirm it
        val picker = Robolectric.buildActivity(ListFileActivity::class.java, pick.intent).setup().get()
        AppRun.waitFor { picker.findViewById<RecyclerView>(R.id.rvList).childCount > 0 }
        picker.findViewById<RecyclerView>(R.id.rvList).getChildAt(0).performClick()
        // The title leaves "/" once the picker has moved into the first storage listed, and that
        // title is the folder path checked later.
        AppRun.waitFor { picker.findViewById<TextView>(R.id.tvTitle).text != "/" }
        val folder = picker.findViewById<TextView>(R.id.tvTitle).text.toString()
        picker.findViewById<View>(R.id.tvSelect).performClick()
        // Select must finish the picker, leaving its result code and intent for main to receive.
        assertTrue(picker.isFinishing)

        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppRun.waitFor { true }
        // The chosen path must become AppManager's download folder, and tvDirPath must end with
        // the path's last segment.
        assertEquals(folder, AppManager(app).getDownloadFolderPath())
        assertTrue(profile.text(R.id.tvDirPath).endsWith(folder.substringAfterLast('/')))
    }

    @Test
    fun shareFeedbackAndLinksSendTheirIntents() {
        val profile = openProfile()
        val share = profile.started(R.id.btn_share_app)
        // Share wraps an ACTION_SEND in a chooser, and the shared text must start with the store
        // listing URL for the app's own package.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val shared = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://play.google.com/store/apps/details?id=${app.packageName}"))

        val feedback = profile.started(R.id.btn_contact_us)
        // Feedback is an email-typed ACTION_SEND with a single fixed recipient.
        assertEquals(Intent.ACTION_SEND, feedback.action)
        assertEquals("message/rfc822", feedback.type)
        assertEquals(listOf("feedback@support.example"), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        // Each link button must start an ACTION_VIEW, and their data must match the listed pages
        // in the order fanpage, chat, privacy.
        val links = listOf(R.id.btn_fanpage, R.id.btn_chat_admin, R.id.btn_privacy).map { profile.started(it) }
        assertTrue(links.all { it.action == Intent.ACTION_VIEW })
        assertEquals(listOf("https://fb.me/examplepage", "https://m.me/examplepage", "https://legal.example/privacy"),
            links.map { it.dataString })
    }

    @Test
    fun donateOpensTheDonationDialog() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.btn_donate_us).performClick()
        AppRun.waitFor { true }
        // The cast fails unless a DialogFragment tagged DonationDialog is in main's fragment
        // manager after the click.
        val donation = main.supportFragmentManager.findFragmentByTag("DonationDialog") as DialogFragment
        assertTrue(donation.dialog!!.isShowing)
        assertTrue(AppRun.shownTexts(donation.dialog!!.window!!.decorView).contains(app.getString(R.string.donate_message)))
    }

    @Test
    fun appInformationShowsItsTexts() {
        val profile = openProfile()
        // NewUpdate is set on the shared Config after the profile opens but before the info screen
        // starts, and the info screen must then show it next to the information title and the
        // version text.
        Config.getInstance().NewUpdate = "New in this version: the library"
        val info = AppRun.open<Activity>(profile.started(R.id.btn_app_infor))
        assertTrue(info is MangaInfoActivity)
        val texts = AppRun.shownTexts(info.window.decorView)
        assertTrue(texts.containsAll(listOf(app.getString(R.string.application_information), "1.0.18", "New in this version: the library")))
    }
}
