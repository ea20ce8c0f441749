package com.sellalia.router;

import android.app.Activity;
import android.content.Context;

import com.sellalia.common.bean.UserInfo;

/**
 * Service of the ZHHT brokers' account module: stored credentials, login and its web pages.
 */
public interface QqZhhtService {

    /**
     * A stored value by key, e.g. "username" or the Base64 "userpwd".
     */
    String getString(String key);

    String getUserPassword();

    void login(Activity activity, UserInfo userInfo);

    void logout();

    void clearLoginInfo();

    String getBannerUrl(int index);

    String getWebUrl();

    String getContestUrl();

    void openUrlPage(Context context, String title, String url, boolean isHiddenTitle);
}
