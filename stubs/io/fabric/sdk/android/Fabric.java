// Stand-in for Fabric, the crash-reporting SDK (its service can't be had here): with() sets up a
// handler that writes an uncaught crash to the log, then lets it end the app as before.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * The context and kits are ignored and nothing is reported to a service; each call also wraps
     * one more handler around the last.
     */
    public static Fabric with(Context context, Crashlytics... kits) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("Crashlytics", "Crash in " + thread.getName(), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
        return new Fabric();
    }
}
