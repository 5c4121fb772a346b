/*
 * Implements the small draggable floating ball, shown in its own window through WindowManager.
 * Touches are tracked in screen coordinates with the status bar height subtracted. A press
 * followed by movement past the touch slop drags the window. Releasing a drag snaps the ball to
 * the nearer screen edge and starts a three-second timer, while a release without a drag switches
 * to the big window. When the timer fires, the ball slides out toward the side
 * FloatWindowManager.floatX is on, and the hide window replaces this one. The creator supplies the
 * window LayoutParams through setParams before any drag.
 */
package com.eldevex.jdsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;

public class SmallFloatView extends LinearLayout {

    /**
     * 记录小悬浮窗的宽度
     */
    public static int width;

    /**
     * 记录小悬浮窗的高度
     */
    public static int height;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams params;
    private ImageView imageView;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float rawX;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float rawY;

    /**
     * 记录按下的横坐标
     */
    private float downRawX = 0f;

    /**
     * 记录按下的纵坐标
     */
    private float downRawY = 0f;

    /**
     * 记录手指在悬浮窗中的x坐标
     */
    private float touchOffsetX;

    /**
     * 记录手指在悬浮窗中的y坐标
     */
    private float touchOffsetY;

    /**
     * Becomes true once the current gesture has travelled at least the touch slop; on release it
     * decides between snapping and opening the big window.
     */
    public boolean moved = false;
    /**
     * Read by updatePosition to choose between INVISIBLE and VISIBLE after each move.
     */
    private boolean hidden = false;
    private boolean visible = true;

    private Context context;
    private Handler handler;

    private final int sideLeft = 0;
    private final int sideRight = 1;

    /**
     * Picks the slide direction from the stored float position: floatX at or below half the screen
     * width slides left. For example, on a 1080-wide screen, floatX 0 goes left, and 1080 minus
     * the touch offset goes right.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            //执行隐藏操作
            if (FloatWindowManager.floatX <= (FloatWindowManager.screenWidth / 2)) {
                /**
                 * 向左侧隐藏
                 */
                slideOut(sideLeft);
            } else {
                /**
                 * 向右侧隐藏
                 */
                slideOut(sideRight);
            }
        }
    };

    public SmallFloatView(Context context) {
        super(context);

        // The handler is created in the constructor, so scheduleHide and onTouchEvent can use it
        // any time after construction.
        handler = new Handler();
        // 获取WindowManager服务
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "jd_gamesdk_layout_small_float"), this);
        imageView = (ImageView) findViewById(ResourceUtils.getId(context, "game_samll_float_iv"));
        String homeUrl = SpUtils.getInstance(context).getString("home");
        Glide.with(context).load(homeUrl).fitCenter().into(imageView);

        // The static width and height come from the image's layout params, so they hold the
        // inflated layout values rather than measured sizes; each new instance overwrites them.
        width = imageView.getLayoutParams().width;
        height = imageView.getLayoutParams().height;
    }

    /**
     * When the slide-out ends, the state becomes 3 and the hide window is added before this small
     * window is removed.
     */
    private void slideOut(int side) {
        Animation anim = null;
        if (side == sideLeft) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnim(context, "jd_gamesdk_slide_out_left"));
        } else if (side == sideRight) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnim(context, "jd_gamesdk_slide_out_right"));
        }
        imageView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FloatWindowManager.state = 3;
                FloatWindowManager.createHideWindow(context);
                FloatWindowManager.removeSmallWindow(context);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // 更新小悬浮窗在屏幕中的位置
    private void updatePosition() {
        // Moves the window so the finger keeps its original offset inside the view. For example, a
        // finger at screen (500,800) that pressed 20,30 into the view puts the window at
        // (480,770).
        params.x = (int) (rawX - touchOffsetX);
        params.y = (int) (rawY - touchOffsetY);
        // Needs params from setParams, and this view must be attached to windowManager.
        windowManager.updateViewLayout(this, params);
        if (hidden) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Runs for a tap without a drag: it sets state 2, creates the big window, then removes this
     * one.
     */
    private void restoreFloat() {
        FloatWindowManager.state = 2;
        FloatWindowManager.createBigWindow(getContext());
        FloatWindowManager.removeSmallWindow(getContext());
    }

    public void scheduleHide() {
        handler.postDelayed(hideRunnable, 3000);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch cancels a pending auto-hide; a new one is posted only after a drag ends.
        handler.removeCallbacks(hideRunnable);
        //获取状态栏高度
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height and subtracted
        // from each raw Y below.
        int statusBarHeight = frame.top;

        //获取当前手指触摸的位置
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;

        //获取屏幕的宽度
        int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // getX and getY are relative to this view, that is, where inside the ball the
                // finger landed.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                //记录下来
                downRawX = rawX;
                downRawY = rawY;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is always measured from the press point, not from the previous move,
                // and truncated to an int. For example, moving from (100,200) to (103,204) gives
                // sqrt(9+16) = 5, which counts as a drag only if it reaches the system touch slop.
                int distance = (int) Math.sqrt(Math.abs((downRawX - (int) rawX)
                        * (downRawX - (int) rawX)
                        + (downRawY - (int) rawY)
                        * (downRawY - (int) rawY)));
                if (distance >= ViewConfiguration.getTouchSlop()) {
                    moved = true;
                    updatePosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a drag the ball snaps to the nearer edge, using integer half width. On a
                // 1080-wide screen, a release at x 400 sets rawX to 0, so floatX becomes minus
                // touchOffsetX.
                if (moved) {
                    moved = false;
                    /**
                     * 靠向两侧
                     */
                    if (rawX <= screenWidth / 2) {
                        rawX = 0;
                    } else {
                        rawX = screenWidth;
                    }
                    // The snapped position is stored in FloatWindowManager, where hideRunnable
                    // reads floatX to pick the slide side.
                    FloatWindowManager.floatX = rawX - touchOffsetX;
                    FloatWindowManager.floatY = rawY - touchOffsetY;
                    updatePosition();
                    handler.postDelayed(hideRunnable, 3000);
                } else {
                    restoreFloat();
                }

                // The offsets are reset after release; the next ACTION_DOWN sets them again.
                touchOffsetY = 0;
                touchOffsetX = 0;
                break;
            default:
                break;
        }

        // Every event is consumed, so the move and up events of each gesture keep arriving here.
        return true;
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    /**
     * Must receive the window's LayoutParams before the first drag, because updatePosition writes
     * x and y into them.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    /**
     * Records the flag and shows or hides the view without changing its window position.
     */
    public void setVisible(boolean flag) {
        visible = flag;
        if (!flag) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
    }

}
