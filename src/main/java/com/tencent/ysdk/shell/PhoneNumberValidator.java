/*
 * Checks phone numbers against a pattern chosen by a dial code; only "+86" has a pattern, so any
 * other code fails.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 电话号码（手机号码）格式验证工具类
 * 使用正则对部分国家或地区的手机号进行校验
 */
public class PhoneNumberValidator {

    /**
     * 检查手机号码格式
     */
    private static boolean isValidMobile(@NonNull String phoneNumber) {
        // matches needs the whole string to fit, so exactly 11 digits starting with 1 pass, e.g.
        // "12345678901", while "+8612345678901" fails.
        return phoneNumber.matches("1[0-9]{10}");
    }

    /**
     * 判断是否是中国大陆手机号
     */
    public static boolean isChinaMobile(String phoneNumber) {
        return isValidPhone("+86", phoneNumber);
    }

    /**
     * 根据指定的地区验证手机号码
     */
    public static boolean isValidPhone(String system, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        if (TextUtils.isEmpty(system)) {
            return matchesRegion("+86", phoneNumber); // 默认大陆
        }
        return matchesRegion(system, phoneNumber);
    }

    private static boolean matchesRegion(@NonNull String system, @NonNull String string) {
        // Any code other than the exact string "+86", including "86", returns false.
        switch (system) {
            case "+86":
                return isValidMobile(string);
            default: // 默认都不支持
                return false;
        }
    }
}
