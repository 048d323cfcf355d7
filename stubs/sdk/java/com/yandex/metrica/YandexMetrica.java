// Stand-in for Yandex Metrica (the served SDK refuses the app's placeholder key): each event and
// its parameters are written to the Android log under the tag "YandexMetrica".
package com.yandex.metrica;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class YandexMetrica {

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i("YandexMetrica", eventName + " " + new TreeMap<>(attributes));
    }
}
