/* Stand-in for the GrowingIO analytics SDK (not served): the marker its instrumentation puts on tracked methods. */
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
