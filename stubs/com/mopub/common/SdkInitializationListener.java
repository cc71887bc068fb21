// Stands in for the MoPub SDK's SdkInitializationListener: told when MoPub.initializeSdk is done.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
