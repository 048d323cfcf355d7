// Stand-in for Google Mobile Ads (the one served pre-androidx version throws under Robolectric).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
