package com.sellalia.utils

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.view.SDXFragmentDialog

/**
 * CA registration notice that the stock login reply may ask for (account fields 130 to 134).
 */
object RegisterTip {

    /**
     * With the registration flag set ("1" or "Y") shows the notice and returns true; its button
     * sends the registration parameters and then runs onConfirmed. Otherwise shows nothing and
     * returns false.
     */
    fun showRegisterInfo(activity: Activity?, onConfirmed: () -> Unit): Boolean {
        val info = QlMobileApp.getInstance().gpAccountInfo?.mRegisterInfo ?: return false
        if (!TextUtils.equals(info.registerFlag, "1") && !TextUtils.equals(info.registerFlag, "Y")) {
            return false
        }
        val fragmentActivity = activity as? FragmentActivity ?: return false
        val bundle = Bundle()
        bundle.putString("dialog_title", info.registerTitle)
        bundle.putString("dialog_content", info.registerRiskURL)
        val button = if (TextUtils.isEmpty(info.registerBtn)) "确定" else info.registerBtn
        bundle.putString("dialog_button", "1,$button")
        val dialog = SDXFragmentDialog.newInstance(bundle)
        dialog.setDialogButton(ShowRegisterInfoButton(dialog, info.registerParam ?: "", onConfirmed))
        dialog.show(fragmentActivity.supportFragmentManager, "register_info")
        return true
    }
}
