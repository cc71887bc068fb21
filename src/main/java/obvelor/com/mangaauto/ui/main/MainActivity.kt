/*
 * Hosts the app's main screen: a four-item bottom navigation that swaps four fragments inside one
 * content container, plus startup work. onCreate may start the ad SDKs after a short delay and
 * shows the home tab. It also schedules a periodic worker that checks favorites, wires observers
 * on MainViewModel for back presses, rating prompts and update prompts, and on Android 10 or lower
 * asks for storage permission. Back presses go to the view model first, and the activity only
 * exits when the view model answers true through backPressedStatus. onResume posts a forced-update
 * check and may show a donation dialog.
 */
package obvelor.com.mangaauto.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.mopub.common.MoPub
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.trithuc.supermangapro.R
import app.ads.AdManager
import app.shared.main.ui.dialog.DonationDialog
import kotlinx.android.synthetic.main.activity_main.*
import app.ext.getOrCreateFragment
import app.ext.getViewModel
import app.ext.showFragment
import app.ext.showToast
import log.Logger
import java.util.concurrent.TimeUnit
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.domain.worker.LoadChapworker
import obvelor.com.mangaauto.ui.main.chapterlist.HomeTabsFragment
import obvelor.com.mangaauto.ui.main.home.MainTabsFragment
import obvelor.com.mangaauto.ui.main.profile.ProfileFragment
import obvelor.com.mangaauto.ui.main.rating.RatingDialog
import obvelor.com.mangaauto.ui.main.search.SearchFragment
import obvelor.com.mangaauto.utils.view.TintableImageView

/**
 * As SmartTabLayout.TabProvider it also builds custom tab views through createTabView.
 */
class MainActivity : AppCompatActivity(), SmartTabLayout.TabProvider {

    /**
     * Assigned in onCreate after the home tab is shown. onResume and onBackPressed both depend on
     * it.
     */
    private lateinit var viewModel: MainViewModel
    /**
     * Kept between resumes so one dialog instance is reused and not shown twice.
     */
    private var donationDialog: DonationDialog? = null
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Unregistered from the update manager in onDestroy whenever it is non-null.
     */
    private var installStateListener: InstallStateUpdatedListener? = null
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 1001
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Both update request codes are handled in onActivityResult, which only logs the result.
     */
    private val immediateUpdateRequestCode = 100001
    private val flexibleUpdateRequestCode = 100002

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // Ad setup waits 200 ms on the main thread and is skipped when the ad manager reports it
        // is already initialized.
        if (Config.getInstance().IsShowAds) {
            Handler().postDelayed({
                if (!AdManager.getInstance().isInitialized)
                {
                    AdManager.getInstance(MainApplication.getInstance()).initialize(this)
                    MobileAds.initialize(this,  getString(R.string.admob_app_id));
                    AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
                }
            }, 200)
        }
        // The home tab is shown before the bottom navigation is built, matching its currentItem of
        // 0.
        showHomeTab(true)
        setupBottomNavigation()
        scheduleFavoriteUpdate()
        viewModel = getViewModel(MainViewModel::class.java)
        // true runs the default back behavior, which the onBackPressed override otherwise
        // bypasses. false shows the press-again toast, and null is ignored.
        viewModel.backPressedStatus.observe(this, Observer {
            it?.let {
                if (it) {
                    super.onBackPressed()
                } else {
                    showToast(
                        this.getString(R.string.click_back_again_to_exit)
                    )
                }
            }
        })
        // Any emission, whatever its value, opens the rating dialog in closing mode: Later or a sent
        // rating there also finishes this activity.
        viewModel.ratingPromptStatus.observe(this, Observer {
            showPromptFragment(true)
        })
        // true makes a non-cancelable dialog with no cancel button; false adds a cancel button.
        viewModel.forceUpdateStatus.observe(this, Observer {
            it?.let {
                showUpdateDialog(it)
            }
        })
        viewModel.syncFavoriteManga()
        // Runs for SDK levels up to and including Q (API 29).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            checkStoragePermission()
        }
    }

    private fun scheduleFavoriteUpdate() {
        val constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // Runs every 2 hours, and only while the device has a network connection.
        val request = PeriodicWorkRequest.Builder(
            LoadChapworker::class.java,
            2,
            TimeUnit.HOURS
        )
            .setConstraints(constraints).addTag("auto_update")
            .build()
        // REPLACE on this unique name means each onCreate replaces any schedule already enqueued
        // under it.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
            "Worker_Check_Favorite_Update",
            ExistingPeriodicWorkPolicy.REPLACE, request
        )
    }

    private fun checkStoragePermission() {
        // Only the first permission, read access, is checked. If it is missing, both read and
        // write are requested.
        if (ContextCompat.checkSelfPermission(
                this,
                storagePermissions[0]
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestStoragePermission()
        }
    }

    override fun onDestroy() {
        MoPub.onDestroy(this)
        // Removes the install listener so the update manager stops calling back into a destroyed
        // activity.
        installStateListener?.let { appUpdateManager.unregisterListener(it) }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> {
                val granted =
                    grantResults.size == 1 && grantResults.get(0) == PackageManager.PERMISSION_GRANTED
            }
        }
    }

    private fun showPromptFragment(isClosing: Boolean) {
        // isClosing is passed to the dialog factory. The back-press path always passes true.
        val fragment = RatingDialog.FACTORY.newInstance(isClosing)
        fragment.showRatingDialog(supportFragmentManager)
    }

    private fun showUpdateDialog(isForceUpdate: Boolean) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.app_update_title)
        dialog.setMessage(R.string.app_update_mess)
        // The link is read when the dialog is built, and the update button opens it with
        // ACTION_VIEW.
        val urlUpdate = Config.getInstance().UrlApp
        dialog.setPositiveButton(R.string.update) { dialog, which ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlUpdate))
            startActivity(intent)
        }
        // Touches outside the dialog or the back key do not close it. Without the negative button,
        // update is the only choice.
        dialog.setCancelable(false)
        if (!isForceUpdate) {
            dialog.setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
        }
        dialog.create().show()
    }

    private fun requestStoragePermission() {
        ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode)
    }

    private fun setupBottomNavigation() {
        // Vector drawables from resources are enabled before the navigation items that use them
        // are created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val item1 = AHBottomNavigationItem(
            R.string.title_home,
            R.drawable.ic_home_black_24dp,
            R.color.colorPrimary
        );
        val item2 = AHBottomNavigationItem(
            R.string.title_library,
            R.drawable.ic_book_black_24dp,
            R.color.colorPrimary
        );
        val item3 =
            AHBottomNavigationItem(R.string.title_search, R.drawable.ic_search, R.color.colorPrimary);
        val item4 = AHBottomNavigationItem(
            R.string.title_profile,
            R.drawable.ic_person_black_24dp,
            R.color.colorPrimary
        );
        // The order items are added in sets positions 0 to 3, which the tab listener below relies
        // on.
        bottom_navigation.addItem(item1)
        bottom_navigation.addItem(item2)
        bottom_navigation.addItem(item3)
        bottom_navigation.addItem(item4)
        bottom_navigation.defaultBackgroundColor = ContextCompat.getColor(this, R.color.colorPrimary)
        bottom_navigation.accentColor = resources.getColor(R.color.colorAccent)
        bottom_navigation.inactiveColor = resources.getColor(R.color.gray)
        bottom_navigation.isForceTint = true
        bottom_navigation.titleState = AHBottomNavigation.TitleState.SHOW_WHEN_ACTIVE
        // Starts on home, matching the fragment shown in onCreate.
        bottom_navigation.currentItem = 0
        // Sets the background color of the notification badges on the navigation items.
        bottom_navigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"))
        // Every branch shows the selected tab and hides the other three.
        // Positions outside 0 to 3 return false.
        bottom_navigation.setOnTabSelectedListener { position, wasSelected ->
            when (position) {
                0 -> {
                    showHomeTab(true)
                    showLibraryTab(false)
                    showProfileTab(false)
                    showSearchTab(false)
                }
                1 -> {
                    showLibraryTab(true)
                    showHomeTab(false)
                    showProfileTab(false)
                    showSearchTab(false)
                }
                2 -> {
                    showSearchTab(true)
                    showHomeTab(false)
                    showLibraryTab(false)
                    showProfileTab(false)
                }
                3 -> {
                    showProfileTab(true)
                    showHomeTab(false)
                    showLibraryTab(false)
                    showSearchTab(false)

                }
                else -> return@setOnTabSelectedListener false
            }
            true
        }
    }

    /**
     * Each show*Tab method uses one tag for both lookup and display, so each tab reuses a single
     * fragment instance that is shown or hidden in content_view.
     */
    private fun showLibraryTab(isShow: Boolean) {
        showFragment(
            getOrCreateFragment(
                "main_library",
                MainTabsFragment::class.java
            )
            , R.id.content_view, "main_library", isShow
        )
    }

    private fun showProfileTab(isShow: Boolean) {
        showFragment(
            getOrCreateFragment(
                "main_profile",
                ProfileFragment::class.java
            )
            , R.id.content_view, "main_profile", isShow
        )
    }

    private fun showSearchTab(isShow: Boolean) {
        showFragment(
            getOrCreateFragment(
                "main_search",
                SearchFragment::class.java
            )
            , R.id.content_view, "main_search", isShow
        )
    }


    /**
     * Public, unlike the other tab methods, so it can be called from outside this activity.
     */
    public fun showHomeTab(isShow: Boolean) {
        showFragment(
            getOrCreateFragment(
                "main_home",
                HomeTabsFragment::class.java
            )
            , R.id.content_view, "main_home", isShow
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Results for both update request codes are only logged as success when the code is
            // RESULT_OK, and as failure with the code otherwise.
            immediateUpdateRequestCode, flexibleUpdateRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    Logger.verbose("Update Success")
                } else {
                    Logger.verbose("Update Failed " + resultCode)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onResume() {
        super.onResume()
        // The check is posted 200 ms after resume, and its result comes back through the
        // forceUpdateStatus observer set up in onCreate.
        Handler().postDelayed({ viewModel.checkForceUpdate() }, 200)
        if (viewModel.shouldShowDonate()) {
            if (donationDialog == null) {
                donationDialog = DonationDialog()
            }
            donationDialog?.let {
                // Shown only if it is not already visible, so repeated resumes do not stack
                // copies.
                if (!it.isVisible()) {
                    it.show(supportFragmentManager, "DonationDialog");
                }
            }
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called here. Exiting happens only when the view model emits
        // true to backPressedStatus.
        viewModel.handleRatingOrExit()
    }

    /**
     * Positions 0 to 3 get their own icon and title. Any other position returns the inflated tab
     * unchanged. These labels include downloads and notifications, which differ from the bottom
     * navigation's items.
     */
    override fun createTabView(container: ViewGroup, position: Int, adapter: PagerAdapter): View {
        val inflater = LayoutInflater.from(container.context)
        val res = container.context.resources
        val tab = inflater.inflate(
            R.layout.custom_tab_icon_and_notification_mark,
            container,
            false
        )
        val icon = tab.findViewById<TintableImageView>(R.id.icon_tab)
        val text_tab = tab.findViewById<TextView>(R.id.tv_title_tab)

        when (position) {
            0 -> {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_home_black_24dp))
                text_tab.setText(getString(R.string.title_home))
            }
            1 -> {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_favorite_selected))
                text_tab.setText(getString(R.string.title_library))
            }
            2 -> {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_download))
                text_tab.setText(getString(R.string.title_downloaded))
            }
            3 -> {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_notifications_black_24dp))
                text_tab.setText(getString(R.string.title_notification))
            }
        }
        return tab
    }

}
