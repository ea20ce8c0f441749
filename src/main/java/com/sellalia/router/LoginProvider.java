package com.sellalia.router;

import android.app.Activity;

import com.sellalia.main.activity.PhoneNumberCallback;

/**
 * One-tap phone number login of the login module.
 */
public interface LoginProvider {
    void showAuthDialog(Activity activity, PhoneNumberCallback callback);
}
