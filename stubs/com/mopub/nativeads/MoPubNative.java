// Stands in for the MoPub SDK's MoPubNative: native ad requests that never fill; makeRequest()
// tells the listener onNativeFail(NETWORK_NO_FILL) on the main thread.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    private final MoPubNativeNetworkListener listener;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);
        void onNativeFail(NativeErrorCode errorCode);
    }

    /**
     * context and adUnitId are ignored here.
     */
    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    /** The renderer would draw the ads that load; none ever do. */
    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL));
    }
}
