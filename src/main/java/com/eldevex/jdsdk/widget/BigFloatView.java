/*
 * Builds the expanded floating panel, which shows a home image and a grid of shortcut images read
 * from a stored JSON array, using the left or right layout. The constructor parses the stored
 * group list, inflates the layout for its side, loads images with Glide and plays a slide-in
 * animation. Tapping the home image slides the panel out, and when that animation ends
 * FloatWindowManager swaps this window for the small one. Tapping a shortcut opens
 * FloatBallActivity with that item's action string. scheduleHide triggers the same slide-out after
 * three seconds, using the handler that slideIn creates.
 */
package com.eldevex.jdsdk.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.eldevex.jdsdk.activity.FloatBallActivity;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigFloatView extends LinearLayout {

    private Context context;
    private View floatView;
    /**
     * 0 means the left variant and 1 the right; the constructor treats any value other than 0 as
     * right when choosing the layout.
     */
    private int side;
    private Handler handler;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private ImageView imageView;
    /**
     * Filled by getImageArray before inflation. Each item's id equals its index in the stored
     * array, and the same id is set on its ImageView so a click can be matched back to its item.
     */
    private List<ImageItem> imageItems;

    private final int sideLeft = 0;
    private final int sideRight = 1;

    /**
     * Posted by scheduleHide. Exceptions from the slide-out are caught and logged so they do not
     * escape the handler callback.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            //执行隐藏操作
            try {
                slideOut(side);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("JDSDK", "exception...");
            }
        }
    };

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            slideOut(side);
        }
    };

    View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the clicked item by comparing the view id with the item id. Because ids are
            // the list indexes 0 to n-1, the first match is the only one and the loop stops there.
            for (int i = 0; i < imageItems.size(); i++) {
                if(v.getId() == imageItems.get(i).getId()) {
                    Intent intent = new Intent(context, FloatBallActivity.class);
                    intent.putExtra("action", imageItems.get(i).getAction());
                    context.startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * Order matters here: imageItems must be filled before the loop below, and the layout must be
     * inflated before any findViewById lookup.
     */
    public BigFloatView(Context context, int side) {
        super(context);

        this.side = side;
        this.context = context;

        getImageArray();

        if (side == sideLeft) {
            LayoutInflater.from(this.context).inflate(ResourceUtils.getLayout(this.context, "jd_gamesdk_layout_big_float_left"), this);
        } else {
            LayoutInflater.from(this.context).inflate(ResourceUtils.getLayout(this.context, "jd_gamesdk_layout_big_float_right"), this);
        }

        floatView = findViewById(ResourceUtils.getId(this.context, "game_big_float_view"));
        imageView = (ImageView) findViewById(ResourceUtils.getId(this.context, "game_big_float_iv"));
        imageView.setOnClickListener(clickListener);

        // The home image URL comes from the preference key home, the same key SmallFloatView
        // reads.
        String homeUrl = SpUtils.getInstance(context).getString("home");
        Glide.with(context).load(homeUrl).fitCenter().into(imageView);

        topLayout = (LinearLayout) findViewById(ResourceUtils.getId(this.context, "image_layout_top"));

        for (int i = 0; i < imageItems.size(); i++) {
            // Each shortcut view gets a fixed size of 100 by 90 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 90);
            ImageView item = new ImageView(this.context);
            item.setLayoutParams(params);
            item.setId(imageItems.get(i).getId());
            item.setOnClickListener(itemClickListener);
            Glide.with(this.context).load(imageItems.get(i).getImageUrl()).fitCenter().into(item);
            // Indexes 0 to 3 go into the top row. From the fifth item on, they go into the second
            // row, which is looked up and made visible only at that point, so with four or fewer
            // items it is never touched.
            if (i < 4) {
                topLayout.addView(item);
            } else {
                bottomLayout = (LinearLayout) findViewById(ResourceUtils.getId(this.context, "image_layout"));
                bottomLayout.addView(item);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }

        // Starts the entry animation and, through slideIn, creates the handler that scheduleHide
        // needs.
        slideIn(side);
    }

    /**
     * Loads the slide-in animation for the side and plays it on the panel root. The handler is
     * created here, and only when floatView was found.
     */
    private void slideIn(int side) {
        Animation anim = null;
        if (side == sideLeft) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnim(context, "jd_gamesdk_slide_in_left"));
        } else if (side == sideRight) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnim(context, "jd_gamesdk_slide_in_right"));
        }
        if (floatView != null) {
            floatView.startAnimation(anim);
            handler = new Handler();
        }
    }

    /**
     * Plays the slide-out animation for the side. When it ends, the listener sets state 1, removes
     * this big window and then creates the small window.
     */
    private void slideOut(int side) {
        Animation anim = null;
        if (side == sideLeft) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnim(context, "jd_gamesdk_slide_out_left"));
        } else if (side == sideRight) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnim(context, "jd_gamesdk_slide_out_right"));
        }
        floatView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FloatWindowManager.state = 1;
                FloatWindowManager.removeBigWindow(context);
                FloatWindowManager.createSmallWindow(context);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Posts hideRunnable after 3000 ms. The handler is set in slideIn, so this depends on the
     * constructor having run with floatView present. Each call queues its own post.
     */
    public void scheduleHide() {
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * Parses the JSON array stored under group; each element needs image and action strings. On a
     * parse error the stack trace is printed and the items parsed so far are kept. For example, if
     * the third element lacks action, only the first two items are shown.
     */
    private void getImageArray() {
        String group = SpUtils.getInstance(context).getString("group");
        imageItems = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(group);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ImageItem item = new ImageItem();
                item.setId(i);
                item.setImageUrl(jsonObject.getString("image"));
                item.setAction(jsonObject.getString("action"));
                imageItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one shortcut: its list index (used as the view id), its image URL, and the action
     * string passed to FloatBallActivity.
     */
    class ImageItem {
        private int id;
        private String imageUrl;
        private String action;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }
}
