/*
 * Wraps a RecyclerView adapter in a MoPubRecyclerAdapter that inserts native ads at positions the
 * MoPub server chooses, and starts loading them at construction with the native unit id from
 * Config. The caller must attach the exposed adapter to the list instead of the original one. When
 * done, the caller must call release, which destroys the ad adapter and clears its load listener.
 */
package app.ui.ads

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.ViewBinder
import com.trithuc.supermangapro.R
import java.util.EnumSet
import obvelor.com.mangaauto.data.db.entity.Config

class NativeAdLoader {

    val adapter: MoPubRecyclerAdapter

    constructor(activity: Activity, originalAdapter: RecyclerView.Adapter<*>, layoutId : Int = R.layout.native_ads_layout_full,
                videoLayoutId : Int = R.layout.video_ad_list_item,
                facebookLayoutId : Int = R.layout.native_ads_facebook_layout_cell, isLargeCell : Boolean = false) {
        val desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT)
        // Large cells also request the main image, which matches the extra mainImageId binding
        // below; small cells bind only the icon, title, text, call-to-action and privacy icon.
        if (isLargeCell) desiredAssets.add(RequestParameters.NativeAdAsset.MAIN_IMAGE)
        val requestParameters = RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build()
        adapter = MoPubRecyclerAdapter(activity, originalAdapter, MoPubNativeAdPositioning.MoPubServerPositioning())
        val viewBinder =
                if (!isLargeCell){
                    ViewBinder.Builder(layoutId)
                            .iconImageId(R.id.native_icon_image)
                            .titleId(R.id.native_title)
                            .textId(R.id.native_text)
                            .callToActionId(R.id.native_cta)
                            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                }
                else{
                    ViewBinder.Builder(layoutId)
                            .mainImageId(R.id.native_main_image)
                            .iconImageId(R.id.native_icon_image)
                            .titleId(R.id.native_title)
                            .textId(R.id.native_text)
                            .callToActionId(R.id.native_cta)
                            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                }

        // The renderer is registered before loadAds, so a renderer exists when the first ads
        // arrive.
        val moPubAdRenderer = MoPubStaticNativeAdRenderer(viewBinder.build())
        adapter.registerAdRenderer(moPubAdRenderer)

        // Config.getInstance() must already hold MopubIdNative when this constructor runs.
        adapter.loadAds(Config.getInstance().MopubIdNative, requestParameters)
    }

    fun release(){
        adapter.destroy()
        adapter.setAdLoadedListener(null)
    }
}
