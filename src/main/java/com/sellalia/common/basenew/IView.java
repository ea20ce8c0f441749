package com.sellalia.common.basenew;

import android.os.Message;

/**
 * A screen that receives connection messages forwarded by LiveEventBusUtils.
 */
public interface IView {
    void handlerMsg(Message msg);

    /**
     * Shows an error text; views that show none keep this default.
     */
    default void showErrorMessage(String message) {
    }
}
