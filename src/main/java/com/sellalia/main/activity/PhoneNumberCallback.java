package com.sellalia.main.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;

/**
 * Receives the phone number that the one-tap login dialog reads from the SIM and puts it into the
 * phone field of the activation page; it is also kept as "current_phone", which the page reads
 * once the dialog has been shown.
 */
public class PhoneNumberCallback {

    private final Activity activity;

    public PhoneNumberCallback(Activity activity) {
        this.activity = activity;
    }

    public void onPhoneNumber(String phone) {
        QlMobileApp app = QlMobileApp.getInstance();
        app.spUtils.putBoolean("isshow_jiguang_dialog", true);
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        app.spUtils.putString("current_phone", phone);
        activity.runOnUiThread(() -> {
            EditText phoneEdit = activity.findViewById(R.id.et_phone);
            if (phoneEdit != null) {
                phoneEdit.setText(phone);
            }
        });
    }
}
