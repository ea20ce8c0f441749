package com.sellalia.common.app;

import androidx.fragment.app.Fragment;

/**
 * Receives the fragment QLOptionsSDK.getQLOptionsFragment built for the host.
 */
public interface QqLoadFragmentListener {
    void loadFragmentSucced(Fragment fragment);
}
