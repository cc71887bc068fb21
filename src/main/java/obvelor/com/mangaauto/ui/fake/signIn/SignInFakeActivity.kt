/*
 * Gates FakeHomeActivity behind Firebase sign-in. initView checks FirebaseAuth for a current user;
 * if there is one, it opens FakeHomeActivity and finishes. Otherwise it shows a guest avatar and a
 * sign-in label, and tapping the avatar launches the FirebaseUI flow with email, Facebook and
 * phone providers. onActivityResult matches the request code, opens the home screen on success
 * with a non-null user, and logs and shows a toast on failure.
 */
package obvelor.com.mangaauto.ui.fake.signIn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ext.setOnDebouncedClick
import app.ext.showToast
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.fake.main.FakeHomeActivity
import log.Logger

class SignInFakeActivity : AppCompatActivity() {

    /**
     * Sent with startActivityForResult and matched in onActivityResult; results carrying any other
     * code are passed to super and otherwise ignored.
     */
    private val requestCode: Int = 1000

    private fun initView() {
        val firebaseAuth = FirebaseAuth.getInstance()
        val user = firebaseAuth.currentUser
        if (user != null) {
            startActivity(
                Intent(
                    this@SignInFakeActivity,
                    FakeHomeActivity::class.java
                )
            )
            // finish removes this screen from the back stack, but initView keeps running, so the
            // avatar click listener is still set.
            finish()
        }
        if (user == null) {
            findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.avata_guest60)
            findViewById<TextView>(R.id.txt_username).text = getString(R.string.sign_in)
        }
        findViewById<ImageView>(R.id.avatar).setOnDebouncedClick {
            // The user is read again at tap time, so a tap while already signed in does nothing.
            if (FirebaseAuth.getInstance().currentUser == null) {
                val providers =
                    listOf(
                        AuthUI.IdpConfig.EmailBuilder().build(),
                        AuthUI.IdpConfig.FacebookBuilder().build(),
                        AuthUI.IdpConfig.PhoneBuilder().build()
                    )

                val intent = AuthUI.getInstance().createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setLogo(R.mipmap.ic_launcher_round)
                    .setTheme(R.style.FireBaseSignIn)
                    .setTosAndPrivacyPolicyUrls("https://policy.example/home", "https://policy.example/home")
                    .build()
                startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The parameter shadows the field, so this.requestCode is needed to compare against the
        // value sent in initView.
        if (requestCode == this.requestCode) {
            val response = IdpResponse.fromResultIntent(data)
            // Any other result, including RESULT_CANCELED when the user backs out, takes the else
            // branch and shows the failure toast.
            if (resultCode == Activity.RESULT_OK) {
                val firebaseAuth = FirebaseAuth.getInstance()
                val user = firebaseAuth.currentUser
                Logger.verbose("Firebase SignIn Success + ${user?.displayName}")
                // A RESULT_OK with no current user leaves this screen open and shows no toast.
                if (user != null) {
                    startActivity(Intent(this, FakeHomeActivity::class.java))
                    finish()
                }
            } else {
                Logger.verbose("Firebase SignIn Fail")
                showToast(getString(R.string.sign_in_fail))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_fake)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.app_name)
        initView()
    }

}
