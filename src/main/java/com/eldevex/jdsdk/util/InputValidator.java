/*
 * Checks input text; each method returns false for null, and the whole string must match its
 * pattern.
 */
package com.eldevex.jdsdk.util;

/**
 * 输入格式校验
 */
public class InputValidator {

    //11位手机号
    public static boolean isValidPhone(String phone) {
        // 13800000000 passes, while 23800000000 and the ten-digit 1380000000 fail.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    //账号只能输入字母和数字
    public static boolean isUsernameFormat(String username) {
        return username != null && username.matches("^[A-Za-z0-9]+$");
    }

    //密码只能输入字母和数字
    public static boolean isPasswordFormat(String password) {
        return password != null && password.matches("^[A-Za-z0-9]+$");
    }
}
