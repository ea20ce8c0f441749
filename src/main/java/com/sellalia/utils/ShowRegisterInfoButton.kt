/*
 * A dialog button that closes its dialog, then sends a GP account query with the given content
 * over the app's trade connection. Finally it runs the callback once the query call has returned.
 */
package com.sellalia.utils

import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.net.TradeNetProcess
import com.sellalia.common.view.SDXFragmentDialog

internal class ShowRegisterInfoButton(
    private val dialog: SDXFragmentDialog,
    private val content: String,
    private val callback: () -> Unit
) : SDXFragmentDialog.SDXDialogButton {
    override fun onButtonClick(item: SDXFragmentDialog.MutualInfoItem) {
        dialog.dismiss()
        TradeNetProcess.queryGpAccount(
            QlMobileApp.getInstance().mTradegpNet,
            content
        )
        callback.invoke()
    }
}
