// Stands in for the MoPub SDK's MoPubReward: what a watched rewarded ad grants (the stand-in ads
// never fill, so none is ever granted).
package com.mopub.common

class MoPubReward private constructor()
