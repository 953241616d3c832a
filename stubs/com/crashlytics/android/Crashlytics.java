// Stand-in for Crashlytics, a crash-reporting service that can't be had here; see Fabric.
package com.crashlytics.android;

/**
 * Empty here and reports nothing, unlike the Crashlytics kit, which has its own logging calls; it
 * only fills Fabric.with's argument type.
 */
public class Crashlytics {
}
