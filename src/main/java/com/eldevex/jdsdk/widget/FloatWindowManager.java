/*
 * Keeps at most one instance each of the small ball, the expanded menu and the edge tab in static
 * fields, adding them to and removing them from the context's WindowManager. Each create method
 * refreshes screenWidth first and adds a view only when its field is null; each remove method
 * removes the view and clears the field so a later create builds a new one. floatX and floatY are
 * shared position state: the ball is placed at them directly, while the menu and the tab keep
 * floatY but snap to the left or right edge chosen from floatX.
 */
package com.eldevex.jdsdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.eldevex.jdsdk.util.ScreenUtils;

/**
 * 悬浮球的三种窗口：小球(state 1)、展开菜单(state 2)、贴边隐藏(state 3)，加在 activity 的窗口上
 */
public class FloatWindowManager {
    public static int state = 1;
    public static float floatX;
    public static float floatY;
    public static int screenWidth;

    private static SmallFloatView smallWindow;
    private static BigFloatView bigWindow;
    private static HideFloatView hideWindow;

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    //悬浮球在左侧时返回0，右侧返回1
    private static int getSide() {
        // Integer halving: with screenWidth 1080, a floatX of 540 counts as left and 541 as right.
        return floatX <= screenWidth / 2 ? 0 : 1;
    }

    private static WindowManager.LayoutParams createParams(int gravity, int x, int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the window go on to the game window behind it, and the window never
        // takes key focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = gravity;
        params.x = x;
        params.y = (int) floatY;
        params.width = width;
        params.height = height;
        return params;
    }

    private static int sideGravity() {
        return (getSide() == 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    public static void createSmallWindow(Context context) {
        screenWidth = ScreenUtils.getScreenSize(context).x;
        if (smallWindow == null) {
            smallWindow = new SmallFloatView(context);
            WindowManager.LayoutParams params = createParams(Gravity.LEFT | Gravity.TOP, (int) floatX, SmallFloatView.width, SmallFloatView.height);
            smallWindow.setParams(params);
            getWindowManager(context).addView(smallWindow, params);
            smallWindow.scheduleHide();
        }
    }

    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            // Clearing the field lets the next createSmallWindow add a new ball instead of
            // returning early.
            getWindowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static void createBigWindow(Context context) {
        screenWidth = ScreenUtils.getScreenSize(context).x;
        if (bigWindow == null) {
            bigWindow = new BigFloatView(context, getSide());
            // x is 0 so the menu sits flush against the chosen edge, at the ball's height.
            getWindowManager(context).addView(bigWindow, createParams(sideGravity(), 0,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            bigWindow.scheduleHide();
        }
    }

    public static void removeBigWindow(Context context) {
        if (bigWindow != null) {
            getWindowManager(context).removeView(bigWindow);
            bigWindow = null;
        }
    }

    public static void createHideWindow(Context context) {
        screenWidth = ScreenUtils.getScreenSize(context).x;
        if (hideWindow == null) {
            hideWindow = new HideFloatView(context, getSide());
            getWindowManager(context).addView(hideWindow, createParams(sideGravity(), 0,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        }
    }

    public static void removeHideWindow(Context context) {
        if (hideWindow != null) {
            getWindowManager(context).removeView(hideWindow);
            hideWindow = null;
        }
    }
}
