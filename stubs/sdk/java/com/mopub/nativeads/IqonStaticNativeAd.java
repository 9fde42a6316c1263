// Stand-in for IqonStaticNativeAd, a MoPub custom-event adapter for IQON ads (not served): the app only compares an
// ad's source name with this class's name.
package com.mopub.nativeads;

public class IqonStaticNativeAd {
}
