// Stand-in for Crashlytics (Fabric's crash reporting, not served): crash reporting is not rebuilt here; the kit is
// accepted by Fabric.with and does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
