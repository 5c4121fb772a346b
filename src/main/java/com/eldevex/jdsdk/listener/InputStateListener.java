/*
 * Callback telling, as one boolean, whether all input fields are filled.
 */
package com.eldevex.jdsdk.listener;

/**
 * 输入框是否全部填写的回调
 */
public interface InputStateListener {
    void onInputStateChanged(boolean isFilled);
}
