/*
 * Starts crash reporting through Fabric with Crashlytics when the application process starts, then
 * loads the app's fonts.
 */
package vn.torsarex.marco;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import vn.torsarex.marco.helper.TypefaceUtil;

/**
 * MyApp
 *
 */
public class MyApp extends Application {

    @Override
    public void onCreate() {
        Fabric.with(this, new Crashlytics());
        TypefaceUtil.initializeFonts(getApplicationContext());
    }
}
