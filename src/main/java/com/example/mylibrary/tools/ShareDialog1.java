/*
 * A bottom sheet whose layout is built in code: one row of share choices over a cancel line.
 * Tapping a choice hands its label to the page script's share callback, if one is registered, then
 * dismisses.
 */
package com.example.mylibrary.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The rooms' share sheet, built in code. Sharing itself is the page script's: a choice hands its
 * name to Constants_z.share (type 15 of MyModule.nativeCallBack) and closes; cancel just closes.
 */
public class ShareDialog1 extends Dialog {
    /**
     * The order here sets the left-to-right order, and each entry is also the exact string handed
     * to the callback.
     */
    private static final String[] CHOICES = {"微信", "朋友圈", "QQ"};

    public ShareDialog1(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(getContext());
        // choice is final so that each listener captures its own label.
        for (final String choice : CHOICES) {
            TextView tv = item(choice);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no share callback registered, a tap only closes the sheet.
                    // invokeAndKeepAlive leaves the callback usable for later shares.
                    if (Constants_z.share != null) {
                        Constants_z.share.invokeAndKeepAlive(choice);
                    }
                    dismiss();
                }
            });
            // Equal weights share the row's width evenly among the choices.
            row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        TextView cancel = item("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // A sheet along the bottom of the screen, as wide as the screen.
        Window window = getWindow();
        // The window is adjusted after setContentView; getWindow() can be null, in which case the
        // default dialog placement stays.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView item(String text) {
        TextView tv = new TextView(getContext());
        // 16 dp in pixels, e.g. 48 px at density 3.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(16);
        tv.setText(text);
        return tv;
    }
}
