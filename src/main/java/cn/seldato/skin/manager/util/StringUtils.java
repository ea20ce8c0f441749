/*
 * Static string helpers: null and blank checks, regex checks for signed decimals and passwords,
 * amount formatting in 万 or 亿, integer truncation, account masking, and resolving masked accounts.
 * resolveMaskedAccount looks the masked value up through queryExistsAccount, which calls a
 * getExistsAccount method by reflection and yields an empty string on any failure.
 */
package cn.seldato.skin.manager.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public final class StringUtils {
    // 合法密码: 6-18位数字、字母或特殊字符
    private static final Pattern PASSWORD_PATTERN = Pattern
            .compile("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\{\\}\\|\\:\\\\\"\\<\\\\>\\\\?\\\\`\\=\\[\\]\\;\\,\\.\\/\\-]{6,18}$");
    /**
     * The pattern is applied with matches(), so the whole string must fit: an optional minus,
     * digits, and an optional dot followed by digits. Inputs such as "12.", ".5", "+3" and "1e5"
     * are rejected.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile(
            "-?[0-9]+(\\.[0-9]+)?"); // 数字正则(包括小数点和负号)

    /**
     * 判断字符串是否为空, null 和长度为零的字符串都将返回true
     *
     * @param value 待判断的字符序列
     * @return 字符序列为空返回true
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * 比较两个字符串是否相等
     *
     * @param a 待比较字符串
     * @param b 待比较字符串
     * @return true 如果两个字符相等，否则为false
     */
    public static boolean isEqual(String a, String b) {
        return ObjectUtils.isEqual(a, b);
    }

    /**
     * 判断字符串是否为null或全为空白字符
     *
     * @param str 待校验字符串
     * @return {@code true}: null或全空白字符<br>{@code false}: 不为null且不全空白字符
     */
    public static boolean isBlank(String str) {
        // trim() strips leading and trailing characters up to U+0020, so a string of only tabs and
        // spaces counts as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 判断是否为数字
     */
    public static boolean isNumeric(String str) {
        // A null str throws a NullPointerException from matcher, and toIntString passes its
        // argument here unchecked.
        return NUMBER_PATTERN.matcher(str).matches();
    }

    /**
     * 是否是合法密码<br>
     * 密码必须满足：<br>
     * ①长度必须为6-18位<br>
     * ②必须为数字、字母或特殊字符
     */
    public static boolean isValidPassword(String txt) {
        if (TextUtils.isEmpty(txt)) {
            return false;
        }
        return PASSWORD_PATTERN.matcher(txt).matches();
    }

    /**
     * 格式化金额
     */
    @SuppressLint("DefaultLocale")
    public static String formatAmount(double result) {
        // The digit count comes from the value rounded to whole units, so 9999.5 formats to
        // "10000", has 5 characters and becomes "1.00万". 123456 gives 12.3456, rounded half up to
        // "12.35万", and 123456789 gives "1.23亿".
        String resultStr = String.format("%.0f", result);
        if (resultStr.length() >= 5 && resultStr.length() <= 8) {
            // 大于等于5位 小于等于8位 以万为单位
            return BigDecimal.valueOf((double) result / 10000).setScale(2, RoundingMode.HALF_UP).toString() + "万";
        } else if (resultStr.length() >= 9) {
            return BigDecimal.valueOf((double) result / 100000000).setScale(2, RoundingMode.HALF_UP).toString() + "亿";
        } else {
            return String.format("%.0f", result);
        }
    }

    public static String toIntString(String amount) {
        if (isNumeric(amount)) {
            // The conversion truncates toward zero: "12.9" gives "12" and "-3.7" gives "-3". Non-numeric
            // input is returned unchanged.
            amount = new BigDecimal(amount).setScale(0, RoundingMode.DOWN).toPlainString();
        }
        return amount;
    }

    /**
     * 获取银行卡尾号
     * 长度大于8 显示前4位和后4位并使用****替代中间字符
     * 长度为5到8 显示后4位用****替代前面的字符
     *
     * @param account 银行卡号
     */
    public static String maskAccount(String account) {
        // For example, "1234567890123456" becomes "1234****3456" and "12345678" becomes
        // "****5678". Four or fewer characters are returned as is.
        if (TextUtils.isEmpty(account)) {
            return "";
        }

        if (account.length() > 8) {
            account = account.substring(0, 4) + "****"
                    + account.substring(account.length() - 4, account.length());
        } else if (account.length() > 4 && account.length() <= 8) {
            account = "****" + account.substring(account.length() - 4, account.length());
        }
        return account;
    }

    /**
     * 截断字符串并加****
     *
     * @param startLength 截取后的长度
     * @param sourceString 原始字符串
     */
    public static String maskTruncated(int startLength, String sourceString){
        if(TextUtils.isEmpty(sourceString)){
            return "";
        }
        // Returns "" both when the input is empty and when it is not longer than startLength; (3,
        // "abcdef") gives "abc****".
        if(sourceString.length() > startLength){
            return sourceString.substring(0, startLength) + "****";
        }
        return "";
    }

    /**
     * 解析带*的资金账号/银行卡号
     *
     * @param maskedAccount 带*的资金账号/银行卡号
     * @param account       资金账号/银行卡号
     * @param onlyExist     true 表示只查找股票账号
     */
    public static String resolveMaskedAccount(String maskedAccount, String account, boolean onlyExist) {
        // maskedAccount must be non-null, and a value without * is returned unchanged. Otherwise
        // the three branches reduce to this: use the stored full account when the lookup returns
        // one, else fall back to account.
        if (maskedAccount.contains("*")) {
            //查找本地保存的完整账号
            String existsAccount = queryExistsAccount(maskedAccount, onlyExist);
            if (!TextUtils.isEmpty(existsAccount) && TextUtils.equals(existsAccount, account)) {
                maskedAccount = account;
            } else if (TextUtils.isEmpty(existsAccount)) {
                //本地没保存，返回原账号
                maskedAccount = account;
            } else {
                maskedAccount = existsAccount;
            }
        }

        return maskedAccount;
    }

    public static String resolveMaskedAccountDefault(String maskedAccount, String account) {
        // Shorthand with onlyExist set to false.
        return resolveMaskedAccount(maskedAccount, account, false);
    }

    /**
     * 如果本地保持了带*的账号，查找出来
     * @param maskedAccount 带*的账号
     * @param onlyExist     true 表示只查找股票账号
     */
    private static String queryExistsAccount(String maskedAccount, boolean onlyExist) {
        try {
            Class<?> clazz = Class.forName("com.sellalia.utils.AccountTool");
            Method method = clazz.getMethod("getExistsAccount", String.class, boolean.class);
            // Any failure here is logged and ends in "", which makes resolveMaskedAccount fall
            // back to account. That includes a missing class or method, an unusable receiver, an
            // exception from the call, or a non-String result.
            Object result = method.invoke(clazz, maskedAccount, onlyExist);
            if (result instanceof String) {
                return String.valueOf(result);
            }
        } catch (Exception e) {
            L.e( e.getMessage());
        }
        return "";
    }
}
