// Stands in for the MoPub SDK's MoPubStaticNativeAdRenderer: draws static native ads into the
// ViewBinder's layout (the stand-in ads never fill, so it never draws).
package com.mopub.nativeads

class MoPubStaticNativeAdRenderer(val viewBinder: ViewBinder)
