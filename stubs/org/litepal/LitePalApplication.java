// Stand-in for org.litepal.LitePalApplication (LitePal ORM, not served by Maven Central).
package org.litepal;

import android.content.Context;

/**
 * Keeps the application context from which DataSupport opens the database.
 */
public class LitePalApplication {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePalApplication.initialize(context) has not been called");
        }
        return sContext;
    }
}
