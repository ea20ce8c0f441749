package com.sellalia.router;

import android.app.Activity;

/**
 * Bank transfer for a transfer page hosted by another screen than QQTransferActivity.
 */
public interface TransferService {
    void transfer(Activity activity, int type, String amount, String bankPwd, String fundPwd);

    void queryAmount(Activity activity, int type);
}
