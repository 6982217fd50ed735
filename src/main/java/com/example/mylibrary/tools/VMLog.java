/*
 * Writes each message at info level to Android's log under the fixed tag mylibrary.
 */
package com.example.mylibrary.tools;

import android.util.Log;

/**
 * The library's log: one line each, under one tag.
 */
public class VMLog {
    private static final String TAG = "mylibrary";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
