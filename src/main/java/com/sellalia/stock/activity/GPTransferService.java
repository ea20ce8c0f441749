package com.sellalia.stock.activity;

import android.app.Activity;

import com.sellalia.router.TransferService;

/**
 * Transfer service of the stock transfer page: the shared transfer pages hand their transfer and
 * balance query to the GPTransferActivity that hosts them.
 */
public class GPTransferService implements TransferService {

    /**
     * The page passes its first password row (funds password) then its second (bank password), as
     * QQTransferActivity.transferSecurityToBank takes them.
     */
    @Override
    public void transfer(Activity activity, int type, String amount, String fundPwd, String bankPwd) {
        if (activity instanceof GPTransferActivity) {
            ((GPTransferActivity) activity).transferWithPassword(type, amount, fundPwd, bankPwd);
        }
    }

    @Override
    public void queryAmount(Activity activity, int type) {
        if (activity instanceof GPTransferActivity) {
            ((GPTransferActivity) activity).showPasswordDialog(type);
        }
    }
}
