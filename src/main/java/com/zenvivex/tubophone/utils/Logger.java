package com.zenvivex.tubophone.utils;

import android.util.Log;

/**
 * Writes to the Android log, tagged by the caller's class.
 */
public final class Logger {

    public static void infoLog(Object caller, String message) {
        Log.i(caller.getClass().getSimpleName(), message);
    }
}
