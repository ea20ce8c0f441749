/*
 * Stores app settings in a private SharedPreferences file, ql_data, through a single shared
 * instance. It reads and writes strings, ints, booleans, floats and string lists, and a few
 * helpers work on a second file, Account_info. String writes go through getAESValue, which blanks
 * the password in login-info JSON before encrypting it and encrypts the other listed keys behind a
 * "qlot:" marker. getString undoes the marked form and then undoes Base64 when the value
 * round-trips. When mConfigInfo.A0() is true and environmentName is 1, a fixed set of keys is
 * redirected to "_fz" twins, so the same call pair reads and writes separate data. Lists are kept
 * either as Gson JSON under one key or as indexed "<name>_id_<i>" entries counted by "<name>_num",
 * and writes to ql_data share one Editor.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.TradeLoginBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SPUtils {

    private static SPUtils spUtils;

    public static final String FILE_NAME = "ql_data";

    /**
     * Static, so every caller shares one file handle and one pending Editor; the constructor sets
     * them, so they stay null until getInstance first runs.
     */
    private static SharedPreferences saveInfo;
    /**
     * Each ql_data write adds to this Editor and then flushes it with apply, or with commit in
     * putBooleanNew, putIntNew, putList, putStringNew and removeNew; commit writes synchronously
     * and reports success.
     */
    private static SharedPreferences.Editor saveEditor;
    /**
     * The Context given on first creation; later getInstance calls ignore theirs. It is used for
     * string resources and for the Account_info file.
     */
    private Context context;

    public static final String RISK_TIP_TIME = "risk_tip_time";

    private final Gson mGson = new Gson();

    /**
     * putString and putStringNew store these keys as "qlot:" followed by AES cipher text;
     * getString strips the marker and decrypts.
     */
    private final ArrayList<String> AES_KEY_LIST = ArrayListUtil.createArrayList(
            "phone",
            "config_info", "config_info_common",
            "account_qq", "account_qq_fz",
            "account_gp", "account_gp_fz");

    /**
     * Login data kept as TradeLoginBean JSON; it is encrypted after the password is blanked and
     * stored without the "qlot:" marker that getString looks for before decrypting.
     */
    private final ArrayList<String> AES_KEY_LIST_LOGIN_INFO = ArrayListUtil.createArrayList(
            "qqlogin_info", "qqlogin_info_fz", "qqlogin_info_zs",
            "gplogin_info", "gplogin_info_fz", "gplogin_info_zs");

    /**
     * 登录信息清除密码后加密，其他敏感 key 的值直接加密
     */
    private String getAESValue(String key, String value) {
        // Precondition: value must be JSON that maps to TradeLoginBean, because the bean is
        // rebuilt field by field before encryption.
        if (AES_KEY_LIST_LOGIN_INFO.contains(key)) { // 登录信息key，AES加密除密码外的用户信息单独处理
            TradeLoginBean tradeLoginBean = new Gson().fromJson(value, TradeLoginBean.class);
            // The password is cleared before serialising, so this form never carries it into
            // preferences.
            tradeLoginBean.tradePwd = "";
            value = AesUtil.encryptDefault(new Gson().toJson(tradeLoginBean));
        } else if (AES_KEY_LIST.contains(key)) { // AES加密
            // For "phone", putString has already Base64-encoded the value, so the stored form is
            // "qlot:" + AES(Base64(phone)).
            value = "qlot:" + AesUtil.encryptDefault_1(value);
        }
        // Keys in neither list are stored exactly as given.
        return value;
    }

    /**
     * 值为合法 Base64 时返回解码结果，否则原样返回
     */
    private String getBase64DecodeValue(String data) {
        // Null or empty input comes back unchanged, so a missing key read as "" stays "".
        if (TextUtils.isEmpty(data)) {
            return data;
        }

        String decodeValue = "";

        try {
            // A decode that throws means the input is not Base64, so the original is kept.
            decodeValue = Base64Util.decode(data);
        } catch (Exception ignored) {
            return data;
        }

        if (TextUtils.isEmpty(decodeValue)) {
            return data;
        }

        // Round-trip check: re-encoding the decoded text must reproduce the input, ignoring outer
        // whitespace; inputs that decode but re-encode differently are kept as stored. Any value
        // that passes is decoded, whatever key it came from.
        String encodeValue = Base64Util.encode(decodeValue);
        if (!TextUtils.equals(encodeValue.trim(), data.trim())) {
            return data;
        }
        return decodeValue;
    }

    /**
     * Synchronized, so two threads cannot each build an instance on first use.
     */
    public static synchronized SPUtils getInstance(Context context) {
        if (spUtils == null) {
            spUtils = new SPUtils(context);
        }
        return spUtils;
    }

    private SPUtils(Context context) {
        saveInfo = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        saveEditor = saveInfo.edit();
        this.context = context;
    }

    /**
     * Only getInt(String) and putInt use this. It replaces every QQACCOUNTVELUE in the key, or, if
     * there is none, every GPACCOUNTVELUE, when A0() is true and environmentName is 1; e.g.
     * "xQQACCOUNTVELUE" becomes "xQQACCOUNTVELUE_FZ".
     */
    private String getKey(String key) {
        if (QlMobileApp.getInstance().mConfigInfo.A0()) {
            if (QlMobileApp.getInstance().environmentName == 1) {
                if (key.contains("QQACCOUNTVELUE")) {
                    key = key.replace("QQACCOUNTVELUE", "QQACCOUNTVELUE_FZ");
                } else if (key.contains("GPACCOUNTVELUE")) {
                    key = key.replace("GPACCOUNTVELUE", "GPACCOUNTVELUE_FZ");
                }
            }
        }
        return key;
    }

    public void clear() {
        // Empties ql_data only; Account_info is untouched.
        saveEditor.clear();
        saveEditor.apply();
    }

    public void clearArray(String str) {
        // Removes entries 0..num-1 of an indexed array and then stores a count of 0 rather than
        // deleting the count key.
        int num = saveInfo.getInt(str + "_num", 0);
        for (int i = 0; i < num; i++) {
            saveEditor.remove(str + "_id_" + i);
        }
        saveEditor.putInt(str + "_num", 0);
        saveEditor.apply();
    }

    public void clearList(String key) {
        // Deletes a JSON list written by putList.
        saveEditor.remove(key);
        saveEditor.apply();
    }

    public boolean contains(String key) {
        return saveInfo.contains(key);
    }

    public Map<String, ?> getAll() {
        // Values come back as stored, so AES-listed keys appear in their encrypted form.
        return saveInfo.getAll();
    }

    public List<String> getArray(String str) {
        List<String> msgIdArray = new ArrayList<>();
        // The server-sent JSON list is tried first for the four address names. For the quote and
        // trade names the matching http_addr_* list is appended when that list is non-empty and
        // isServerSiteAddBrokers() is true.
        switch (str) {
            case "addr_attestation":
                msgIdArray = getList("addr_attestation_server");
                break;
            case "addr_hq":
                msgIdArray = getList("addr_hq_server");
                if (!msgIdArray.isEmpty() && BrokersInfo.BrokersUtil.isServerSiteAddBrokers()) {
                    // getList returns a fresh list, so addAll here never changes stored data.
                    msgIdArray.addAll(getList("http_addr_hq"));
                }
                break;
            case "addr_trade_qq":
                msgIdArray = getList("addr_trade_qq_server");
                if (!msgIdArray.isEmpty() && BrokersInfo.BrokersUtil.isServerSiteAddBrokers()) {
                    msgIdArray.addAll(getList("http_addr_qq"));
                }
                break;
            case "addr_trade_gp":
                msgIdArray = getList("addr_trade_gp_server");
                if (!msgIdArray.isEmpty() && BrokersInfo.BrokersUtil.isServerSiteAddBrokers()) {
                    msgIdArray.addAll(getList("http_addr_gp"));
                }
                break;
        }
        // A non-empty server list wins; otherwise fall back to the indexed array saved by
        // putArray. Any other str skips the switch and reads only that array.
        if (!msgIdArray.isEmpty()) {
            return msgIdArray;
        }
        int num = saveInfo.getInt(str + "_num", 0);
        for (int i = 0; i < num; i++) {
            msgIdArray.add(saveInfo.getString(str + "_id_" + i, ""));
        }

        // The http_addr_* list is added on this path too. With addr_hq_server empty, two saved
        // addr_hq entries and the flag set, the result is those two entries followed by the
        // http_addr_hq list. addr_attestation gets nothing extra.
        switch (str) {
            case "addr_hq":
                if (BrokersInfo.BrokersUtil.isServerSiteAddBrokers()) {
                    msgIdArray.addAll(getList("http_addr_hq"));
                }
                break;
            case "addr_trade_qq":
                if (BrokersInfo.BrokersUtil.isServerSiteAddBrokers()) {
                    msgIdArray.addAll(getList("http_addr_qq"));
                }
                break;
            case "addr_trade_gp":
                if (BrokersInfo.BrokersUtil.isServerSiteAddBrokers()) {
                    msgIdArray.addAll(getList("http_addr_gp"));
                }
                break;
        }

        return msgIdArray;
    }

    /**
     * 优先取服务器下发的地址，没有则取本地保存的地址
     */
    public List<String> getArrayByKey(String str) {
        // Same lookup as getArray but without the http_addr_* additions, and without
        // addr_attestation, which here reads only its indexed array.
        List<String> msgIdArray = new ArrayList<>();
        switch (str) {
            case "addr_hq":
                msgIdArray = getList("addr_hq_server");
                break;
            case "addr_trade_qq":
                msgIdArray = getList("addr_trade_qq_server");
                break;
            case "addr_trade_gp":
                msgIdArray = getList("addr_trade_gp_server");
                break;
        }
        if (!msgIdArray.isEmpty()) {
            return msgIdArray;
        }
        int num = saveInfo.getInt(str + "_num", 0);
        for (int i = 0; i < num; i++) {
            msgIdArray.add(saveInfo.getString(str + "_id_" + i, ""));
        }
        return msgIdArray;
    }

    public List<String> getArrayLocal(String str) {
        List<String> msgIdArray = new ArrayList<>();
        // Reads only the indexed array, ignoring server lists; an absent entry reads as "".
        int num = saveInfo.getInt(str + "_num", 0);
        for (int i = 0; i < num; i++) {
            msgIdArray.add(saveInfo.getString(str + "_id_" + i, ""));
        }
        return msgIdArray;
    }

    public boolean getBoolean(String key) {
        return saveInfo.getBoolean(key, false);
    }

    public float getFloat(String key, float def) {
        return saveInfo.getFloat(key, def);
    }

    public int getInt(String key) {
        // Unlike getInt(key, def), this applies getKey's remap, so the two overloads can read
        // different keys for the same name.
        key = getKey(key);
        return saveInfo.getInt(key, 0);
    }

    public String getKeyStringValue(String key, String defValue) {
        // Account_info is a separate file written by saveKey and cleared by clear(String); the
        // null branch returns null rather than defValue.
        SharedPreferences sp = context.getSharedPreferences("Account_info", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(key, defValue);
        }
        return null;
    }

    public List<String> getList(String key) {
        // A new list on every call; absent or empty values and parse failures all give an empty
        // list, the last after logging.
        List<String> list = new ArrayList<>();
        try {
            String value = saveInfo.getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                // Parses the JSON written by putList as a raw ArrayList.
                ArrayList<String> array = mGson.fromJson(value, ArrayList.class);
                if (array != null && !array.isEmpty()) {
                    list.addAll(array);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return list;
    }

    public String getString(String key) {
        // Redirects the same seven keys as putString, under the same conditions, so a value
        // written in one environment is read back from the same twin key.
        if (QlMobileApp.getInstance().mConfigInfo != null && QlMobileApp.getInstance().mConfigInfo.A0()) {
            if (QlMobileApp.getInstance().environmentName == 1) {
                switch (key) {
                    case "account_qq":
                        key = "account_qq_fz";
                        break;
                    case "account_gp":
                        key = "account_gp_fz";
                        break;
                    case "zx_data":
                        key = "zx_data_fz";
                        break;
                    case "select_addr_trade_qq":
                        key = "select_addr_trade_qq_fz";
                        break;
                    case "select_addr_trade_gp":
                        key = "select_addr_trade_gp_fz";
                        break;
                    case "select_addr_hq":
                        key = "select_addr_hq_fz";
                        break;
                    case "is_add":
                        key = "is_add_fz";
                        break;
                }
            }
        }

        String decodeValue = saveInfo.getString(key, "");
        if (decodeValue.contains("qlot:")) {
            // putString puts the marker at the start, so substring(5) removes exactly its five
            // characters before decrypting.
            decodeValue = AesUtil.decryptDefault_1(decodeValue.substring(5));
        }
        // For "phone" this undoes the Base64 applied before encryption, giving the original number
        // back.
        return getBase64DecodeValue(decodeValue);
    }

    public String getStringNew(String key) {
        // Raw read with no remap and no decryption, so an AES-listed key returns its "qlot:" form.
        return saveInfo.getString(key, "");
    }

    public boolean isShowPingCangData() {
        // An absent setting defaults to the keep_one_day text. The result is false only when the
        // stored text equals don_not_show, and true for empty or any other value.
        String str = saveInfo.getString("POSITION_FILTER_SETTINGS", context.getResources().getString(R.string.keep_one_day));
        if (StringUtils.isEmpty(str) || !StringUtils.isEqual(str, context.getResources().getString(R.string.don_not_show))) {
            return true;
        }
        return false;
    }

    public List<Integer> loadHybjFiledArray() {
        List<Integer> filedArray = new ArrayList();
        // Indexed int array written by saveHybjFiledArray; missing entries read as 0.
        int num = saveInfo.getInt("hybj_filed_num", 0);
        for (int i = 0; i < num; i++) {
            filedArray.add(saveInfo.getInt("hybj_filed_id_" + i, 0));
        }
        return filedArray;
    }

    public List<Integer> loadTxbjFiledArray() {
        List<Integer> filedArray = new ArrayList();
        // Counterpart of saveTxbjFiledArray, read the same way.
        int num = saveInfo.getInt("txbj_filed_num", 0);
        for (int i = 0; i < num; i++) {
            filedArray.add(Integer.valueOf(saveInfo.getInt("txbj_filed_id_" + i, 0)));
        }
        return filedArray;
    }

    public void putArray(List<String> array, String str) {
        if (array == null) {
            return;
        }
        int num = array.size();
        // An empty list writes nothing, so the earlier array stays readable; putArrayNew writes a
        // count of 0 instead.
        if (num != 0) {
            saveEditor.putInt(str + "_num", num);
            // Entries past the new count are not removed, but readers stop at _num; rewriting 5
            // entries with 3 sets _num to 3 and leaves _id_3 and _id_4 unread.
            for (int i = 0; i < num; i++) {
                saveEditor.putString(str + "_id_" + i, array.get(i));
            }
            saveEditor.apply();
        }
    }

    public void putArrayNew(List<String> array, String str) {
        if (array == null) {
            return;
        }
        int num = array.size();
        saveEditor.putInt(str + "_num", num);
        for (int i = 0; i < num; i++) {
            saveEditor.putString(str + "_id_" + i, array.get(i));
        }
        saveEditor.apply();
    }

    public void putBoolean(String key, boolean value) {
        saveEditor.putBoolean(key, value);
        saveEditor.apply();
    }

    public void putBooleanNew(String key, boolean value) {
        saveEditor.putBoolean(key, value);
        saveEditor.commit();
    }

    public void putFloat(String key, float value) {
        saveEditor.putFloat(key, value);
        saveEditor.apply();
    }

    public void putInt(String key, int value) {
        // Same remap as getInt(String); putIntNew writes the key unmapped.
        key = getKey(key);
        saveEditor.putInt(key, value);
        saveEditor.apply();
    }

    public void putIntNew(String key, int value) {
        saveEditor.putInt(key, value);
        saveEditor.commit();
    }

    public void putList(List<String> arr, String key) {
        // Null or empty lists are ignored and leave the previous JSON in place; clearList removes
        // it.
        if (arr == null || arr.isEmpty()) {
            return;
        }
        saveEditor.putString(key, mGson.toJson(arr));
        saveEditor.commit();
    }

    public void putString(String key, String value) {
        // This remap must match getString's, or values written here would not be found there.
        if (QlMobileApp.getInstance().mConfigInfo != null && QlMobileApp.getInstance().mConfigInfo.A0()) {
            if (QlMobileApp.getInstance().environmentName == 1) {
                switch (key) {
                    case "account_qq":
                        key = "account_qq_fz";
                        break;
                    case "account_gp":
                        key = "account_gp_fz";
                        break;
                    case "zx_data":
                        key = "zx_data_fz";
                        break;
                    case "is_add":
                        key = "is_add_fz";
                        break;
                    case "select_addr_hq":
                        key = "select_addr_hq_fz";
                        break;
                    case "select_addr_trade_qq":
                        key = "select_addr_trade_qq_fz";
                        break;
                    case "select_addr_trade_gp":
                        key = "select_addr_trade_gp_fz";
                        break;
                }
            }
        }

        // Order matters: "phone" is Base64-encoded first and then encrypted. Encryption uses the
        // remapped key, and "account_qq_fz" and "account_gp_fz" are AES-listed too, so remapped
        // accounts are still encrypted.
        String encodeValue = TextUtils.equals("phone", key) ? Base64Util.encode(value) : value;
        encodeValue = getAESValue(key, encodeValue);
        saveEditor.putString(key, encodeValue);
        saveEditor.apply();
    }

    public void putStringNew(String key, String value) {
        // AES实现
        String encodeValue = TextUtils.equals("phone", key) ? Base64Util.encode(value) : value;
        // Encrypts like putString but skips the environment remap, so for the seven remapped keys
        // it writes the base key, which getString does not read in that environment.
        encodeValue = getAESValue(key, encodeValue);
        saveEditor.putString(key, encodeValue);
        saveEditor.commit();
    }

    public void remove(String key) {
        saveEditor.remove(key);
        saveEditor.apply();
    }

    public void removeNew(String key) {
        saveEditor.remove(key);
        saveEditor.commit();
    }

    public void saveHybjFiledArray(List<Integer> hybjFiledArray) {
        if (hybjFiledArray == null) {
            return;
        }
        int num = hybjFiledArray.size();
        // The count is written even when 0, like putArrayNew.
        saveEditor.putInt("hybj_filed_num", num);
        for (int i = 0; i < num; i++) {
            saveEditor.putInt("hybj_filed_id_" + i, hybjFiledArray.get(i));
        }
        saveEditor.apply();
    }

    public void saveKey(String key, String value) {
        // Uses its own Editor on Account_info, separate from the shared ql_data Editor.
        SharedPreferences sp = context.getSharedPreferences("Account_info", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor et = sp.edit();
            et.putString(key, value);
            et.apply();
        }
    }

    public void saveTxbjFiledArray(List<Integer> txbjFiledArray) {
        if (txbjFiledArray == null) {
            return;
        }
        int num = txbjFiledArray.size();
        saveEditor.putInt("txbj_filed_num", num);
        for (int i = 0; i < num; i++) {
            saveEditor.putInt("txbj_filed_id_" + i, txbjFiledArray.get(i));
        }
        saveEditor.apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return saveInfo.getBoolean(key, def);
    }

    public void clear(String key) {
        // Removes the key from Account_info only; remove and removeNew act on ql_data.
        SharedPreferences sp = context.getSharedPreferences("Account_info", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor et = sp.edit();
            et.remove(key);
            et.apply();
        }
    }

    public int getInt(String key, int def) {
        // No getKey remap in this overload.
        return saveInfo.getInt(key, def);
    }

}
