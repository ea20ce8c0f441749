package com.sellalia.manager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.HqNetProcess;

/**
 * Requests of the data layer, sent on the main quote connection.
 */
public class RequestHelperImpl {

    /**
     * Asks the quote server for the security dictionary (reply [145,105] per market); false
     * while there is no quote connection.
     */
    public boolean requestStockDict() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.mHqNet == null) {
            return false;
        }
        HqNetProcess.requestStockDict(app.mHqNet);
        return true;
    }
}
