/*
 * Shows one manga's chapter list and detail pane, and places ads around opening a chapter.
 * onActivityCreated reads the manga from the arguments and gets ChapterViewModel. It then observes
 * the view model's live data: manga details fill the detail pane, the per-server chapter map feeds
 * a server spinner that drives ChapterAdapter, and a loaded chapter opens PageImageActivity.
 * initView must run after viewModel is assigned, because it wires callbacks into it, sets up
 * banner, interstitial and rewarded ads, then loads chapters. Counters kept in default shared
 * preferences decide when ads appear, and a download action mode sends selected chapters to
 * DownloadService.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.borjabravo.readmoretextview.ReadMoreTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAds

import app.ext.findKeyByValue as findKeyByValueInt
import app.ext.setOnDebouncedClick
import app.ext.showToastMessage
import app.ext.showToastRes
import app.ext.getViewModelFromFragment as viewModel
import app.ads.AdManager
import app.data.favorite.FavoriteManager
import app.model.IntValue
import app.ui.ads.NativeAdLoader
import app.ui.base.BaseFragment
import log.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import jp.wasabeef.glide.transformations.BlurTransformation

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.downloader.service.DownloadService
import obvelor.com.mangaauto.ui.main.chapter.expandable.VersionGroup
import obvelor.com.mangaauto.ui.main.chapterlist.ChapterCallback
import obvelor.com.mangaauto.ui.page.PageImageActivity
import obvelor.com.mangaauto.ui.splash.SplashActivity
import com.trithuc.supermangapro.R

class ChapterFragment2() : BaseFragment() {

    /**
     * AdMob rewarded video, created only when setupRewardedAd sees both IsShowAbmobRewarded and
     * IsShowAds. Otherwise it stays null and the MoPub rewarded path is used; onPause, onResume
     * and onDestroy forward to it through safe calls.
     */
    private var rewardedVideoAd: RewardedVideoAd? = null
    /**
     * Built anew on each initView call, so refreshManga replaces it. The action mode callback and
     * the spinner listener use it and must not run before initView.
     */
    lateinit var mAdapter: ChapterAdapter
    /**
     * Created only when the AdMob interstitial is off and IsShowFbInterstitial is false. It is
     * reloaded after dismissal and on an IntValue event with value 1.
     */
    private var moPubInterstitial: MoPubInterstitial? = null
    /**
     * Created when IsShowAbmobInterstitial is set; setupInterstitialAd creates at most one of the
     * two interstitials per call.
     */
    private var admobInterstitial: InterstitialAd? = null
    /**
     * Latest chapter map from listChapterDb, keyed by server number. The chapterDetail observer
     * looks up the opened chapter's Group here to find its index in that server's list.
     */
    var chapterMap : HashMap<Int, List<HTChap>> = HashMap()

    /**
     * Starts as the "manga" argument or an empty HTManga. It is replaced by each non-null
     * mangaDetail value and by refreshManga, and is mutated in place for favorite, server and
     * reading chapter before being saved through the view model.
     */
    lateinit var manga: HTManga
    /**
     * Running count shown in the action mode. It is reset to 0 when the action mode is created or
     * destroyed and on each select-all toggle, and increased by each value the adapter's
     * selectedCount emits.
     */
    var selectedCount: Int = 0

    lateinit var viewModel: ChapterViewModel

    lateinit var nativeAdLoader: NativeAdLoader

    /**
     * Chapter clicked while a rewarded ad was shown instead; the reward callbacks load its images
     * once the ad pays out.
     */
    private var selectedChapter: HTChap? = null

    /**
     * One VersionGroup per server with a non-empty chapter list, in spinner order; rebuilt by
     * setupServerSpinner.
     */
    private val versionGroups: MutableList<VersionGroup> = mutableListOf()

    /**
     * Maps spinner position to server key, because servers with empty lists are skipped and
     * positions then differ from keys. Example: keys 1, 2, 3 with server 2 empty give positions
     * 0→1 and 1→3.
     */
    private val serverIndexMap = HashMap<Int, Int>()

    /**
     * While false, the next chapterDetail value opens PageImageActivity. It is set true right
     * after starting the reader, so later emissions do not open it again until a new chapter load
     * resets it.
     */
    var fromDetail = false

    /**
     * True when the click showed a rewarded ad, which suppresses the interstitial after that
     * chapter opens.
     */
    private var skipAd = false;

    /**
     * Holds the 2-second delayed reload jobs from the ad close callbacks; disposed in onDestroy so
     * no reload fires afterwards.
     */
    private val disposables = CompositeDisposable()
    /**
     * Reached only from the confirm dialog's OK button; the deletion itself is left to the view
     * model.
     */
    private fun deleteChapter(chap: HTChap) {
        viewModel.deleteChapter(chap)
    }

    private var actionMode: ActionMode? = null
    private var actionModeOpen = false
    private var selectedCountView: TextView? = null

    /**
     * The action mode has no menu items, and its controls live in the custom view set by
     * showDownloadActionMode. Creating the mode puts the adapter into select mode and clears the
     * count; destroying it leaves select mode and clears the count again.
     */
    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            Logger.verbose("onCreateActionMode")
            actionModeOpen = false
            mAdapter.setSelectMode(true)
            selectedCount = 0
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // False tells the framework the menu was not changed.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // False: no menu items exist, so there is no click to handle.
            return false
        }


        override fun onDestroyActionMode(mode: ActionMode) {
            Logger.verbose("onDestroyActionMode")
            if (actionMode != null) actionMode?.finish()
            // Runs however the mode ends (back, the close button, or finish after a download), so
            // selection is always turned off with it.
            mAdapter.setSelectMode(false)
            selectedCount = 0
            actionModeOpen = false
        }
    }

    /**
     * Takes the adapter's selected chapters, drops nulls and passes them to DownloadService as the
     * parcelable list extra "list_chapter", then ends the action mode. The toast appears only for
     * one or more chapters, but the service is started even with an empty list.
     */
    private fun downloadSelectedChapters() {
        val chapterList = mAdapter.getSelectedChapters()
        Logger.verbose("downloadAllChapSelected + ${chapterList.size}")
        if (chapterList.size > 0)  showToastRes(R.string.downloading_service_mess)
        val intentToDownload = Intent(requireContext(), DownloadService::class.java)

        // putParcelableArrayListExtra needs an ArrayList, so the filtered list is copied into one.
        val downloadChapterList = ArrayList(chapterList.mapNotNull { it })
        intentToDownload.putParcelableArrayListExtra("list_chapter", downloadChapterList)
        requireActivity().startService(intentToDownload)
        // Finishing calls onDestroyActionMode, which leaves select mode and zeroes selectedCount.
        if (actionMode != null) actionMode!!.finish()

    }

    /**
     * Starts the action mode with a custom toolbar holding a select-all checkbox, a count label
     * and a download button. If the activity returns no action mode, nothing else is wired.
     */
    private fun showDownloadActionMode() {
        actionMode = requireActivity().startActionMode(actionModeCallback)
        if (actionMode == null) return
        val selectView = LayoutInflater.from(requireContext()).inflate(R.layout.action_mode_dowload_toolbar, null)
        actionMode!!.customView = selectView
        val cbSelectAll = selectView.findViewById<CheckBox>(R.id.cb_action_mode_select_all)
        // Both branches zero selectedCount and pass the checked state to the adapter; only the
        // label text differs.
        cbSelectAll.setOnCheckedChangeListener { buttonView, isChecked ->
            Logger.verbose("isChecked = $isChecked")
            if (isChecked) {
                selectedCountView?.text = "Selected All"
                selectedCount = 0
                mAdapter.selectAll(isChecked)
            }
            else {
                selectedCountView?.text = "Unselected All"
                selectedCount = 0
                mAdapter.selectAll(isChecked)
            }
        }
        // The checkbox listener reads selectedCountView through a safe call, so assigning it after
        // registering the listener is fine as long as nothing toggles the box before this line.
        selectedCountView = selectView.findViewById<TextView>(R.id.tv_number_selected)
        val btnDownloadChapter = selectView.findViewById<View>(R.id.btn_download_selected_chapter)
        btnDownloadChapter.setOnDebouncedClick {
            downloadSelectedChapters()
        }
    }

    /**
     * Increments "turn_interstitial" on every call and returns true once the new count exceeds
     * TurnToShowInterstitial. Example with threshold 2 and stored 0: calls give 1 → false, 2 →
     * false, 3 → true. The chapterDetail observer resets the counter after showing an ad. With no
     * Config instance the counter is left alone and the result is false.
     */
    private fun shouldShowInterstitial(): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = sharedPreferences.edit()
        val turnInterstitial = sharedPreferences.getInt("turn_interstitial", 0)
        if (Config.getInstance() != null) {
            editor.putInt("turn_interstitial", turnInterstitial + 1)
            editor.apply()
            return turnInterstitial + 1 > Config.getInstance().TurnToShowInterstitial
        }
        return false
    }

    /**
     * Same scheme for "turn_read" against ReadTurn. Example with ReadTurn 3: the fourth counted
     * call returns true. The counter is reset to 0 when a rewarded video completes.
     */
    private fun shouldShowRewarded(): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = sharedPreferences.edit()
        val turnRead = sharedPreferences.getInt("turn_read", 0)
        if (Config.getInstance() != null) {
            editor.putInt("turn_read", turnRead + 1)
            editor.apply()
            return turnRead + 1 > Config.getInstance().ReadTurn
        }
        return false
    }

    /**
     * Shows progress and asks the view model to load the manga. Results arrive through the
     * observers registered in onActivityCreated, which dismiss the progress.
     */
    private fun loadChapters() {
        manga?.let {
            showProgress()
            viewModel.loadManga(it)
        }
    }

    /**
     * Uses AdMob when IsShowAbmobInterstitial is set. Otherwise MoPub is used only when
     * IsShowFbInterstitial is false; when neither applies, both fields stay null and no
     * interstitial is shown.
     */
    private fun setupInterstitialAd() {
        if (Config.getInstance().IsShowAbmobInterstitial) {

            admobInterstitial = InterstitialAd(requireContext())
            admobInterstitial?.adUnitId = Config.getInstance().AdmobIdInterstitial
            admobInterstitial?.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    // Loads the next ad as soon as this one closes, so one may be ready when the
                    // next chapter opens.
                    admobInterstitial?.loadAd(AdRequest.Builder().build())
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Logger.verbose("onAdFailedToLoad")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Logger.verbose("onAdLoaded")
                }
            }
            admobInterstitial?.loadAd(AdRequest.Builder().build())
        }
        else if (!Config.getInstance().IsShowFbInterstitial) {
            moPubInterstitial = MoPubInterstitial(requireActivity(), Config.getInstance().MopubIdInterstitial)
            moPubInterstitial!!.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                    Logger.verbose("onInterstitialLoaded")
                }

                override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                    Logger.verbose("onInterstitialFailed")
                }

                override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                    Logger.verbose("onInterstitialShown")
                }

                override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                    Logger.verbose("onInterstitialClicked")
                }

                override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                    Logger.verbose("onInterstitialDismissed")
                    // Reloads after dismissal, for the same reason as the AdMob close handler.
                    moPubInterstitial?.load()
                }
            }
            // If AdManager is not yet initialized, the first load waits for onAdsEvent with value
            // 1.
            if (AdManager.getInstance().isInitialized) moPubInterstitial?.load()
        }
    }

    /**
     * In both branches, completing the video resets "turn_read" to 0, the reward loads
     * selectedChapter's images, and closing schedules a reload 2 seconds later. AdMob splits reset
     * and chapter loading across onRewardedVideoCompleted and onRewarded, while MoPub does both in
     * onRewardedAdCompleted.
     */
    private fun setupRewardedAd() {
        if (Config.getInstance().IsShowAbmobRewarded && Config.getInstance().IsShowAds) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(requireContext())
            rewardedVideoAd?.rewardedVideoAdListener = object : RewardedVideoAdListener {
                override fun onRewarded(rewardItem: RewardItem?) {
                    // fromDetail is cleared so the chapterDetail observer opens the reader. skipAd
                    // was already set true at the click, so no interstitial follows.
                    selectedChapter?.let {
                        fromDetail = false
                        showProgress()
                        viewModel.getImagesOfChapter(it)
                    }

                }

                override fun onRewardedVideoAdLeftApplication() {
                }

                override fun onRewardedVideoAdClosed() {
                    Logger.verbose("onRewardedVideoClosed")
                    // The empty observable would complete at once, but delay holds completion for
                    // 2 seconds. observeOn moves the reload to the main thread, and adding it to
                    // disposables lets onDestroy cancel it.
                    disposables.add(Observable.empty<Any>()
                            .delay(2, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete {
                                loadRewardedAd()
                            }
                            .subscribe()
                    )
                }

                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                }

                override fun onRewardedVideoAdLoaded() {
                }

                override fun onRewardedVideoAdOpened() {
                }

                override fun onRewardedVideoCompleted() {
                    Logger.verbose("onRewardedVideoCompleted")
                    // After this reset, the next rewarded ad needs ReadTurn more counted clicks.
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    val editor = sharedPreferences.edit()
                    editor.putInt("turn_read", 0)
                    editor.apply()
                }

                override fun onRewardedVideoStarted() {
                }
            }
            loadRewardedAd()
        } else {
            // The MoPub listener is set on MoPubRewardedAds itself rather than on this fragment,
            // so onDestroyView and onDestroy clear it to stop callbacks reaching a dead fragment.
            MoPubRewardedAds.setRewardedAdListener(object : MoPubRewardedAdListener {
                override fun onRewardedAdLoadSuccess(adUnitId: String) {
                    Logger.verbose("onRewardedAdLoadSuccess")
                }

                override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
                    Logger.verbose("onRewardedAdLoadFailure")
                }

                override fun onRewardedAdCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
                    Logger.verbose("onRewardedVideoCompleted")
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    val editor = sharedPreferences.edit()
                    editor.putInt("turn_read", 0)
                    editor.apply()
                    selectedChapter?.let {
                        fromDetail = false
                        showProgress()
                        viewModel.getImagesOfChapter(it)
                    }
                }

                override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
                    Logger.verbose("onRewardedAdShowError")
                }

                override fun onRewardedAdStarted(adUnitId: String) {
                    Logger.verbose("onRewardedAdStarted")
                }

                override fun onRewardedAdClicked(adUnitId: String) {
                    Logger.verbose("onRewarded ads click")
                }

                override fun onRewardedAdClosed(adUnitId: String) {
                    disposables.add(Observable.empty<Any>()
                            .delay(2, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete {
                                // Reloads the same MoPub unit after the delay, mirroring
                                // loadRewardedAd on the AdMob side.
                                MoPubRewardedAds.loadRewardedAd(Config.getInstance().MopubIdRewarded)
                            }
                            .subscribe()
                    )
                }
            })
            // First load of the MoPub rewarded ad; showRewardedIfAvailable checks readiness with
            // hasRewardedAd.
            MoPubRewardedAds.loadRewardedAd(Config.getInstance().MopubIdRewarded)


        }
    }

    /**
     * Sets up the toolbar, the two tabs, favorite and sort buttons, the adapter and recycler, and
     * then ads, before loading chapters. It is called from onActivityCreated and refreshManga, and
     * each call builds a new adapter and new listeners.
     */
    private fun initView() {
        val activity = activity as AppCompatActivity
        activity.let {
            it.setSupportActionBar(it.findViewById<Toolbar>(R.id.toolbar))
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        }
        // When this activity is the task root, going back would leave the app, so SplashActivity
        // is started and this one finished instead.
        activity.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            if (requireActivity().isTaskRoot) {
                activity.startActivity(Intent(requireContext(), SplashActivity::class.java))
                requireActivity().finish()
            } else {
                requireActivity().onBackPressed()
            }
        }
        manga?.let {

            activity.findViewById<Toolbar>(R.id.toolbar).title = it.Title
            activity.supportActionBar?.title = it.Title
        }
        // The Chapters tab starts selected: the list is visible and the detail scroll view hidden.
        requireView().findViewById<TextView>(R.id.btn_chapter).isSelected = true
        requireView().findViewById<TextView>(R.id.btn_detail).isSelected = false
        requireView().findViewById<RecyclerView>(R.id.recycler_chapters).visibility = View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        // The two tabs flip each other's selected state and swap list and detail; the sort button
        // is shown only with the list.
        requireView().findViewById<TextView>(R.id.btn_chapter).setOnClickListener {
            requireView().findViewById<TextView>(R.id.btn_chapter).isSelected = true
            requireView().findViewById<TextView>(R.id.btn_detail).isSelected = false
            requireView().findViewById<RecyclerView>(R.id.recycler_chapters).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.btn_sort_chapter).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.btn_detail).setOnClickListener {
            requireView().findViewById<TextView>(R.id.btn_chapter).isSelected = false
            requireView().findViewById<TextView>(R.id.btn_detail).isSelected = true
            requireView().findViewById<RecyclerView>(R.id.recycler_chapters).visibility = View.GONE
            requireView().findViewById<FloatingActionButton>(R.id.btn_sort_chapter).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
        }
        requireView().findViewById<View>(R.id.btn_favorite).setOnDebouncedClick {
            // The new favorite state is the inverse of the button's selected state. The button
            // stays disabled until the view model callback writes the saved state back, while
            // FavoriteManager is updated immediately.
            manga.IsFavorite = !requireView().findViewById<LinearLayout>(R.id.btn_favorite).isSelected
            requireView().findViewById<LinearLayout>(R.id.btn_favorite).isEnabled = false
            viewModel.updateMangaWithCallback(manga) {
                requireView().findViewById<LinearLayout>(R.id.btn_favorite).isSelected = manga.IsFavorite
                requireView().findViewById<LinearLayout>(R.id.btn_favorite).isEnabled = true
            }
            if (manga.IsFavorite) {
                FavoriteManager.get().addFavorite(manga)
            } else {
                FavoriteManager.get().deleteFavorite(manga)
            }
        }
        requireView().findViewById<View>(R.id.btn_sort_chapter).setOnDebouncedClick {
            // Stores the new order in the view model and reverses the adapter's current list in
            // place, without a reload. setupServerSpinner later reads isChapterSortDesc when it
            // sets chapters.
            viewModel.toggleChapterSort()
            mAdapter.reverseChapters()
        }
        //Adapter
        mAdapter = ChapterAdapter()
        mAdapter.manga = manga
        mAdapter.setListener(object : ChapterCallback {
            override fun onChapterClick(chapter: HTChap) {
                Logger.verbose("Chap selected: ${chapter.Title}")
                // If a rewarded ad is shown, the chapter is kept and loaded from the reward
                // callback; otherwise it loads now. skipAd records which path was taken.
                if (!showRewardedIfAvailable()) {
                    skipAd = false
                    fromDetail = false
                    showProgress()
                    viewModel.getImagesOfChapter(chapter)
                } else {
                    skipAd = true
                    selectedChapter = chapter
                }
            }

            override fun onChapterDelete(chapter: HTChap) {
                showConfirmDeleteDialog(chapter)
            }

            override fun onChapterLongClick() {
                val config = Config.getInstance()
                Logger.verbose("AdmobBannerId = ${config.MopubIdBanner}")
                // Long click opens download mode only when DownloadEnable is set.
                if (config.DownloadEnable) {
                    showDownloadActionMode()
                }
            }
        })

        // Emitted values are added to, not assigned to, selectedCount before the label is updated.
        mAdapter.selectedCount.observe(viewLifecycleOwner, Observer {
            it?.let {
                selectedCount += it
                selectedCountView?.text = "$selectedCount Selected chapters"
            }
        })

        // NativeAdLoader wraps mAdapter, and the recycler uses the loader's adapter rather than
        // mAdapter directly; onDestroyView releases it.
        nativeAdLoader = NativeAdLoader(requireActivity(), mAdapter)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_chapters)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = nativeAdLoader.adapter
            // The download button is visible only when DownloadEnable is set, matching the
            // long-click check.
            if (Config.getInstance().DownloadEnable) {
                requireView().findViewById<LinearLayout>(R.id.btn_download).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.btn_download).visibility = View.GONE
            }
            requireView().findViewById<View>(R.id.btn_download).setOnDebouncedClick {
                showDownloadActionMode()
            }
        }
        // Ads are set up before chapters load, so an ad may already be loading by the time a
        // chapter is clicked.
        attachAdBanner()
        setupInterstitialAd()
        setupRewardedAd()
        loadChapters()
    }

    /**
     * OK passes the chapter to deleteChapter, and cancel only closes the dialog.
     */
    private fun showConfirmDeleteDialog(chapter: HTChap) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.confirm_dialog_title)
        builder.setMessage(R.string.confirm_dialog_message)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            deleteChapter(chapter)
        }
        builder.setNegativeButton(R.string.cancel) { dialog, which ->

        }
        builder.create().show()
    }

    /**
     * Does nothing when rewardedVideoAd is null, as on the MoPub path.
     */
    private fun loadRewardedAd() {
        rewardedVideoAd?.loadAd(Config.getInstance().AdmobIdRewarded, AdRequest.Builder().build())
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button. When a code is required,
     * the entry is trimmed and compared without regard to case. A mismatch finishes the activity,
     * and a match, or OK with no code required, switches to the default descending sort.
     */
    private fun showAdultWarning() {
        val config = Config.getInstance()
        val code = config.Key18
        val message = config.Key18Message
        val showCode = config.IsAdultContentOn
        val builder = AlertDialog.Builder(requireContext(), R.style.DialogLight)
        builder.setTitle(R.string.warning)
        builder.setCancelable(false)
        val adultView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_adult_code, null)
        val messageView = adultView.findViewById<TextView>(R.id.tv_adult_message)
        messageView.text = message
        val editCode = adultView.findViewById<EditText>(R.id.edit_code)
        editCode.visibility = if (showCode) View.VISIBLE else View.GONE
        adultView.findViewById<View>(R.id.edt_code).visibility = View.GONE // the start screen's code field
        builder.setView(adultView)
        if (showCode)
            // Go back is offered only when a code is required, and it finishes the activity.
            builder.setNegativeButton(R.string.go_back) { dialog, _ ->
                dialog.dismiss()
                requireActivity().finish()
            }
        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            if (showCode && !(code.equals(editCode.text.toString().trim(), true))) {
                showToastRes(R.string.code_invalid)
                requireActivity().finish()
            } else {
                viewModel.setDefaultSortDesc()
            }
        }
        builder.create().show()
    }

    /**
     * Returns true only when an ad was actually shown; the caller then defers chapter loading to
     * the reward callback. Readiness is checked before shouldShowRewarded, so the counter advances
     * only when an ad is ready. In the AdMob branch a null rewardedVideoAd, as when IsShowAds is
     * off, gives false.
     */
    private fun showRewardedIfAvailable(): Boolean {
        if (Config.getInstance().IsShowAbmobRewarded) {
            rewardedVideoAd?.let {
                if (it.isLoaded && shouldShowRewarded()) {
                    rewardedVideoAd?.show()
                    return true
                } else return false
            }
            return false

        }
        else {
            val isReady = MoPubRewardedAds.hasRewardedAd(Config.getInstance().MopubIdRewarded)
            if (isReady ) {
                if (shouldShowRewarded()) {
                    MoPubRewardedAds.showRewardedAd(Config.getInstance().MopubIdRewarded)
                    return true
                }
                else return false

            } else {
                return false
            }
        }
    }

/**
 * Rebuilds the server groups and the position map, then installs a spinner adapter if any server
 * has chapters. Choosing a position saves that server as ServerReading and shows its chapters. It
 * then preselects the spinner at the position of the current ServerReading.
 */
private fun setupServerSpinner(map: HashMap<Int, List<HTChap>>) {
        versionGroups.clear()
        serverIndexMap.clear()
        val adapterNameList: MutableList<String> = mutableListOf()
        // Spinner order follows the map's key iteration order.
        for (i in map.keys) {
            val list = map.get(i)
            list?.let {
                if (it.size > 0) {
                    val version = VersionGroup("Server $i", it)
                    adapterNameList.add("Server $i")
                    versionGroups.add(version)
                    // Records that this spinner position belongs to server key i.
                    serverIndexMap.put(versionGroups.size - 1, i)
                }
            }

        }
        // If every list is empty, the spinner's adapter and listener are left as they were.
        if (adapterNameList.isNotEmpty()) {
            val adapter = ArrayAdapter(requireContext(), R.layout.spinner_drop_title, adapterNameList)
            adapter.setDropDownViewResource(R.layout.spinner_drop_list)
            requireView().findViewById<Spinner>(R.id.spinner_version).adapter = adapter
            requireView().findViewById<Spinner>(R.id.spinner_version).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    Logger.verbose("Selected index = $position")
                    // A position with no key leaves ServerReading unchanged.
                    serverIndexMap.get(position)?.let {
                        manga.ServerReading = it
                        viewModel.updateManga(manga)
                    }
                    val versionSelected = versionGroups.get(position)
                    mAdapter.manga = manga
                    val chaps = versionSelected.items
                    // The sort flag is passed inverted, so the chapters follow the order stored by
                    // the sort button.
                    mAdapter.setChapters(chaps, viewModel.isChapterSortDesc.not())
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
        // A ServerReading of 0 or below skips preselection, so the spinner's first entry stays
        // selected. Example: ServerReading 3 with positions {0→1, 1→3} finds key 1, so position 1
        // is selected.
        if (manga.ServerReading > 0) {
            // Spinner position whose server matches the one being read
            val index = serverIndexMap.findKeyByValueInt(manga.ServerReading)
            index?.let {
                requireView().findViewById<Spinner>(R.id.spinner_version).setSelection(it)
            }
        }
    }

    /**
     * The banner view comes from the AdManager singleton, and a view may have only one parent, so
     * it is removed from any earlier parent before being added here. This runs from initView and
     * onResume.
     */
    private fun attachAdBanner() {
        val adView = AdManager.getInstance().banner
        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeView(adView)
        }
        requireView().findViewById<RelativeLayout>(R.id.adLayout).addView(adView)
    }

    /**
     * EventBus delivers on the main thread. Value 1 loads the MoPub interstitial, other values are
     * ignored, and nothing happens while moPubInterstitial is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdsEvent(event: IntValue) {
        if (event.value == 1) {
            moPubInterstitial?.load()
        }
    }

    /**
     * Reads the manga, injects dependencies and gets the view model, then registers every observer
     * before initView. loadChapters, called from initView, depends on these observers being in
     * place to deliver its results.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument falls back to an empty HTManga.
        manga = arguments?.getParcelable("manga") ?: HTManga()
        MainApplication.getInstance().appComponent.injectChapterFragment(this)
        val vm = viewModel(ChapterViewModel::class.java, false)
        vm.mangaDetail.observe(viewLifecycleOwner, Observer {
            // Progress is dismissed for null or for a positive Id; a non-null manga with Id 0 or
            // below leaves it showing.
            if (it == null) {
                dismissProgress()
            } else if (it.Id > 0) {
                dismissProgress()
            }
            if (it != null) {
                manga = it
                Logger.verbose("Manga Reading ID = ${it.Id}")
                Logger.verbose("Chap Reading Manga = ${it.ChapReading}")
                val imgOption = RequestOptions()
                        .transform(CenterCrop())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                val imgOptionBlur = RequestOptions()
                        .transforms(BlurTransformation(25, 3), CenterCrop())
                // The cover is loaded with Glide's default options.
                Glide.with(requireContext()).load(it.ImageUrl).into(requireView().findViewById<ImageView>(R.id.image))

                requireView().findViewById<LinearLayout>(R.id.btn_favorite).isSelected = it.IsFavorite
                requireView().findViewById<TextView>(R.id.tv_rate).text = it.Rate.toString()

                // Detail rows are rebuilt from Details, skipping empty keys and keys containing
                // genre, rating, latest or merged by, ignoring case. Genres and rate have their
                // own views. Example: "Latest Chapter" is skipped and "Author" is kept.
                if (it.Details.count() > 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_details).removeAllViews()
                    val iter = it.Details.iterator()
                    while (iter.hasNext()) {
                        val (key, value) = iter.next()
                        //Drop latest
                        if (key != "" && !key.contains("genre", true) && !key.contains("rating",
                                        true) && !key.contains("latest", true) && !key.contains("merged by", true)) {
                            val mainView = MangaPropertiesView(requireContext())
                            mainView.setProperty(key, value)
                            requireView().findViewById<LinearLayout>(R.id.ll_details).addView(mainView)
                        }
                    }
                }
                // Genres and summary are set only when non-empty, so otherwise the earlier text
                // stays.
                if (!TextUtils.isEmpty(it.Genres)) {
                    requireView().findViewById<TextView>(R.id.tv_genres).text = it.Genres
                }

                if (!TextUtils.isEmpty(it.Summary)) {
                    requireView().findViewById<ReadMoreTextView>(R.id.tv_summary).text = it.Summary
                }
                // Genres go to the view model; its adultWarning live data, observed below, is what
                // opens the adult dialog.
                vm.checkAdultGenre(it.Genres)
            }
        })
        vm.exception.observe(viewLifecycleOwner, Observer {
            dismissProgress()
            it?.let {
                // Falls back to the generic error string when the exception has no message.
                val message = it.message ?: getString(R.string.error_occur)
                showToastMessage(message)
            }
        })
        vm.listChapterDb.observe(viewLifecycleOwner, Observer {

            if (it != null) {

                val chaps = mutableListOf<VersionGroup>()
                for (i in it.keys) {
                    val list = it.get(i)
                    list?.let {
                        if (it.size > 0) {
                            val version = VersionGroup("Server $i", it)
                            chaps.add(version)
                        }
                    }
                }
                // The old map is cleared only when a different instance arrives, since clearing
                // the same instance would empty the new data.
                if (chapterMap !== it) chapterMap.clear()
                chapterMap = it
                Logger.verbose("Chap Reading adapter = ${manga.ChapReading}")
                it.let {
                    setupServerSpinner(it)
                }

            }
        })
        // Finds the chapter's index in its server's list by Id, using 0 when the list is missing
        // or empty or has no match. Example: ids [10, 11, 12] with chapter 12 give 2, and id 99
        // gives 0. It then records it as the reading chapter, marks it read and saves both.
        vm.chapterDetail.observe(viewLifecycleOwner, Observer {
            dismissProgress()
            if (it != null) {
                Logger.verbose("${it.ListImage.size}")
                val listChapSameVersion = chapterMap.get(it.Group)
                val listChapPosition = listChapSameVersion?.let { list ->
                    if (list.size - 1 >= 0) {
                        list.indexOfFirst { chapItem ->
                            chapItem.Id == it.Id
                        }.takeIf {
                            item ->
                            item >= 0
                        }
                    } else {
                        null
                    }
                } ?: 0
                Logger.verbose("CurrentSelected = $listChapPosition")
                manga.ChapReading = it.Id
                Logger.verbose("Chap Reading = ${it.Id}")
                viewModel.updateManga(manga)
                it.isRead = true
                viewModel.updateChapter(it)
                if (fromDetail.not())  {
                    val pageActivityIntent = Intent(requireContext(), PageImageActivity::class.java)
                    pageActivityIntent.putExtra("htchap", it)
                    pageActivityIntent.putExtra("htmanga", manga)
                    pageActivityIntent.putExtra("currentIndex", listChapPosition)
                    startActivity(pageActivityIntent)
                    fromDetail = true
                    // The interstitial is skipped when a rewarded ad was shown for this click.
                    // MoPub is checked first, then AdMob. Each counter check runs only when that
                    // ad is ready, and the counter is reset after an ad is shown.
                    if (skipAd.not()) {
                        if (moPubInterstitial != null && moPubInterstitial!!.isReady && shouldShowInterstitial()) {
                            moPubInterstitial?.show()
                            run {
                                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                                val editor = sharedPreferences.edit()
                                editor.putInt("turn_interstitial", 0)
                                editor.apply()
                            }
                        }
                        if (admobInterstitial != null && admobInterstitial!!.isLoaded && shouldShowInterstitial()) {
                            admobInterstitial?.show()
                            run {
                                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                                val editor = sharedPreferences.edit()
                                editor.putInt("turn_interstitial", 0)
                                editor.apply()
                            }
                        }
                    }

                }



            }
        })
        vm.exceptionChapter.observe(viewLifecycleOwner, Observer {
            dismissProgress()
            it?.let {
                // Only exceptions with a message produce a toast; the progress is dismissed either
                // way.
                it.message?.let { it1 -> showToastMessage(it1) }
            }
        })
        // The value is not inspected; any emission opens the dialog.
        vm.adultWarning.observe(viewLifecycleOwner, Observer<Boolean?> {
            showAdultWarning()
        })
        // Assigned just before initView, which calls into it.
        viewModel = vm
        initView()
    }

    /**
     * The isRegistered guard avoids registering twice, which EventBus rejects; onDetach undoes it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chapter, container, false)
    }


    /**
     * Destroys the ad objects, clears the MoPub rewarded listener and cancels any pending delayed
     * reloads.
     */
    override fun onDestroy() {
        moPubInterstitial?.destroy()
        rewardedVideoAd?.destroy(requireContext())
        MoPub.onDestroy(requireActivity())
        MoPubRewardedAds.setRewardedAdListener(null)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Releases the native ad loader and detaches the shared banner so it does not keep this view
     * tree. It also clears the MoPub listener, since its callbacks touch views.
     */
    override fun onDestroyView() {
        nativeAdLoader.release()
        val adView = AdManager.getInstance().banner
        val parentV = adView.parent
        parentV?.let {
            (it as ViewGroup).removeView(AdManager.getInstance().banner)
        }
        MoPubRewardedAds.setRewardedAdListener(null)
        super.onDestroyView()
    }


    /**
     * Paired with the registration in onAttach.
     */
    override fun onDetach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home button follows the same task-root rule as the toolbar's navigation click.
        if (id == android.R.id.home) {
            if (requireActivity().isTaskRoot) {
                startActivity(Intent(requireContext(), SplashActivity::class.java))
                requireActivity().finish()
            } else {
                requireActivity().onBackPressed()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Forwards the lifecycle to the AdMob rewarded ad, if one was created.
        rewardedVideoAd?.pause(requireContext())
    }

    override fun onResume() {
        super.onResume()
        rewardedVideoAd?.resume(requireContext())
        // Reattaches the shared banner, which may have been moved to another screen meanwhile.
        attachAdBanner()
    }

    /**
     * Replaces the manga and reruns initView, which rebuilds the adapter, listeners and ad setup
     * and reloads chapters. It needs the view created and viewModel assigned.
     */
    fun refreshManga(manga: HTManga) {

        this.manga = manga
        initView()
    }

    fun reset() {
    }
}
