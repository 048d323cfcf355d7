/*
 * Stores app settings in the default SharedPreferences through typed static helpers, of which only
 * the first-run flag is public. Every helper checks the context first: with a null context, writes
 * are skipped and reads return a fixed value (null, false, 0 or 0.0). Writes go through apply(),
 * which updates the in-memory preferences at once and writes to disk in the background.
 */
package com.zenvivex.tubophone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public final class PrefUtils {

    /**
     * Stored as true after the first run, so a missing key, which reads as false, means the app
     * hasn't run yet.
     */
    private static final String NOT_FIRST_RUN = "not_first_run";

    /**
     * Returns true until setHasRun has stored the flag, and also whenever context is null.
     */
    public static boolean isFirstRun(Context context) {
        return !getBoolean(NOT_FIRST_RUN, context);
    }

    public static void setHasRun(Context context) {
        setBoolean(NOT_FIRST_RUN, true, context);
    }

    @SuppressWarnings("SameParameterValue")
    private static void setString(String key, String val, Context context) {
         if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (val != null && val.length() > 0) {
                sp.edit().putString(key, val).apply();
            } else {
                sp.edit().remove(key).apply();
            }
        }
    }

    /**
     * Returns null when the key is missing or context is null.
     */
    private static String getString(String key, Context context) {
        String res = null;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            res = sp.getString(key, null);
        }
        return res;
    }

    @SuppressWarnings("SameParameterValue")
    private static void setBoolean(String key, boolean val, Context context) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putBoolean(key, val).apply();
        }
    }

    @SuppressWarnings("SameParameterValue")
    private static boolean getBoolean(String key, Context context) {
        boolean res = false;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            res = sp.getBoolean(key, false);
        }
        return res;
    }

    @SuppressWarnings("SameParameterValue")
    private static boolean getBoolean(String key, boolean defValue, Context context) {
        boolean res = false;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            res = sp.getBoolean(key, defValue);
        }
        return res;
    }

    /**
     * Saves the date as milliseconds since the epoch. A null date removes the key.
     */
    private static void setDate(String key, Date val, Context context) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (val != null) {
                sp.edit().putLong(key, val.getTime()).apply();
            } else {
                sp.edit().remove(key).apply();
            }
        }
    }

    /**
     * A stored value of 0 or less reads as null, and so does a missing key, since the default is
     * 0. Example: a stored 1000 gives a Date one second after the epoch.
     */
    private static Date getDate(String key, Context context) {
        Date res = null;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            long msSinceEpoch = sp.getLong(key, 0);
            if (msSinceEpoch > 0) {
                res = new Date(msSinceEpoch);
            }
        }
        return res;
    }

    @SuppressWarnings("SameParameterValue")
    private static void setLong(String key, long val, Context context) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putLong(key, val).apply();
        }
    }

    @SuppressWarnings("SameParameterValue")
    private static long getLong(String key, Context context) {
        long res = 0;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            res = sp.getLong(key, 0);
        }
        return res;
    }

    @SuppressWarnings("SameParameterValue")
    private static void setInt(String key, int val, Context context) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putInt(key, val).apply();
        }
    }

    @SuppressWarnings("SameParameterValue")
    private static int getInt(String key, Context context) {
        int res = 0;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            res = sp.getInt(key, 0);
        }
        return res;
    }

    @SuppressWarnings("SameParameterValue")
    private static void setFloat(String key, float val, Context context) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putFloat(key, val).apply();
        }
    }

    @SuppressWarnings("SameParameterValue")
    private static float getFloat(String key, Context context) {
        float res = 0.0f;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            res = sp.getFloat(key, 0.0f);
        }
        return res;
    }
}
