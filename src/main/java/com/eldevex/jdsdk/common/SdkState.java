package com.eldevex.jdsdk.common;

/**
 * SDK 的全局状态
 */
public class SdkState {
    //是否由重新登录弹窗打开登录界面
    public static boolean reLogin = false;
}
