// Stands in for Google Mobile Ads' RewardItem: what a watched rewarded video grants (the stand-in
// ads never fill, so none is ever granted).
package com.google.android.gms.ads.reward;

/**
 * Empty in this stub; the library's RewardItem declares getType and getAmount.
 */
public interface RewardItem {
}
