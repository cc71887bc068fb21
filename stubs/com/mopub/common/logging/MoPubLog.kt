// Stands in for the MoPub SDK's MoPubLog: its log levels.
package com.mopub.common.logging

class MoPubLog private constructor() {
    /**
     * Only NONE here; MoPub also has DEBUG and INFO.
     */
    enum class LogLevel { NONE }
}
