// Stands in for the MoPub SDK's MoPubErrorCode: why an ad did not load.
package com.mopub.mobileads

/**
 * Only NO_FILL here; MoPub's enum has many more codes.
 */
enum class MoPubErrorCode { NO_FILL }
