package com.sellalia.router;

import android.app.Application;

/**
 * Service of the push module, initialised once at start.
 */
public interface JpushService {
    void init(Application application);
}
