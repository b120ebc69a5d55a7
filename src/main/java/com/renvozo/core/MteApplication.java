/*
 * Holds one process-wide application Context: init stores it, and getContext returns it, which is
 * null until init has run.
 */
package com.renvozo.core;

import android.content.Context;

/**
 * Process-wide holder of the app's Context. An app calls init before its first
 * MTFace3DInterface, which loads its native library with this context.
 */
public class MteApplication {
    private static final MteApplication INSTANCE = new MteApplication();
    private Context context;

    public static MteApplication getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Stores the application context rather than the one passed in, so a short-lived context
        // such as an Activity is not the one held.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return this.context;
    }
}
