/*
 * A profile card built in code from the portrait URL, name and fan count given at construction.
 * The follow label starts as "关注". gz() syncs it with Constants_z.live_gz, once in onCreate and
 * again whenever a caller invokes it after the value changes. A tap does not change live_gz or the
 * label; it only reports the current value to the script.
 */
package com.example.mylibrary.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.mylibrary.R;

/**
 * The broadcaster's card, built in code: photo, name, "N 粉丝" and a follow control. The control
 * shows live_gz as the room's tv_gz/img_gz do (1 "关注", 2 followed; other values leave it), and a
 * tap hands live_gz to the page script's gz callback as the room's rl_gz does.
 */
public class ShareDialog2 extends Dialog {
    /**
     * Fixed at construction; fans is shown as given, followed by " 粉丝".
     */
    private final String portrait, name, fans;
    private TextView tv_gz;

    public ShareDialog2(Context context, int themeResId, String portrait, String name, String fans) {
        super(context, themeResId);
        this.portrait = portrait;
        this.name = name;
        this.fans = fans;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a float and rounded down per size, unlike ShareDialog's whole-number density.
        float dp = getContext().getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding((int) (24 * dp), (int) (20 * dp), (int) (24 * dp), (int) (20 * dp));
        ImageView photo = new ImageView(getContext());
        root.addView(photo, new LinearLayout.LayoutParams((int) (64 * dp), (int) (64 * dp)));
        // The head drawable shows while loading and when loading fails. The image is cropped to a
        // circle with no fade-in.
        Glide.with(getContext()).load(portrait).dontAnimate().placeholder(R.drawable.head).error(R.drawable.head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(photo);
        root.addView(text(name, 16, Color.BLACK));
        root.addView(text(fans + " 粉丝", 13, Color.GRAY));
        tv_gz = text("关注", 15, Color.WHITE);
        // The same colour gz() uses for value 1, so the label matches before gz() runs.
        tv_gz.setBackgroundColor(0xFFFF5A7A);
        tv_gz.setPadding((int) (24 * dp), (int) (6 * dp), (int) (24 * dp), (int) (6 * dp));
        tv_gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As the room's rl_gz: live_gz 1 or 2 goes to the page script as it is.
                if (Constants_z.gz != null && (Constants_z.live_gz == 1 || Constants_z.live_gz == 2)) {
                    // The value is passed unchanged, so the script decides what 1 and 2 mean.
                    // Other values, or a missing gz callback, make the tap do nothing.
                    Constants_z.gz.invokeAndKeepAlive(Constants_z.live_gz);
                }
            }
        });
        root.addView(tv_gz);
        setContentView(root);
        // Runs after tv_gz exists, so the first frame already reflects live_gz.
        gz();
    }

    /**
     * Refreshes the follow control from live_gz; before the first show there is nothing to refresh.
     */
    public void gz() {
        // tv_gz is only created in onCreate, so a call before the first show returns here.
        if (tv_gz == null) {
            return;
        }
        // Any value other than 1 or 2 leaves the label and colour as they were.
        switch (Constants_z.live_gz) {
            case 1:
                tv_gz.setText("关注");
                tv_gz.setBackgroundColor(0xFFFF5A7A);
                break;
            case 2:
                tv_gz.setText("已关注");
                tv_gz.setBackgroundColor(Color.LTGRAY);
                break;
        }
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, (int) (6 * getContext().getResources().getDisplayMetrics().density), 0, 0);
        return tv;
    }
}
