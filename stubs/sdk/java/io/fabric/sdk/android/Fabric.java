// Stand-in for Fabric, which no registry serves: it starts no kit and sends no report.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
