/*
 * Dialog that inflates the layout id given at construction and passes the inflated view to the
 * listener so the caller can bind it. The type chooses the behaviour: 0 and 3 hand the view over,
 * 3 first reveals rl_timea, and other values just show the layout. Only type 0 forwards the back
 * key to the listener, so types 0 and 3 need a non-null listener.
 */
package com.example.mylibrary.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.example.mylibrary.R;

public class CardDialog extends Dialog {
    private int type;
    private int LayoutId;
    private View view;
    public static CardDialog instance;
    private boolean open = true;//点击外部是否关闭弹框

    public interface OnCloseListener1 {
        void onClick(Dialog dialog, View view);

        void onKeyDown();
    }

    private OnCloseListener1 listener1;

    public CardDialog(Context context, int themeResId, int type, int id, boolean close, OnCloseListener1 listener) {
        super(context, themeResId);
        listener1 = listener;
        this.type = type;
        this.LayoutId = id;
        this.open = close;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each dialog overwrites this shared static when it is created, so it refers to the last
        // one built.
        instance = this;
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutId, null);
        setContentView(view);
        setCanceledOnTouchOutside(open);
        switch (type) {
            case 0:
                listener1.onClick(this, view);
                break;
            case 3:
                view.findViewById(R.id.rl_timea).setVisibility(View.VISIBLE);
                listener1.onClick(this, view);
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && type == 0) {
            listener1.onKeyDown();
        }
        // Returns false for every key and never calls Dialog's own onKeyDown.
        return false;
    }


}
