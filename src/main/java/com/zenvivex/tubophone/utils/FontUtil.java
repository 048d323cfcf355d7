/*
 * Loads typefaces from the app's assets by file name and caches them in a static map, so each font
 * is read once per process.
 */
package com.zenvivex.tubophone.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces of the fonts in assets, each loaded once and then reused.
 */
public final class FontUtil {

    private static final Map<String, Typeface> sFonts = new HashMap<>();

    /**
     * synchronized makes the check and put atomic, so two threads asking for the same name load it
     * only once.
     */
    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = sFonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), name);
            sFonts.put(name, typeface);
        }
        return typeface;
    }
}
