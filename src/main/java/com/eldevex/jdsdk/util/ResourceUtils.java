/*
 * Turns resource names into ids through Resources.getIdentifier; the paired methods getViewId and
 * getId, getLayoutId and getLayout, and getStyleId and getStyle return the same value.
 */
package com.eldevex.jdsdk.util;

import android.content.Context;

/**
 * 按名称查找资源，资源合并在游戏包内，所以用 context 的包名查找
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists, so
        // callers get 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return getLayout(context, name);
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException
        // instead of returning null.
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getStyleId(Context context, String name) {
        return getStyle(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }
}
