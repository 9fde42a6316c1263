// Stand-in for AdListener of Audience Network (audience-network-sdk, not served): the app only passes it on.
package com.facebook.ads;

public interface AdListener {
}
