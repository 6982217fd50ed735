/*
 * Installs itself as the process-wide uncaught-exception handler, keeping the one it replaces.
 */
package com.example.mylibrary.tools;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception through VMLog, then hands it on to the handler that was there before,
 * so the host app's own handling still runs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public void init(Context context) {
        // The previous handler must be read before setting this one, or it would be lost.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        VMLog.i("崩溃 " + thread.getName() + ": " + Log.getStackTraceString(ex));
        // null when no handler was installed before; then the crash is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
