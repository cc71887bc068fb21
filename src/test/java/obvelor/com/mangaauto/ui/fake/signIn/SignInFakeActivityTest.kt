/*
 * Tests the sign-in screen that leads to the uploads home. A signed-out user sees the sign_in text
 * and taps the avatar, which starts FirebaseUI's KickoffActivity for a result. That activity's
 * result code and intent are handed back to the sign-in screen by the test. After that, a Firebase
 * user must exist, FakeHomeActivity must start, and the sign-in screen must finish. A user who is
 * already signed in goes to the home at once.
 */
package obvelor.com.mangaauto.ui.fake.signIn

import android.app.Activity
import android.view.View
import com.firebase.ui.auth.KickoffActivity
import com.google.firebase.auth.FirebaseAuth
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.fake.main.FakeHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppRun
import testsupport.TestConfig
import testsupport.signInLocalUser

@RunWith(RobolectricTestRunner::class)
class SignInFakeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openSignIn(): SignInFakeActivity {
        TestConfig.write(app, "http://127.0.0.1:9")
        return AppRun.open(AppRun.launcherIntent(app, SignInFakeActivity::class.java))
    }

    @Test
    fun signedOutUserSignsInFromTheAvatarAndReachesTheUploadsHome() {
        val signIn = openSignIn()
        assertEquals(listOf(app.getString(R.string.sign_in)), AppRun.shownTexts(signIn.findViewById(R.id.txt_username)))
        signIn.findViewById<View>(R.id.avatar).performClick()
        // The avatar tap must start an activity for a result, and that request is checked to
        // target KickoffActivity.
        val request = shadowOf(signIn).nextStartedActivityForResult
        assertEquals(KickoffActivity::class.java.name, request.intent.component!!.className)
        val kickoff = AppRun.open<Activity>(request.intent)
        // receiveResult delivers the kickoff activity's result code and intent to the sign-in
        // screen, as the system would once the started activity finishes.
        shadowOf(signIn).receiveResult(request.intent, shadowOf(kickoff).resultCode, shadowOf(kickoff).resultIntent)

        assertTrue(FirebaseAuth.getInstance().currentUser != null)
        val home = AppRun.open<Activity>(shadowOf(signIn).nextStartedActivity)
        assertTrue(home is FakeHomeActivity && signIn.isFinishing)
        AppRun.waitFor { AppRun.shownTexts(home.window.decorView).contains(app.getString(R.string.tab_my_manga)) }
    }

    @Test
    fun signedInUserGoesStraightToTheUploadsHome() {
        signInLocalUser()
        val signIn = openSignIn()
        assertEquals(FakeHomeActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
        assertTrue(signIn.isFinishing)
    }
}
