// Stands in for the MoPub SDK's NativeErrorCode: why a native ad did not load.
package com.mopub.nativeads

/**
 * Only NETWORK_NO_FILL here; MoPub's enum has many more codes.
 */
enum class NativeErrorCode { NETWORK_NO_FILL }
