package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugar tool's runtime helper, which that tool injects into bytecode and no
 * registry serves: with no desugaring, it is Throwable.printStackTrace().
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
