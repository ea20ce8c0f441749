// Stand-in for io.realm.Realm (Realm Java resolves from Maven Central, but its native library cannot load on the JVM).
package io.realm;

import android.content.Context;

/**
 * Realm entry. The program only initialises it and opens no Realm database, so init has nothing
 * to load and only checks its argument as Realm does.
 */
public final class Realm {

    private Realm() {
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
    }
}
