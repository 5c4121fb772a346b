/*
 * Makes a new key from a random UUID with its hyphens removed, leaving 32 hex characters.
 */
package com.eldevex.jdsdk.util;

import java.util.UUID;

public class ActionKeyGenerator {

    /**
     * 图形验证码的新 key
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
