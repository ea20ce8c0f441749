/*
 * Saves and loads Account objects in SPUtils preferences under slot keys such as QQ_Account0 or
 * GP_Account3, and getKey() rewrites those keys for one environment. saveUser turns the account
 * into JSON, Base64-encodes it, AES-encrypts it with the "_1" key pair and adds the "qlot:"
 * prefix; getUser reverses those steps and also reads values that lack the prefix or the Base64
 * layer. getExistsAccount searches both slot families to map a masked account name back to the
 * full name.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountTool {
    public static void saveUser(Account user, Gson gson, SPUtils spUtils, String key) {
        // The password is blanked on the caller's own object before serializing, so the stored
        // value never holds it and the caller's Account loses it as well.
        user.accPwd="";
        key = getKey(key);
        String value = gson.toJson(user);
        value= Base64Util.encode(value);
        value= AesUtil.encryptDefault_1(value);
        // getUser looks for this prefix to decide whether the value must be AES-decrypted.
        value = "qlot:"+value;
        spUtils.saveKey(key,value);
    }

    /**
     * 通过帐号手机号码字符串获取帐号
     * @param maskAccount 脱敏手机号码
     */
    public static String getExistsAccount(String maskAccount,boolean isTJ) {
        List<Account> userList1 = new ArrayList<>();
        List<Account> userList2 = new ArrayList<>();
        Gson gson = new Gson();
        // Slots are read from COUNTQQ + 1 down to 0; with COUNTQQ = 2, keys QQ_Account3 through
        // QQ_Account0 are tried, and empty slots are skipped.
        for (int i = QlMobileApp.getInstance().COUNTQQ + 1; i >= 0; i--) {
            String key = "QQ_Account" + i;
            Account qqAccount = getUser(gson,SPUtils.getInstance(QlMobileApp.getInstance().getContext()),key);
            if (qqAccount != null) {
                userList1.add(qqAccount);
            }
        }
        for (int i = QlMobileApp.getInstance().COUNTGP + 1; i >= 0; i--) {
            String key = "GP_Account" + i;
            Account gpAccount = getUser(gson,SPUtils.getInstance(QlMobileApp.getInstance().getContext()),key);
            if (gpAccount != null) {
                userList2.add(gpAccount);
            }
        }
        if(!userList1.isEmpty()||!userList2.isEmpty()) {
            // With isTJ only GP slots are searched; otherwise QQ slots are searched first and then
            // GP, and the first account whose masked name equals maskAccount is returned.
            if (isTJ) {
                for (Account a : userList2) {
                    if (TextUtils.equals(StringUtils.maskAccount(a.accName), maskAccount)) {
                        return  a.accName;
                    }
                }
            } else {
                for (Account a : userList1) {
                    if (TextUtils.equals(StringUtils.maskAccount(a.accName), maskAccount)) {
                        return  a.accName;
                    }
                }
                for (Account a : userList2) {
                    if (TextUtils.equals(StringUtils.maskAccount(a.accName), maskAccount)) {
                        return  a.accName;
                    }
                }
            }
        }
        // No match returns an empty string, not null.
        return "";
    }

    /**
     * Goes through getKey, so it removes the same slot that saveUser wrote.
     */
    public static void clearUser(SPUtils spUtils, String key) {
        key = getKey(key);
        spUtils.clear(key);
    }

    public static Account getUser(Gson gson, SPUtils spUtils, String key){
        key = getKey(key);
        String user = spUtils.getKeyStringValue(key,"");
        String decoded;
        try {
            String valueFlag ="qlot:";
            // A value without the prefix skips AES and goes straight to Base64 decoding.
            if(user.contains(valueFlag)){
                user = user.substring(5);
                user = AesUtil.decryptDefault_1(user);
            }
            decoded = Base64Util.decode(user);
        }catch (Exception e) {
            // When decryption or decoding throws, the raw string is parsed as JSON instead, and a
            // malformed string gives null.
            L.e(e.getMessage());
            Account account = null;
            try {
                account = gson.fromJson(user,Account.class);
            } catch (JsonSyntaxException e1) {
                L.e(e1.getMessage());
            }
            return account;
        }

        if(TextUtils.isEmpty(decoded)){
            return gson.fromJson(user,Account.class);
        }
        // 仅当值确为Base64编码时才使用解码结果
        String s_user = Base64Util.encode(decoded).trim();
        // A value saved as Base64 of JSON re-encodes to exactly the same text and is parsed after
        // decoding; plain JSON that merely happens to decode will not match and is parsed as it
        // stands.
        if(TextUtils.equals(user.trim(),s_user)){
            return gson.fromJson(decoded,Account.class);
        }else{
            return gson.fromJson(user,Account.class);
        }
    }

    private static String getKey(String key) {
        // The _FZ form is used only when A0() is true and environmentName is 1; for example,
        // QQ_Account2 becomes QQ_Account_FZ2. Save, load and clear find the same slot only while
        // these settings stay unchanged between calls.
        if(QlMobileApp.getInstance().mConfigInfo.A0()&&
            QlMobileApp.getInstance().environmentName == 1){

            if(key.contains("QQ_Account")){
                key = key.replace("QQ_Account","QQ_Account_FZ");
            }else if(key.contains("GP_Account")){
                key = key.replace("GP_Account","GP_Account_FZ");
            }
        }
        return key;
    }
}
