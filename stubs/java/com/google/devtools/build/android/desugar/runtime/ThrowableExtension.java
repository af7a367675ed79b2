// Stand-in for ThrowableExtension, which Android's desugar tool puts into builds (no artifact):
// prints a throwable's stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
