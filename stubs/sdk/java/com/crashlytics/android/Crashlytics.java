// Stand-in for the Crashlytics kit, which no registry serves; Fabric's stand-in ignores it.
package com.crashlytics.android;

public class Crashlytics {
}
