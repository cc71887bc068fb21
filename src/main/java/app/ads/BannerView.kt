/*
 * A vertical LinearLayout that shows one banner ad, choosing its source once in init from Config
 * flags and the onlyMopub switch. In MoPub modes it configures the inflated MoPubView, which stays
 * hidden until a banner arrives, and fetches the ad only when loadBanner is called. In AdMob mode
 * it builds and loads an AdView at once and attaches it only after it loads. loadBanner repeats
 * the flag test from init, so it loads the MoPub view only when init configured it.
 */
package app.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.Config
import log.Logger

class BannerView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        var onlyMopub: Boolean = false
) :
        LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.banner_ads_layout, this)
        orientation = LinearLayout.VERTICAL

        // Hidden at first so no empty space shows; only the onBannerLoaded listeners below make it
        // visible.
        findViewById<MoPubView>(R.id.mopubView).visibility = View.GONE

        if (onlyMopub) {
            findViewById<MoPubView>(R.id.mopubView).adUnitId = Config.getInstance().MopubOnlyIdBanner
            findViewById<MoPubView>(R.id.mopubView).bannerAdListener = object : MoPubView.BannerAdListener {
                override
                fun onBannerClicked(banner: MoPubView?) {
                    Logger.verbose("onBannerClicked")
                }

                override
                fun onBannerCollapsed(banner: MoPubView?) {
                    Logger.verbose("onBannerCollapsed")
                }

                override
                fun onBannerExpanded(banner: MoPubView?) {
                    Logger.verbose("onBannerExpanded")
                }

                override
                fun onBannerFailed(banner: MoPubView?, error: MoPubErrorCode?) {
                    Logger.verbose("onBannerFailed " + error)
                }

                override
                fun onBannerLoaded(banner: MoPubView) {
                    Logger.verbose("onBannerLoaded")
                    findViewById<MoPubView>(R.id.mopubView).visibility = View.VISIBLE
                }
            }
        } else {

            // With onlyMopub false the flags are tested in order: AdMob wins, and MoPub is used
            // only if the Facebook flag is off. For example, AdMob off and Facebook on configures
            // nothing here, and loadBanner then does nothing.
            if (Config.getInstance().IsShowAbmobBanner) {

                val adView = AdView(context)
                adView.setAdSize(AdSize.BANNER)

                adView.adUnitId = Config.getInstance().AdmobIdBanner
                adView.adListener = AdLoadedListener(adView, this)

                val adRequest = AdRequest.Builder()
                        .build()

                // The AdMob request goes out during construction, so this banner does not wait for
                // loadBanner or for MoPub SDK initialization.
                adView.loadAd(adRequest)
            } else if (!Config.getInstance().IsShowFbBanner) {
                findViewById<MoPubView>(R.id.mopubView).adUnitId = Config.getInstance().MopubIdBanner
                findViewById<MoPubView>(R.id.mopubView).bannerAdListener = object : MoPubView.BannerAdListener {
                    override
                    fun onBannerClicked(banner: MoPubView?) {
                        Logger.verbose("onBannerClicked")
                    }

                    override
                    fun onBannerCollapsed(banner: MoPubView?) {
                        Logger.verbose("onBannerCollapsed")
                    }

                    override
                    fun onBannerExpanded(banner: MoPubView?) {
                        Logger.verbose("onBannerExpanded")
                    }

                    override
                    fun onBannerFailed(banner: MoPubView?, error: MoPubErrorCode?) {
                        Logger.verbose("onBannerFailed " + error)
                    }

                    override
                    fun onBannerLoaded(banner: MoPubView) {
                        Logger.verbose("onBannerLoaded")
                        findViewById<MoPubView>(R.id.mopubView).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    fun loadBanner() {
        // True in exactly the cases where init gave the MoPubView an ad unit id and a listener:
        // onlyMopub, or both the AdMob and Facebook flags off.
        if (onlyMopub || (!Config.getInstance().IsShowAbmobBanner && !Config.getInstance().IsShowFbBanner)) {
            findViewById<MoPubView>(R.id.mopubView).loadAd()
        }
    }

    /**
     * Adds the AdMob view to the banner only once an ad has loaded, so a failed request shows
     * nothing.
     */
    class AdLoadedListener(private val adView: AdView, private val banner: BannerView) : AdListener() {
        override fun onAdLoaded() {
            // A view can have only one parent and addView throws if it already has one, so the
            // view is detached first; this also covers a repeat load while it is already inside
            // this banner.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }
            banner.addView(adView)
        }
    }
}
