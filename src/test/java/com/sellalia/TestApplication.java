package com.sellalia;

import android.app.Application;

/**
 * Tests' Application (robolectric.properties). The app's own QqbApplication runs the full start, which ends at the
 * signature check under Robolectric; tests enter behind it.
 */
public class TestApplication extends Application {
}
