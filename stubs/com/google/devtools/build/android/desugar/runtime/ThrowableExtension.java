/*
 * Stand-in for the desugaring runtime that Android's build tools put into an app
 * (no registry serves it alone): prints a throwable's stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
