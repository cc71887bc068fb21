// Stands in for the MoPub SDK's MoPubNativeAdPositioning: where in a list ads go. With server
// positioning the ad server says where; the stand-in server places none.
package com.mopub.nativeads

class MoPubNativeAdPositioning private constructor() {
    class MoPubServerPositioning
}
