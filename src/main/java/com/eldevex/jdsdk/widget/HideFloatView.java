/*
 * Shows the collapsed edge handle of the floating ball, using the left or right layout and an
 * image URL stored under home_left or home_right. Tapping it sets FloatWindowManager.state to 2,
 * opens the big window and removes this hide window.
 */
package com.eldevex.jdsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;

public class HideFloatView extends LinearLayout {

    private Context context;
    private ImageView leftImageView;
    private ImageView rightImageView;

    /**
     * Only 0 selects the left variant; any other side value uses the right layout and the
     * home_right image.
     */
    private final int sideLeft = 0;

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The big window is created before this hide window is removed, the same order
            // SmallFloatView uses when restoring.
            FloatWindowManager.state = 2;
            FloatWindowManager.createBigWindow(context);
            FloatWindowManager.removeHideWindow(context);
        }
    };

    public HideFloatView(Context context, int side) {
        super(context);

        this.context = context;

        if (side == sideLeft) {
            LayoutInflater.from(this.context).inflate(ResourceUtils.getLayout(this.context, "jd_gamesdk_layout_hide_float_left"), this);
            // Both layouts use the same image id, game_hide_float_iv; only the field that receives
            // the view differs.
            leftImageView = (ImageView) findViewById(ResourceUtils.getId(this.context, "game_hide_float_iv"));
            String url = SpUtils.getInstance(context).getString("home_left");
            Glide.with(context).load(url).fitCenter().into(leftImageView);
            leftImageView.setOnClickListener(clickListener);
        } else {
            LayoutInflater.from(this.context).inflate(ResourceUtils.getLayout(this.context, "jd_gamesdk_layout_hide_float_right"), this);
            rightImageView = (ImageView) findViewById(ResourceUtils.getId(this.context, "game_hide_float_iv"));
            String url = SpUtils.getInstance(context).getString("home_right");
            Glide.with(context).load(url).fitCenter().into(rightImageView);
            rightImageView.setOnClickListener(clickListener);
        }
    }
}
