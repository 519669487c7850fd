// Stand-in (not the real library) for the Android desugar runtime's ThrowableExtension, a call left
// in the code by desugaring; it prints the stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
