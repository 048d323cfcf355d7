/*
 * Builds a small parameter map for each app event and reports it through
 * YandexMetrica.reportEvent, with every public method going through sendEvent. Ad events go under
 * two fixed event names, with the callback name stored under "event". The overloads differ only in
 * one extra entry: an int under "errorCode" or a boolean under "param". External-link and share
 * events carry the link, or the video id and URL.
 */
package com.zenvivex.tubophone.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to track events with Yandex metrica
 */
public class TrackingUtils {

    public static void sendAdmobEvent(String event) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("event", event);

        sendEvent("Admob event", paramsMap);
    }

    public static void sendAdmobEvent(String event, int callbackParam) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("event", event);
        paramsMap.put("errorCode", callbackParam);

        sendEvent("Admob event", paramsMap);
    }

    public static void sendAdmobEvent(String event, boolean callbackParam) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("event", event);
        paramsMap.put("param", callbackParam);

        sendEvent("Admob event", paramsMap);
    }

    public static void sendAppodealEvent(String event) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("event", event);

        sendEvent("Appodeal event", paramsMap);
    }

    public static void sendAppodealEvent(String event, boolean callbackParam) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("event", event);
        paramsMap.put("param", callbackParam);

        sendEvent("Appodeal event", paramsMap);
    }

    public static void sendExternalLinkEvent(String link) {
        // A null or empty link sends nothing.
        if (!TextUtils.isEmpty(link)) {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("link", link);
            sendEvent("External link", paramsMap);
        }
    }

    /**
     * Single point where events leave the app. Keys are the fixed strings set by the callers.
     */
    private static void sendEvent(String event, Map<String, Object> paramsMap) {
        YandexMetrica.reportEvent(event, paramsMap);
    }

    /**
     * Both values are marked non-null. They are reported under videoId and url.
     */
    public static void sendShareEvent(@NonNull String videoId, @NonNull String shareUrl) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("videoId", videoId);
        paramsMap.put("url", shareUrl);
        sendEvent("Sharing", paramsMap);
    }
}
