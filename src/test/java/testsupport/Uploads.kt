/*
 * Helpers for the app's uploads screens, all run on the test thread. Started intents are read from
 * Robolectric's shadows and opened as new activities, and results are handed back with
 * receiveResult. openUploadsHome signs in with signInLocalUser before the sign-in screen opens,
 * and openUploadedManga and homeTab work on the home it returns. storeManga and stored write and
 * read the Firestore collections the screens show.
 */
package testsupport

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.trithuc.supermangapro.R
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.KickoffActivity
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import obvelor.com.mangaauto.data.db.entity.FBManga
import obvelor.com.mangaauto.ui.fake.main.FakeHomeActivity
import obvelor.com.mangaauto.ui.fake.main.FakeHomeFragment
import obvelor.com.mangaauto.ui.fake.main.allmanga.FbMangaListFragment
import obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga
import obvelor.com.mangaauto.ui.fake.signIn.SignInFakeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Signs in the device's local account through the FirebaseUI stand-in, as its sign-in screen does. */
fun signInLocalUser() {
    // Email is the only provider offered, and build puts it in the intent's provider list.
    val signIn = AuthUI.getInstance().createSignInIntentBuilder()
        .setAvailableProviders(listOf(AuthUI.IdpConfig.EmailBuilder().build())).build()
    // setup runs onCreate, where the sign-in happens; the activity's result is not read.
    Robolectric.buildActivity(KickoffActivity::class.java, signIn).setup()
}

/**
 * Answers the crop that [starter] just started: the cropper's image pick gets a small [color]
 * image file, and the cropper's result goes back to [starter] (which hands it on to its fragments).
 */
fun answerCrop(starter: Activity, color: Int) {
    // Takes one recorded start-for-result off the starter's shadow; if there is none, the .intent
    // below fails.
    val request = shadowOf(starter).nextStartedActivityForResult
    // Opening through AppRun keeps the crop screen in its list, so closeAll destroys it.
    val crop = AppRun.open<Activity>(request.intent)
    // One file per colour, so crops with different colours leave separate images.
    val image = File(RuntimeEnvironment.getApplication().cacheDir, "picked-$color.png")
    val bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    image.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The crop started its own image pick for result while it was set up; that request is the one
    // answered.
    val pick = shadowOf(crop).nextStartedActivityForResult.intent
    // receiveResult calls the crop's onActivityResult under that request with RESULT_OK and a file
    // Uri, as a picker would.
    shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
    // Reads the crop's result code and intent as they stand right after that onActivityResult.
    // They go to the starter's onActivityResult under the original request.
    shadowOf(starter).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
}

/** Adds [title] to the cloud's manga collection as a manga of [authorId]. */
fun storeManga(title: String, authorId: String) {
    FirebaseFirestore.getInstance().collection("mangas")
        .add(FBManga("", title, "Author $authorId", authorId, "About $title", "file:///covers/$title.jpg"))
}

/** Opens the uploads' launcher entry with the local account signed in; it goes on to the uploads home. */
fun openUploadsHome(): ActivityController<FakeHomeActivity> {
    val app = RuntimeEnvironment.getApplication()
    TestConfig.write(app, "http://127.0.0.1:9")
    // The sign-in comes first, so the sign-in screen finds the account already signed in and
    // starts the home.
    signInLocalUser()
    val signIn = AppRun.open<Activity>(AppRun.launcherIntent(app, SignInFakeActivity::class.java))
    // The home is built straight from the intent the sign-in screen started, not through
    // AppRun.open. So closeAll does not destroy it, and the caller holds its controller.
    val home = Robolectric.buildActivity(FakeHomeActivity::class.java, shadowOf(signIn).nextStartedActivity).setup()
    // Runs what the home posted to the main looper during setup before the home is handed back.
    shadowOf(Looper.getMainLooper()).idle()
    return home
}

/** The uploads home's page of type [T] (the All or the My tab). */
inline fun <reified T : Fragment> homeTab(home: FragmentActivity): T =
    home.supportFragmentManager.fragments.filterIsInstance<FakeHomeFragment>().single().childFragmentManager.fragments.filterIsInstance<T>().single()

/** Taps the row of [list] that shows [text]. */
fun tapRow(list: RecyclerView, text: String) {
    // Only attached children are searched, so the row must be on screen. If several rows show the
    // text, the first in child order is tapped.
    AppRun.waitFor { (0 until list.childCount).any { AppRun.shownTexts(list.getChildAt(it)).contains(text) } }
    (0 until list.childCount).map { list.getChildAt(it) }.first { AppRun.shownTexts(it).contains(text) }.performClick()
}

/** From the uploads home's All (0) or My (1) tab, opens the manga [title]: its chapters screen. */
fun openUploadedManga(home: FragmentActivity, tab: Int, title: String): FragmentActivity {
    // getTabAt gives null, and !! fails, for an index the tab layout lacks.
    home.findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.select()
    // Any index other than 0 is taken to be the My tab.
    val page = if (tab == 0) homeTab<FbMangaListFragment>(home) else homeTab<FakeMyManga>(home)
    // requireView throws IllegalStateException if the page has no view yet.
    tapRow(page.requireView().findViewById(R.id.rv_manga), title)
    // The tapped row must have started an activity with an explicit intent, which is then opened
    // through AppRun.
    return AppRun.open(shadowOf(home).nextStartedActivity)
}

/** The documents of a cloud collection, as objects of [type]. */
fun <T> stored(collection: String, type: Class<T>): List<T> =
    FirebaseFirestore.getInstance().collection(collection).get().result!!.map { it.toObject(type) }
