/*
 * Passes each strategy listener to the hosted T-quote fragment by casting it to QLMTxbjFragment.
 */
package com.sellalia.router;

import androidx.fragment.app.Fragment;

import com.sellalia.common.lisenner.OnLegPolicyDataListener;
import com.sellalia.common.lisenner.OnPolicyDataListener;
import com.sellalia.hq.fragment.QLMTxbjFragment;

/**
 * Passes the strategy screen's listeners to its QLMTxbjFragment.
 */
public class HqServiceImpl implements HqService {

    /**
     * Callers must pass a QLMTxbjFragment: any other fragment type fails with a
     * ClassCastException, and a null fragment fails when the method is called on it.
     */
    @Override
    public void setLegPolicyListener(Fragment fragment, OnLegPolicyDataListener listener) {
        ((QLMTxbjFragment) fragment).setLegPolicyListener(listener);
    }

    @Override
    public void setPolicyListener(Fragment fragment, OnPolicyDataListener listener) {
        ((QLMTxbjFragment) fragment).setPolicyListener(listener);
    }
}
