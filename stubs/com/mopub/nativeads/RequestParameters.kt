// Stands in for the MoPub SDK's RequestParameters: which parts a native ad request asks for.
package com.mopub.nativeads

import java.util.EnumSet

class RequestParameters private constructor(val desiredAssets: EnumSet<NativeAdAsset>?) {
    enum class NativeAdAsset { TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT }

    class Builder {
        private var desiredAssets: EnumSet<NativeAdAsset>? = null

        fun desiredAssets(desiredAssets: EnumSet<NativeAdAsset>) = apply { this.desiredAssets = desiredAssets }

        fun build() = RequestParameters(desiredAssets)
    }
}
