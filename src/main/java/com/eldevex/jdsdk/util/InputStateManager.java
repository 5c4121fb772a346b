/*
 * Enables a button only while every bound EditText holds text, and reports each re-check to one
 * static InputStateListener. An InputBinder takes the button, and bindEditTexts attaches a watcher
 * to each field. On every text change the watcher re-checks all fields and sets the button and
 * listener together. The listener is shared by all binders and is called without a null check, so
 * setListener must run before the user types.
 */
package com.eldevex.jdsdk.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.eldevex.jdsdk.listener.InputStateListener;

public class InputStateManager {
    static InputStateListener listener;

    public static void setListener(InputStateListener listener) {
        InputStateManager.listener = listener;
    }

    public static class InputBinder {
        private Button button;
        private EditText[] editTexts;

        public InputBinder(Button button) {
            this.button = button;
        }

        private void addWatchers() {
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(new InputTextWatcher());
            }
        }

        /**
         * Stops at the first empty field; an empty array counts as all filled.
         */
        private boolean isAllFilled() {
            boolean allFilled = true;
            for (EditText editText : editTexts) {
                // Appending "" turns the Editable into a String for the emptiness test.
                if (TextUtils.isEmpty(editText.getText() + "")) {
                    allFilled = false;
                    break;
                }
            }
            return allFilled;
        }

        /**
         * Calling this again replaces the array, but watchers already added to earlier fields stay
         * and then check the new array.
         */
        public InputBinder bindEditTexts(EditText... editTexts) {
            this.editTexts = editTexts;
            addWatchers();
            return this;
        }

        private class InputTextWatcher implements TextWatcher {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is told before the button is enabled, but only after it is
                // disabled.
                if (isAllFilled()) {
                    listener.onInputStateChanged(true);
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                    listener.onInputStateChanged(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }
    }
}
