// Stand-in for AdError of Google Mobile Ads (play-services-ads, not served): an ad error's cause, named by the
// LoadAdError constructor.
package com.google.android.gms.ads;

public class AdError {
}
