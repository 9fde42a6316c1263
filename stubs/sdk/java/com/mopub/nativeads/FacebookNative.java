// Stand-in for FacebookNative, the MoPub custom-event adapter for Audience Network (not served): the app only compares
// an ad's source name with this class's name.
package com.mopub.nativeads;

public class FacebookNative {
}
