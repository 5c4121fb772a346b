package com._65.sdk.plugin;

/** Test code only: sets what the channel stand-in answers next. */
public class ChannelTestControl {
    public static void nextLoginCode(int code) {
        _65User.nextLoginCode = code;
    }
}
