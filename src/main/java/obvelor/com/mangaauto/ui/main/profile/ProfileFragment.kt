/*
 * Shows the signed-in user's profile header and a menu of app actions, and handles the results of
 * the sign-in and folder-picker activities it launches. onActivityCreated first gets the shared
 * MainViewModel and then calls loadProfile. loadProfile builds the two Glide option sets, fills
 * the header from the current FirebaseAuth user or a guest state, and wires the buttons. Sign-in
 * and folder choice go out through startActivityForResult and come back in onActivityResult, keyed
 * by request code, which updates the header again or stores the new folder. Sign-out resets the
 * header inside the dialog's completion listener.
 */
package obvelor.com.mangaauto.ui.main.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseFragment
import app.shared.main.ui.dialog.DonationDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.calvevia.smangapro.ui.filemanager.ListFileActivity
import app.ext.getViewModelFromFragment
import app.ext.setOnDebouncedClick
import app.ext.showToastRes
import log.Logger
import jp.wasabeef.glide.transformations.BlurTransformation
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.rating.RatingDialog
import com.trithuc.supermangapro.R
import java.util.Arrays
import java.util.Locale

class ProfileFragment : BaseFragment() {

    /**
     * Obtained with isAssociatedWithRootActivity set, so it is shared beyond this fragment. It
     * must be assigned before loadProfile reads the download folder from it, and it is later used
     * for the favourites sync and for folder changes.
     */
    private lateinit var viewModel: MainViewModel
    /**
     * Matched in onActivityResult to tell the sign-in result apart from the folder picker, which
     * uses the literal code 1000.
     */
    private val signInRequestCode = 2208
    /**
     * Circle-crop options for the avatar, with the guest image as the error fallback. It is built
     * in loadProfile and reused by onActivityResult after sign-in, so loadProfile must have run
     * before a sign-in result arrives, or this lateinit access throws.
     */
    private lateinit var requestOption: RequestOptions
    /**
     * Blur plus center-crop options for the header background, built and reused the same way as
     * requestOption.
     */
    private lateinit var blurOptions: RequestOptions

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every later view lookup goes through requireView, so it only works between this
        // returning and the view being destroyed.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = getViewModelFromFragment(
            MainViewModel::class.java,
            isAssociatedWithRootActivity = true
        )

        // Called after viewModel is set because loadProfile reads the display folder from it.
        loadProfile()
    }

    private fun loadProfile() {
        requestOption = RequestOptions()
            .error(R.drawable.avata_guest60)
            .transform(CircleCrop())

        blurOptions = RequestOptions()
            .transforms(
                BlurTransformation(25, 3),
                CenterCrop()
            )

        // The header comes from the auth instance's current user at this moment and is not
        // observed. Later changes reach the views only through onActivityResult and the sign-out
        // listener.
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        if (currentUser != null) {
            requireView().findViewById<TextView>(R.id.tvProfileName).text =
                currentUser.displayName

            // A photo URL whose text contains graph.facebook.com, matched ignoring case, gets a
            // height query appended. For example, a path ending in /picture becomes
            // /picture?height=500. Photo URLs without that text are loaded unchanged.
            var photoUrl = currentUser.photoUrl.toString()
            if (photoUrl.contains("graph.facebook.com", true)) {
                photoUrl = "$photoUrl?height=500"
            }
            Glide.with(requireContext())
                .load(photoUrl)
                .apply(requestOption)
                .into(requireView().findViewById<ImageView>(R.id.avatar))

            // Logs the user's original photo URI, not the possibly extended string that was
            // loaded.
            Logger.verbose("User photoUrl : ${currentUser.photoUrl}")

            requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility =
                View.VISIBLE

            // The same URL is loaded a second time with the blur options to fill the background
            // behind the avatar.
            Glide.with(requireContext())
                .load(photoUrl)
                .apply(blurOptions)
                .into(requireView().findViewById<ImageView>(R.id.ivBackground))
        } else {
            // In the guest state, the name slot shows the sign-in prompt, the avatar falls back to
            // the guest image, the background is cleared and sign-out is hidden. The sign-out
            // listener applies the same four changes.
            requireView().findViewById<TextView>(R.id.tvProfileName)
                .text = getString(R.string.sign_in)
            requireView().findViewById<ImageView>(R.id.avatar)
                .setImageResource(R.drawable.avata_guest60)
            requireView().findViewById<ImageView>(R.id.ivBackground).setImageDrawable(null)

            requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility =
                View.GONE
        }

        // Registered whatever the sign-in state, so tapping the avatar starts the sign-in flow
        // even for a user who is already signed in.
        requireView().findViewById<View>(R.id.avatar).setOnDebouncedClick {
            signIn()
        }

        requireView().findViewById<View>(R.id.btn_sign_out).setOnDebouncedClick {
            showSignOutDialog()
        }

        requireView().findViewById<View>(R.id.btn_app_infor).setOnDebouncedClick {
            openMangaInfo()
        }

        requireView().findViewById<View>(R.id.btn_fanpage).setOnDebouncedClick {
            openFanPage()
        }

        requireView().findViewById<View>(R.id.btn_chat_admin).setOnDebouncedClick {
            openMessenger()
        }

        requireView().findViewById<View>(R.id.btn_rate_us).setOnDebouncedClick {
            // Shown on the child fragment manager, so the dialog belongs to this fragment rather
            // than to the activity.
            RatingDialog.FACTORY.create(false).showRatingDialog(childFragmentManager)
        }

        requireView().findViewById<View>(R.id.btn_share_app).setOnDebouncedClick {
            shareApp()
        }

        requireView().findViewById<View>(R.id.btn_contact_us).setOnDebouncedClick {
            sendFeedbackEmail()
        }

        requireView().findViewById<View>(R.id.btn_privacy).setOnDebouncedClick {
            openPrivacyPolicy()
        }

        requireView().findViewById<View>(R.id.btn_remove_ads).setOnDebouncedClick {
            openRemoveAds()
        }

        // The remove-ads and donate rows follow flags on the Config singleton read at load time.
        // Each row is visible only when its flag is true, and the flags are not checked again
        // until loadProfile runs again.
        if (Config.getInstance().IsShowRemoveAds) {
            requireView().findViewById<ConstraintLayout>(R.id.btn_remove_ads).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.btn_remove_ads).visibility =
                View.GONE
        }

        requireView().findViewById<View>(R.id.btn_select_download_folder).setOnDebouncedClick {
            chooseDownloadFolder()
        }

        // Shows the folder as the view model formats it for display; onActivityResult refreshes it
        // the same way after the picker returns.
        requireView().findViewById<TextView>(R.id.tvDirPath).apply {
            text = viewModel.getDisplayDownloadFolder()
        }

        requireView().findViewById<View>(R.id.btn_donate_us).setOnDebouncedClick {
            showDonationDialog()
        }

        if (Config.getInstance().DonateEnable) {
            requireView().findViewById<ConstraintLayout>(R.id.btn_donate_us).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.btn_donate_us).visibility = View.GONE
        }
    }

    private fun chooseDownloadFolder() {
        // Opens the file browser with SelectMode 1 under request code 1000. The chosen path comes
        // back in the folder_selected extra handled in onActivityResult.
        startActivityForResult(Intent(
            requireContext(),
            ListFileActivity::class.java
        ).apply {
            putExtra("SelectMode", 1)
        }, 1000)
    }

    private fun openMessenger() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/examplepage"))
        startActivity(intent)
    }

    /**
     * Offers only the Facebook provider. The result arrives in onActivityResult under
     * signInRequestCode, where the header is updated.
     */
    private fun signIn() {
        // Choose authentication providers
        val providers = Arrays.asList(
            AuthUI.IdpConfig.FacebookBuilder().build()
        )

        // Create and launch sign-in intent
        startActivityForResult(
            AuthUI.getInstance().createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setLogo(R.mipmap.ic_launcher_round)
                .setTheme(R.style.FireBaseSignIn)
                .setTosAndPrivacyPolicyUrls(
                    "https://legal.example/terms",
                    "https://legal.example/privacy"
                )
                .build(), signInRequestCode
        )
    }

    private fun showSignOutDialog() {
        // build alert dialog
        val dialogBuilder = AlertDialog.Builder(requireContext())

        // set title and message of alert dialog
        dialogBuilder.setTitle(R.string.sign_out)
        dialogBuilder.setMessage(R.string.are_you_sure_sign_out)
        dialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        // Sign-out runs only after the user confirms. The views are reset in the completion
        // listener, which fires when the task finishes whether or not it succeeded, so the header
        // shows the guest state either way.
        dialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
            //logic signout
            AuthUI.getInstance().signOut(requireContext())
                .addOnCompleteListener {
                    // Deal with sign out here
                    Logger.verbose("Firebase Sign out")

                    requireView().findViewById<TextView>(R.id.tvProfileName)
                        .text = getString(R.string.sign_in)
                    requireView().findViewById<ImageView>(R.id.avatar)
                        .setImageResource(R.drawable.avata_guest60)
                    requireView().findViewById<ImageView>(R.id.ivBackground)
                        .setImageDrawable(null)
                    requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility =
                        View.GONE
                }
        }

        // create dialog box
        val alert = dialogBuilder.create()
        // show alert dialog
        alert.show()
    }

    /**
     * Both branches write to views through requireView, so they expect the fragment's view to
     * still exist when the result is delivered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            signInRequestCode -> {
                IdpResponse.fromResultIntent(data)
                // Any result other than RESULT_OK, including the user backing out, shows the
                // failure toast; sign-out stays only for a user still signed in.
                if (resultCode == Activity.RESULT_OK) {
                    // Successfully signed in
                    val auth = FirebaseAuth.getInstance()
                    val currentUser = auth.currentUser
                    Logger.verbose("Firebase SignIn Success + ${currentUser?.displayName}")

                    // Mirrors the signed-in branch of loadProfile, including the photo URL
                    // rewrite. It then asks the view model to sync favourites, which happens only
                    // after a fresh sign-in and not on a plain reload.
                    if (currentUser != null) {
                        requireView().findViewById<TextView>(R.id.tvProfileName).text =
                            currentUser.displayName
                        var photoUrl = currentUser.photoUrl.toString()

                        if (photoUrl.contains("graph.facebook.com", true)) {
                            photoUrl = "$photoUrl?height=500"
                        }

                        Glide.with(requireContext())
                            .load(photoUrl)
                            .apply(requestOption)
                            .into(requireView().findViewById<ImageView>(R.id.avatar))

                        requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility =
                            View.VISIBLE

                        Glide.with(requireContext())
                            .load(photoUrl)
                            .apply(blurOptions)
                            .into(requireView().findViewById<ImageView>(R.id.ivBackground))

                        viewModel.syncFavoriteManga()
                    }
                } else {
                    // Sign in failed.
                    Logger.verbose("Firebase SignIn Fail")
                    showToastRes(R.string.sign_in_fail)
                    requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility =
                        if (FirebaseAuth.getInstance().currentUser != null) View.VISIBLE
                        else View.GONE
                }
            }

            // Any non-null result is accepted, whatever the result code. A missing folder_selected
            // extra is stored as an empty string before the path label is refreshed.
            1000 -> if (data != null) {
                val filePath = data.getStringExtra("folder_selected")
                Logger.verbose("folder_selected = $filePath")

                viewModel.setDownloadFolder(filePath ?: "")

                requireView().findViewById<TextView>(R.id.tvDirPath)
                    .apply { text = viewModel.getDisplayDownloadFolder() }
            }
        }
    }

    private fun shareApp() {
        val pkg = requireContext().packageName
        // The store link is built from this app's own package name and ends in a newline, so the
        // localized blurb follows on its own line. The whole text is offered through a chooser
        // titled with share_app.
        val sAux = "https://play.google.com/store/apps/details?id=$pkg\n"
        val shareText = "$sAux${getString(R.string.very_nice_app)}"

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        shareIntent.type = "text/plain"

        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)))
    }

    /**
     * Drafts a feedback email with seven blank lines at the top for the user's text, followed by
     * device details. For example, the details read "Android version: 13(33)", then "Version App:
     * 1.0.18", then "Send from my" with the upper-cased manufacturer and the model.
     */
    private fun sendFeedbackEmail() {
        val emailTo = "feedback@support.example"
        // This version literal is repeated inside the subject line, so both must be changed
        // together.
        val appVersion = "1.0.18"
        val androidVersionRelease = Build.VERSION.RELEASE
        val androidVersionSdk = Build.VERSION.SDK_INT
        var sdkInfo =
            "Android version: $androidVersionRelease($androidVersionSdk)"

        val versionInfo = "Version App: $appVersion"

        val manufacturer = Build.MANUFACTURER
        val mModel = Build.MODEL
        // Upper-casing uses the default locale, so the manufacturer text depends on the device
        // language.
        val message = "Send from my " + manufacturer.uppercase(Locale.getDefault()) + " " + mModel
        val emailBody = "\n\n\n\n\n\n\n$sdkInfo\n$versionInfo\n$message"
        val emailSubject = "${getString(R.string.report)} " +
                "\"${getString(R.string.app_name)} ver 1.0.18\""
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailTo))
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        // The message/rfc822 type steers the send intent toward mail apps rather than every app
        // that accepts text.
        emailIntent.type = "message/rfc822"
        startActivity(emailIntent)
    }

    private fun openFanPage() {
        val url = "https://fb.me/examplepage"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    private fun openPrivacyPolicy() {
        val privacyUrl = "https://legal.example/privacy"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl))
        startActivity(intent)
    }

    private fun openRemoveAds() {
        // The target URL is read from Config at click time, and the row is visible only when
        // IsShowRemoveAds was true at load.
        val removeAdsUrl = Config.getInstance().WebUrlRemoveAds
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(removeAdsUrl))
        startActivity(intent)
    }

    private fun openMangaInfo() {
        // Launches the info screen with a plain explicit intent; no extras are passed and no
        // result is expected.
        startActivity(Intent(requireContext(), MangaInfoActivity::class.java))
    }

    private fun showDonationDialog() {
        // Shown on the activity's fragment manager under the DonationDialog tag, unlike the rating
        // dialog, which uses this fragment's child manager.
        DonationDialog().show(requireActivity().supportFragmentManager, "DonationDialog")
    }
}
