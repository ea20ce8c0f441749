package com.sellalia.router;

import androidx.fragment.app.Fragment;

import com.sellalia.common.lisenner.OnLegPolicyDataListener;
import com.sellalia.common.lisenner.OnPolicyDataListener;

/**
 * Hooks the strategy screen sets on the T-quote fragment it hosts.
 */
public interface HqService {
    void setLegPolicyListener(Fragment fragment, OnLegPolicyDataListener listener);

    void setPolicyListener(Fragment fragment, OnPolicyDataListener listener);
}
