/* Stand-in for the GrowingIO analytics SDK (not served): its configuration, of which the app sets the debug flag. */
package com.growingio.android.sdk.collection;

public class GConfig {
    public static boolean DEBUG = false;
}
