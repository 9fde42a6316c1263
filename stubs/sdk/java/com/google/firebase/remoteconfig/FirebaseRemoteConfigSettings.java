// Stand-in for FirebaseRemoteConfigSettings of Firebase Remote Config (firebase-config, not served): the app only
// names the type.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
}
