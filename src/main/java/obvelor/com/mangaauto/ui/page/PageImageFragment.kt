/*
 * Shows one manga chapter's page images, either in a horizontal swipe pager (viewerMode 0 in
 * reading order, 2 in reversed order) or in a vertical scrolling list (viewerMode 1), and moves to
 * a neighbouring chapter when the reader overscrolls far enough past an end. onActivityCreated
 * reads the chapter and manga from arguments, picks a viewer mode from the manga's details, sets
 * up ads and both viewers, and queues the chapter's images in the ImageLoader. It then observes
 * ChapterPageViewModel LiveData for the chapter list, newly loaded chapters, loading state and
 * viewer mode. goNextChapter and goPreviousChapter only request a chapter; the chapterLiveData
 * observer commits the new index and redraws through loadImages. A MoPub stream ad placer is
 * shared by both adapters, and an interstitial is offered every few chapter loads.
 */
package obvelor.com.mangaauto.ui.page

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.mopub.common.MoPub
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.nativeads.ViewBinder
import com.trithuc.supermangapro.R

import java.util.EnumSet

import me.everything.android.ui.overscroll.IOverScrollState

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.model.IntValue
import app.ads.AdManager
import app.ads.BannerView
import app.cache.DiskCache
import app.cache.ImageLoader
import app.ui.ads.NativeAdLoader
import app.ui.base.BaseFragment
import app.ext.setOnDebouncedClick
import app.ext.showToastRes
import app.ext.getViewModelFromFragment
import log.Logger
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.page.adapter.PageAdapter as PageImageRvAdapter
import obvelor.com.mangaauto.ui.page.PageAdapter as PagerImageAdapter
import obvelor.com.mangaauto.ui.page.core.ChapterPageViewModel
import obvelor.com.mangaauto.ui.page.core.listener.PageClickListener
import obvelor.com.mangaauto.utils.view.ScreenUtils
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener
import obvelor.com.mangaauto.utils.view.photoview.HackyViewPager

/**
 * Registered on the default EventBus from onCreate until onDestroy so that onAdsEvent can reload
 * native ads; most lateinit fields are first assigned inside onActivityCreated.
 */
class PageImageFragment : BaseFragment() {

    private lateinit var pagerImageAdapter: PagerImageAdapter
    lateinit var chapterLoader: ImageLoader
    private lateinit var diskCache: DiskCache
    /**
     * Assigned near the end of onActivityCreated, after all observers are registered; the chapter
     * navigation and dialog callbacks call into it.
     */
    lateinit var viewModel: ChapterPageViewModel
    private lateinit var mHTManga: HTManga
    lateinit var htChap: HTChap
    /**
     * Filled only by the listChapterLiveData observer; goNextChapter and goPreviousChapter index
     * into it, so chapter navigation depends on that list having arrived.
     */
    private lateinit var listChapter: List<HTChap>
    /**
     * Position of the current chapter in listChapter. The argument index is mapped into
     * listChapter order by the list observer as size - 1 - index, e.g. with 10 chapters an
     * argument of 2 becomes 7.
     */
    var chapterIndex: Int = 0
    /**
     * Index of the chapter being requested; it is copied into chapterIndex only when
     * chapterLiveData delivers a chapter with images, so a failed or empty load leaves
     * chapterIndex where it was.
     */
    var nextChapterIndex: Int = 0
    /**
     * 0 is the left-to-right pager, 1 the vertical list, 2 the pager with pages reversed; set from
     * manga details and then from viewerModeLiveData.
     */
    var viewerMode: Int = 0
    /**
     * Last offset reported by either overscroll decorator; read when the bounce-back starts to
     * judge whether the drag went far enough.
     */
    var scrollOffset: Float = 0f

    //RecyclerView
    private lateinit var pageImageRvAdapter: PageImageRvAdapter
    lateinit var nativeAdLoader: NativeAdLoader

    //AdUnID
    private var adPlacer: com.mopub.nativeads.MoPubStreamAdPlacer? = null
    /**
     * Built in loadNativeAds; onResume checks that it is initialized before reloading ads with it.
     */
    private lateinit var mRequestParameters: com.mopub.nativeads.RequestParameters
    /**
     * Taken from AdManager, so the same view instance can be shared between screens; showBannerAd
     * detaches it from any previous parent first.
     */
    lateinit var mMopubBannerView: BannerView
    /**
     * Stays empty until loadNativeAds picks the mature or regular unit id; onResume skips the ad
     * reload while it is blank.
     */
    private var adUnitId = ""
    /**
     * True when the manga's genres contain any mature keyword; it selects the ad unit ids and the
     * banner instance, and decides whether onDestroy detaches the banner.
     */
    private var isMature: Boolean = false
    private var interstitialAd: com.mopub.mobileads.MoPubInterstitial? = null
    /**
     * Counts chapter results since the last interstitial; see showInterstitialIfDue.
     */
    private var interstitialCounter: Int = 0
    /**
     * Built once on first use and reused for every later showErrorDialog call.
     */
    private var errorDialog: AlertDialog? = null
    /**
     * Blocks the error dialog from reappearing until setChapterLoaded(false) clears the flag after
     * a new chapter loads.
     */
    private var errorDialogShown = false
    /**
     * Changes only in the animation-end callbacks, so during a running hide or show animation it
     * still holds the old state.
     */
    var toolbarVisible: Boolean = true

    /**
     * Builds the pager and list adapters, wires taps, the seek bar and overscroll gestures, and
     * sets up the buttons. Both adapters receive adPlacer as it stands at this moment, so
     * loadNativeAds has to run before this method for ads to appear; on the other ad path adPlacer
     * is still null.
     */
    private fun initView() {
        //chapter page
        pagerImageAdapter = PagerImageAdapter(requireContext(),
                ArrayList(), adPlacer,
                object : GesturePagerListener {
                    // Left, middle and right taps all do the same thing here: they toggle the
                    // toolbar rather than turning the page.
                    override fun onSingleTapLeft() {

                        Logger.verbose("onSingleTapLeft")

                        toggleToolbar()
                    }

                    override fun onSingleTapMiddle() {

                        Logger.verbose("onSingleTapMiddle")

                        toggleToolbar()
                    }

                    override fun onSingleTapRight() {

                        Logger.verbose("onSingleTapRight")

                        toggleToolbar()
                    }
                },
                object : PageClickListener {
                    // A page that failed to load is downloaded again through the shared
                    // chapterLoader.
                    override fun onReloadPage(page: HTImage) {
                        chapterLoader.reload(page)
                    }
                })
        // Scaling is switched off again by updateViewerLayout whenever a pager mode is applied.
        pagerImageAdapter.setUseScaleView(true)
        requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager)
                .setAdapter(pagerImageAdapter)

        // Keeps two pages on each side of the current one attached, so neighbouring images stay
        // ready for swiping.
        requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager).offscreenPageLimit = 2
        requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                    // Changing the progress fires onProgressChanged, which refreshes the position
                    // label; the setCurrentItem call made there targets the page that is already
                    // showing.
                    override fun onPageSelected(position: Int) {
                        requireView().findViewById<AppCompatSeekBar>(R.id.pSeek).progress = position
                    }

                    override fun onPageScrolled(i: Int, v: Float, i1: Int) {

                    }

                    override fun onPageScrollStateChanged(i: Int) {
                    }
                })

        requireView().findViewById<AppCompatSeekBar>(R.id.pSeek).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // The label is 1-based over the adapter count, e.g. progress 4 in a 20-item adapter
            // shows "5/20"; moving the bar by hand jumps the pager with animation.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager).setCurrentItem(progress, true)
                requireView().findViewById<TextView>(R.id.pos).text = String.format("%d/%d", progress + 1, requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager).adapter?.count ?: 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        requireView().findViewById<ImageView>(R.id.pBack).setOnClickListener { requireActivity().onBackPressed() }

        requireView().findViewById<View>(R.id.btn_refresh_chap).setOnDebouncedClick { viewModel.refreshCurrentChapter() }

        requireView().findViewById<View>(R.id.btn_setting).setOnDebouncedClick { showPageSettingDialog() }

        // The screen size sets the overscroll distance thresholds used by both gesture decorators
        // below.
        val screenSize: Point = ScreenUtils.getScreenSize(requireContext())
        val screenWidth = screenSize.x

        Logger.verbose("Screen Width = $screenWidth")

        // Adds a horizontal bounce effect to the pager; its listeners below turn a long edge drag
        // into a page or chapter change.
        val pagerHelper = me.everything.android.ui.overscroll.adapters.ViewPagerOverScrollDecorAdapter(requireView().findViewById<ViewPager>(R.id.pImagesViewPager))
        val pagerGesture = me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator(pagerHelper, 1.0f, 1.0f, -1.0f)
        pagerGesture.setOverScrollUpdateListener { decor, state, offset ->
            Logger.verbose(offset.toString())
            scrollOffset = offset
        }
        // Acts once, when a drag is released and the bounce-back starts. Dragging past the start
        // (left) edge gives a positive offset that must exceed a third of the width, e.g. 1080 / 3
        // = 360 px. The pager then steps back one page, or on the first page changes chapter:
        // previous in mode 0, next in mode 2, because in mode 2 the first pager item is the
        // chapter's last page.
        pagerGesture.setOverScrollStateListener { decor, oldState, newState ->
            if (newState == IOverScrollState.STATE_BOUNCE_BACK) {
                if (oldState == IOverScrollState.STATE_DRAG_START_SIDE) {

                    if (scrollOffset > screenWidth / 3) {
                        Logger.verbose("onSingleTapLeft")
                        val pager = requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager)
                        if (pager.currentItem > 0) {
                            pager.setCurrentItem(pager.currentItem - 1, true)
                        } else if (viewerMode == 0) {
                            goPreviousChapter()
                        } else if (viewerMode == 2) {
                            goNextChapter()
                        }

                    }
                } else {
                    // Mirror case for the end (right) edge: a negative offset beyond -360 px on a
                    // 1080 px screen steps forward, or on the last item goes to the next chapter
                    // in mode 0 and the previous one in mode 2.
                    if (scrollOffset < -screenWidth / 3) {
                        Logger.verbose("onSingleTapRight")
                        val pager = requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager)
                        if (pager.currentItem < pager.adapter!!.count - 1) {
                            pager.setCurrentItem(pager.currentItem + 1, true)
                        } else if (viewerMode == 0) {
                            goNextChapter()
                        } else if (viewerMode == 2) {
                            goPreviousChapter()
                        }

                    }
                }
            }
        }

        //Webtoon mode
        pageImageRvAdapter = PageImageRvAdapter()
        // The list adapter gets the same tap and reload handling as the pager, so both modes
        // behave alike apart from layout.
        pageImageRvAdapter.setup(requireContext(), ArrayList(), adPlacer, object : GesturePagerListener {
            override fun onSingleTapLeft() {

                Logger.verbose("onSingleTapLeft")

                toggleToolbar()
            }

            override fun onSingleTapMiddle() {

                Logger.verbose("onSingleTapMiddle")

                toggleToolbar()
            }

            override fun onSingleTapRight() {

                Logger.verbose("onSingleTapRight")

                toggleToolbar()
            }
        }, object : PageClickListener {
            override fun onReloadPage(page: HTImage) {
                chapterLoader.reload(page)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.pRecyclerView).adapter = pageImageRvAdapter
        // A vertical LinearLayoutManager stacks the pages top to bottom.
        requireView().findViewById<RecyclerView>(R.id.pRecyclerView).layoutManager = LinearLayoutManager(requireContext())

        val screenHeight = screenSize.y
        Logger.verbose("Screen Height = $screenHeight")
        // Adds a vertical bounce effect to the list; there is no page stepping here, only chapter
        // changes.
        val listHelper = me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter(requireView().findViewById<RecyclerView>(R.id.pRecyclerView))
        val listGesture = me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator(listHelper, 1.0f, 1.0f, -1.0f)
        listGesture.setOverScrollUpdateListener { decor, state, offset ->
            Logger.verbose(offset.toString())
            scrollOffset = offset
        }

        // Uses a quarter of the screen height, e.g. 1920 / 4 = 480 px. Pulling down past the top
        // by more than that loads the previous chapter, and pulling up past the bottom loads the
        // next one.
        listGesture.setOverScrollStateListener { decor, oldState, newState ->
            if (newState == IOverScrollState.STATE_BOUNCE_BACK) {
                if (oldState == IOverScrollState.STATE_DRAG_START_SIDE) {
                    if (scrollOffset > screenHeight / 4) {
                        Logger.verbose("onSingleTapLeft")
                        goPreviousChapter()
                    }
                } else {
                    if (scrollOffset < -screenHeight / 4) {
                        Logger.verbose("onSingleTapRight")
                        goNextChapter()
                    }
                }
            }
        }

        // The remove-ads button is shown or hidden from the remote Config flag, but its click
        // handler is set either way.
        val pRemoveAds = requireView().findViewById<ImageView>(R.id.btn_remove_ads)
        if (Config.getInstance().IsShowRemoveAds) {
            pRemoveAds.visibility = View.VISIBLE
        } else {
            pRemoveAds.visibility = View.GONE
        }
        pRemoveAds.setOnDebouncedClick { showRemoveAdsDialog() }
    }

    /**
     * "Next" means index + 1 in listChapter order. htChap switches to the requested chapter
     * straight away, while chapterIndex waits for the chapterLiveData result; at the last index
     * only a toast is shown.
     */
    private fun goNextChapter() {
        if (chapterIndex < listChapter.size - 1) {
            nextChapterIndex = chapterIndex + 1
            htChap = listChapter[nextChapterIndex]
            showProgress()
            viewModel.getListImageOfChapter(htChap)

        } else {

            showToastRes(R.string.no_new_chapter)
        }
    }

    /**
     * Mirror of goNextChapter toward index 0; at index 0 it shows the first-chapter toast and
     * requests nothing.
     */
    private fun goPreviousChapter() {
        if (chapterIndex > 0) {
            nextChapterIndex = chapterIndex - 1
            htChap = listChapter[nextChapterIndex]
            showProgress()
            viewModel.getListImageOfChapter(htChap)

        } else {

            showToastRes(R.string.first_chapter)
        }
    }

    /**
     * Called once per chapterLiveData emission, including empty results. With
     * TurnToShowInterstitial = 3 the fourth call resets the counter and shows the ad if it has
     * loaded; the toast is shown on that call whether or not an ad was ready.
     */
    private fun showInterstitialIfDue() {
        interstitialCounter++
        if (interstitialCounter > Config.getInstance().TurnToShowInterstitial) {
            interstitialCounter = 0
            if (interstitialAd != null && interstitialAd!!.isReady) {
                interstitialAd!!.show()
            }
            Toast.makeText(requireContext(), getString(R.string.read_consecutive_chapter), Toast.LENGTH_LONG).show()
        }
    }

    private fun showPageSettingDialog() {
        // The dialog gets the view model so it can change settings such as the viewer mode, plus a
        // callback that opens the remove-ads dialog.
        PageSettingBottomSheetDialog(requireContext(), viewModel) { this.showRemoveAdsDialog() }.show()
    }

    /**
     * Lazily creates the dialog; OK asks the view model to refresh the current chapter. The dialog
     * shows only while errorDialogShown is false, and showing it sets the flag.
     */
    fun showErrorDialog() {
        if (errorDialog == null) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(R.string.reload_page_error_410)
            builder.setNegativeButton(R.string.cancel) { dialogInterface, i -> dialogInterface.dismiss() }
            builder.setPositiveButton(R.string.ok) { dialogInterface, i ->
                viewModel.refreshCurrentChapter()
                dialogInterface.dismiss()
            }
            errorDialog = builder.create()
        }
        if (!errorDialogShown) {
            errorDialog?.show()
            errorDialogShown = true
        }
    }

    /**
     * Does the setup in dependency order: injection, cache and loader, arguments, ads, initView
     * (which needs adPlacer and the view), banner, image queue and first draw. It then registers
     * the observers, and only after that assigns viewModel and starts the loads, so every result
     * reaches an observer.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MainApplication.getInstance().appComponent.injectPageImageFragment(this)
        diskCache = DiskCache(requireContext())
        chapterLoader = ImageLoader(requireContext(), diskCache)
        // Resets the loader before any pages are queued.
        chapterLoader.restart()

        val args = arguments
        if (args != null) {
            // A missing parcelable falls back to an empty object, so later code reads empty
            // fields.
            htChap = args.getParcelable<HTChap>("htchap") ?: HTChap()
            mHTManga = args.getParcelable<HTManga>("htmanga") ?: HTManga()

            // Bundle.getInt returns 0 when the key is absent. This value is in the opposite order
            // to listChapter until the list observer maps it.
            chapterIndex = args.getInt("currentIndex")
            nextChapterIndex = chapterIndex

            // Scans the detail entries. A genre entry mentioning webtoon sets list mode and the
            // scan goes on. The first "type" entry decides and stops the scan: webtoon gives mode
            // 1, and "right to left" (matched case-sensitively) gives mode 2. For example
            // {"Genres": "Action, Webtoon"} yields mode 1.
            for (entry in mHTManga.Details.entries) {
                val key = entry.key
                val value = entry.value
                if (key.contains("genre", true)) {
                    if (value.contains("webtoon", true)) {
                        viewerMode = 1
                        showToastRes(R.string.webtoon_viewer)
                    }
                } else if (key.equals("type", true)) {
                    if (value.contains("webtoon", true)) {
                        viewerMode = 1
                        showToastRes(R.string.webtoon_viewer)
                    } else if (value.contains("right to left")) {
                        viewerMode = 2
                        showToastRes(R.string.right_to_left_viewer)
                    }
                    break
                }
            }


            // A match anywhere in the genres text, ignoring case, marks the manga as mature; for
            // example "Drama, mature" matches.
            val genres = mHTManga.Genres
            if (genres != null)
                isMature = genres.contains("Adult", true) || genres.contains("Mature", true) || genres.contains("Smut", true) || genres.contains("18+", true)

            // Non-mature manga with the flag set take the loadFbNative path; all others get MoPub
            // native ads with a unit id chosen by maturity.
            if (Config.getInstance().IsShowFbNative && !isMature)
                loadFbNative()
            else
                loadNativeAds(isMature)

            loadInterstitial()
            initView()
            if (Config.getInstance().IsShowBannerCore) {
                showBannerAd(isMature)
            }

            // Queues every page of the opening chapter for download in list order.
            if (htChap.ListImage.size > 0) {
                for (page in htChap.ListImage) {
                    chapterLoader.enqueue(page)
                }
            }
            requireView().findViewById<TextView>(R.id.title).setText(htChap.Title)
            // Draws with the mode picked above; the viewer-mode observer draws again once
            // viewerModeLiveData is set at the end of this method.
            loadImages(htChap.ListImage)
        }
        val model = getViewModelFromFragment(ChapterPageViewModel::class.java, false)
        // For a chapter with images: drop pending downloads, save it as the manga's reading
        // position, mark it read once, queue its pages, commit nextChapterIndex, show the title
        // and redraw, then allow the error dialog again. Null or empty results only hide the
        // progress indicator and count toward the interstitial.
        model.chapterLiveData.observe(viewLifecycleOwner, Observer<HTChap> { chap ->
            dismissProgress()
            if (chap != null) {
                htChap = chap
                if (chap.ListImage.size > 0) {
                    chapterLoader.restart()
                    mHTManga.ChapReading = chap.Id
                    viewModel.updateManga(mHTManga)
                    if (!chap.isRead) {
                        chap.isRead = true
                        viewModel.updateChapter(chap)
                    }
                    if (chap.ListImage.size > 0) {
                        for (page in chap.ListImage) {
                            chapterLoader.enqueue(page)
                        }
                    }

                    chapterIndex = nextChapterIndex

                    Toast.makeText(requireContext(), chap.Title, Toast.LENGTH_LONG).show()
                    requireView().findViewById<TextView>(R.id.title).setText(chap.Title)
                    loadImages(chap.ListImage)
                    setChapterLoaded(false)
                }
            }
            showInterstitialIfDue()
        })
        // A failed chapter request only hides the progress indicator; chapterIndex and the
        // displayed pages stay as they were.
        model.exceptionChapter.observe(viewLifecycleOwner, Observer<Throwable> { throwable -> dismissProgress() })

        // Maps chapterIndex into list order as size - 1 - index, e.g. 10 chapters and an argument
        // of 0 give 9. Each emission applies this mapping to the current chapterIndex and resets
        // nextChapterIndex to match.
        model.listChapterLiveData.observe(viewLifecycleOwner, Observer<List<HTChap>> { chapList ->
            if (chapList != null) {
                Logger.verbose("List chap size = " + chapList.size)
                listChapter = chapList
                chapterIndex = listChapter.size - 1 - chapterIndex
                nextChapterIndex = chapterIndex
            }
        })

        model.boolEvent.observe(viewLifecycleOwner, Observer<Boolean> { showLoading ->
            if (showLoading == true)
                showProgress()
            else
                dismissProgress()
        })
        // The value must be non-null. The field is set before updateViewerLayout, which reads it
        // for the edge labels, and the pages are then redrawn in the new layout.
        model.viewerModeLiveData.observe(viewLifecycleOwner, Observer<Int> { mode ->

            viewerMode = mode!!
            updateViewerLayout(mode)
            loadImages(htChap.ListImage)
        })

        // Starts the chapter-list and current-chapter loads. Posting the initial viewer mode
        // triggers the observer above and lays out the matching viewer.
        viewModel = model
        viewModel.loadChaptersByGroup(mHTManga, htChap.Group)
        viewModel.setCurrentChapter(htChap)
        viewModel.viewerModeLiveData.value = viewerMode
    }

    /**
     * Delivered on the main thread. Only value 1 reloads native ads, using the stored unit id
     * without request parameters; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdsEvent(event: IntValue) {
        when (event.value) {
            1 //reload ads
            -> adPlacer?.loadAds(adUnitId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, b: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_page_image, container, false)
    }

    /**
     * Cancels pending image downloads and tears down ads. Only the mature-only banner is detached
     * from its parent here; the regular shared banner is left where it is.
     */
    override fun onDestroy() {

        chapterLoader.cancelAll()
        adPlacer?.destroy()
        EventBus.getDefault().unregister(this)
        if (::mMopubBannerView.isInitialized && mMopubBannerView.parent != null) {
            if (isMature) {
                (mMopubBannerView.parent as ViewGroup).removeView(mMopubBannerView)
            }
        }
        interstitialAd?.destroy()
        MoPub.onDestroy(requireActivity())
        super.onDestroy()
    }

    override fun onDestroyView() {
        // nativeAdLoader is a lateinit. Reading it before assignment would throw, so it is
        // released only if it was ever set.
        if (::nativeAdLoader.isInitialized)
            nativeAdLoader.release()
        super.onDestroyView()
    }

    /**
     * Reloads native ads on each resume once loadNativeAds has chosen a unit id and built the
     * request parameters.
     */
    override fun onResume() {
        super.onResume()
        if (adUnitId.isNotBlank() && ::mRequestParameters.isInitialized)
            adPlacer?.loadAds(adUnitId, mRequestParameters)

    }

    /**
     * Mode 1 feeds the list and scrolls to the top. Mode 2 feeds the pager a reversed copy and
     * opens at the last item, which is the chapter's first page, e.g. 20 pages give max 19 and
     * item 19 shows original page 0. Other modes open at item 0. The copy keeps the reversal from
     * changing the caller's list.
     */
    fun loadImages(listImage: List<HTImage>) {
        val listTemp = ArrayList<HTImage>()
        listTemp.addAll(listImage)
        if (viewerMode == 1) {
            //scroll list
            pageImageRvAdapter.updatePages(listImage)
            requireView().findViewById<RecyclerView>(R.id.pRecyclerView).scrollToPosition(0)

        } else if (viewerMode == 2) {
            //pager
            listTemp.reverse()
            pagerImageAdapter.updatePages(listTemp)
            requireView().findViewById<AppCompatSeekBar>(R.id.pSeek).setMax(pagerImageAdapter.count - 1)
            requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager).setCurrentItem(requireView().findViewById<AppCompatSeekBar>(R.id.pSeek).max, false)
        } else {
            pagerImageAdapter.updatePages(listImage)
            requireView().findViewById<AppCompatSeekBar>(R.id.pSeek).setMax(pagerImageAdapter.count - 1)
            requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager).setCurrentItem(0, false)
        }
    }

    /**
     * A View can have only one parent, so the banner is removed from wherever it was attached
     * before it is added to this layout.
     */
    private fun showBannerAd(mature: Boolean) {
        if (mature) {
            mMopubBannerView = AdManager.getInstance().mopubOnlyBanner
        } else {
            mMopubBannerView = AdManager.getInstance().banner
        }
        if (mMopubBannerView.parent != null) {
            (mMopubBannerView.parent as ViewGroup).removeView(mMopubBannerView)
        }
        requireView().findViewById<RelativeLayout>(R.id.bannerLayout).addView(mMopubBannerView)
    }

    /**
     * The branch uses the mode argument, while the edge labels read the field viewerMode, which
     * the observer sets first. In mode 2 the labels swap because that pager runs in reversed
     * order.
     */
    private fun updateViewerLayout(mode: Int) {
        if (mode == 1) {
            //hide pageviewer
            requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.pSeekLayout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.pagerLayout).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.pRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.pVerticalLayout).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.pHorizontalLayout).visibility = View.VISIBLE
            //hide page setting bar
            if (toolbarVisible) {
                requireView().findViewById<ConstraintLayout>(R.id.pPageSettingLayout).visibility = View.GONE
            }
        } else {
            requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.pSeekLayout).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.pagerLayout).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.pRecyclerView).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.pVerticalLayout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.pHorizontalLayout).visibility = View.GONE
            if (viewerMode == 0) {
                requireView().findViewById<TextView>(R.id.pLeftCanGoText).setText(getString(R.string.release_to_go_to_previous_chapter))
                requireView().findViewById<TextView>(R.id.pRightCanGoText).setText(getString(R.string.release_to_go_to_next_chapter))
            } else if (viewerMode == 2) {
                requireView().findViewById<TextView>(R.id.pLeftCanGoText).setText(getString(R.string.release_to_go_to_next_chapter))
                requireView().findViewById<TextView>(R.id.pRightCanGoText).setText(getString(R.string.release_to_go_to_previous_chapter))
            }
            //show page setting bar
            if (toolbarVisible) {
                requireView().findViewById<ConstraintLayout>(R.id.pPageSettingLayout).visibility = View.VISIBLE
            }
            // The guard covers calls that arrive before initView has created the pager adapter.
            if (::pagerImageAdapter.isInitialized) {
                pagerImageAdapter.setUseScaleView(false)
                pagerImageAdapter.notifyDataSetChanged()
            }
        }
    }

    // Facebook native ads are not loaded
    private fun loadFbNative() {
    }

    /**
     * When the manga is not mature and the flag is set, it returns without creating an ad;
     * interstitialAd then stays null and showInterstitialIfDue only shows its toast.
     */
    private fun loadInterstitial() {
        if (!isMature && Config.getInstance().IsShowFbInterstitial)
            return
        interstitialAd = com.mopub.mobileads.MoPubInterstitial(requireActivity(), Config.getInstance().MopubIdInterstitial)

        interstitialAd!!.setInterstitialAdListener(object : com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener {

            override fun onInterstitialLoaded(interstitial: com.mopub.mobileads.MoPubInterstitial) {
                Logger.verbose("onInterstitialLoaded")
            }

            override fun onInterstitialFailed(interstitial: com.mopub.mobileads.MoPubInterstitial, errorCode: MoPubErrorCode) {
                Logger.verbose("onInterstitialFailed")
            }

            override fun onInterstitialShown(interstitial: com.mopub.mobileads.MoPubInterstitial) {
                Logger.verbose("onInterstitialShown")
            }

            override fun onInterstitialClicked(interstitial: com.mopub.mobileads.MoPubInterstitial) {
                Logger.verbose("onInterstitialClicked")
            }

            // Loads the next ad once this one is dismissed, so one is ready for the next due
            // chapter.
            override fun onInterstitialDismissed(interstitial: com.mopub.mobileads.MoPubInterstitial) {
                Logger.verbose("onInterstitialDismissed")
                // load again
                interstitialAd?.load()
            }
        })
        // The first load waits until AdManager reports that it is initialized.
        if (AdManager.getInstance().isInitialized)
            interstitialAd?.load()
    }

    /**
     * Chooses the unit id by maturity, creates the stream placer, requests the listed assets and
     * binds them to the pager ad layout. Because inserting or removing an ad shifts item
     * positions, both callbacks refresh both adapters and the seek bar range.
     */
    private fun loadNativeAds(mature: Boolean) {
        if (mature)
            adUnitId = Config.getInstance().MopubOnlyIdNative
        else
            adUnitId = Config.getInstance().MopubIdNative

        adPlacer = com.mopub.nativeads.MoPubStreamAdPlacer(requireActivity())
        val desiredAssets = EnumSet.of(com.mopub.nativeads.RequestParameters.NativeAdAsset.TITLE,
                com.mopub.nativeads.RequestParameters.NativeAdAsset.TEXT,
                com.mopub.nativeads.RequestParameters.NativeAdAsset.ICON_IMAGE,
                com.mopub.nativeads.RequestParameters.NativeAdAsset.MAIN_IMAGE,
                com.mopub.nativeads.RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT)
        mRequestParameters = com.mopub.nativeads.RequestParameters.Builder().desiredAssets(desiredAssets)
                .build()
        val viewBinder = ViewBinder.Builder(R.layout.native_ads_layout_pager)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()
        val staticNativeAdRenderer = com.mopub.nativeads.MoPubStaticNativeAdRenderer(viewBinder)
        adPlacer?.registerAdRenderer(staticNativeAdRenderer)

        adPlacer?.setAdLoadedListener(object : com.mopub.nativeads.MoPubNativeAdLoadedListener {
            override fun onAdLoaded(i: Int) {
                // requireView throws once the view is gone, so a late ad callback is caught and
                // logged instead of crashing.
                try {
                    requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager).invalidate()
                    pagerImageAdapter.notifyDataSetChanged()
                    pageImageRvAdapter.notifyDataSetChanged()
                    requireView().findViewById<AppCompatSeekBar>(R.id.pSeek).setMax(pagerImageAdapter.count - 1)
                } catch (ec: Exception) {
                    ec.printStackTrace()
                }

            }

            override fun onAdRemoved(i: Int) {
                try {
                    requireView().findViewById<HackyViewPager>(R.id.pImagesViewPager).invalidate()
                    pagerImageAdapter.notifyDataSetChanged()
                    pageImageRvAdapter.notifyDataSetChanged()
                    requireView().findViewById<AppCompatSeekBar>(R.id.pSeek).setMax(pagerImageAdapter.count - 1)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        })
        adPlacer?.loadAds(adUnitId, mRequestParameters)
    }

    /**
     * True suppresses showErrorDialog; false, passed after each successful chapter load, allows it
     * to appear again.
     */
    fun setChapterLoaded(chapterLoaded: Boolean) {
        this.errorDialogShown = chapterLoaded
    }

    private fun showRemoveAdsDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.DialogLight)
        builder.setMessage(R.string.dialog_remove_ads_message)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.ok) { dialog, which -> openRemoveAdsWeb() }
        builder.create().show()
    }

    /**
     * Opens the configured remove-ads address with any app that handles ACTION_VIEW.
     */
    private fun openRemoveAdsWeb() {
        val webUrl = Config.getInstance().WebUrlRemoveAds
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
        startActivity(intent)
    }

    /**
     * Hiding slides the toolbar up by its own height and fades it out, and slides the settings bar
     * down, except in list mode. Showing returns both to offset 0 and full opacity. The flag
     * changes only when the toolbar animation ends.
     */
    fun toggleToolbar() {
        if (toolbarVisible) {
            requireView().findViewById<ConstraintLayout>(R.id.pToolbarLayout).animate().translationY(-requireView().findViewById<ConstraintLayout>(R.id.pToolbarLayout).height.toFloat()).alpha(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    toolbarVisible = false
                }
            })
            if (viewerMode != 1)
                requireView().findViewById<ConstraintLayout>(R.id.pPageSettingLayout).animate().translationY(requireView().findViewById<ConstraintLayout>(R.id.pPageSettingLayout).height.toFloat()).alpha(0f)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.pToolbarLayout).animate().translationY(0f).alpha(1f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    toolbarVisible = true
                }
            })
            if (viewerMode != 1)
                requireView().findViewById<ConstraintLayout>(R.id.pPageSettingLayout).animate().translationY(0f).alpha(1f)
        }
    }
}
